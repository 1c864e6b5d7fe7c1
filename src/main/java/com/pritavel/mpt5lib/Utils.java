/*
 * Converts between Java values and the byte layouts a device protocol uses. It packs and unpacks
 * big-endian integers, computes an XOR checksum and a CRC-16, and maps text to and from a one-byte
 * character code in which accented Czech, German and Romanian letters have their own codes. Dates
 * can be turned into a pipe-separated string and read back, or read from a six-byte packet field.
 * A decimal can be scaled by a power of ten into an int by editing its digits. Error bytes from a
 * packet can be matched to enum constants whose last two entries are reserved for special results.
 * The class keeps no state, so its methods can be called in any order.
 */
package com.pritavel.mpt5lib;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Calendar;

public class Utils {
    /**
     * XORs the first Length bytes together, so Length 0 gives 0 and bytes 0x12, 0x34 give 0x26;
     * Data must hold at least Length bytes.
     */
    static byte s8_GetCRC_SimpleXor8(byte[] Data, int Length) {
        byte s8_Crc = 0;
        for (int i = 0; i < Length; i++) {
            s8_Crc = (byte) (Data[i] ^ s8_Crc);
        }
        return s8_Crc;
    }

    /**
     * Writes big-endian, most significant byte first, into dataOut[poz..poz+3]; 0x01020304 becomes
     * 01 02 03 04.
     */
    public static void Zapis4BMSBLSB(int cislo, byte[] dataOut, int poz) {
        dataOut[poz] = (byte) ((cislo >> 24) & 0xFF);
        dataOut[(poz + 1)] = (byte) ((cislo >> 16) & 0xFF);
        dataOut[(poz + 2)] = (byte) ((cislo >> 8) & 0xFF);
        dataOut[(poz + 3)] = (byte) (cislo & 0xFF);
    }

    /**
     * Keeps only the low 16 bits of cislo, so 0x12345 is written as 23 45.
     */
    public static void Zapis2BMSBLSB(int cislo, byte[] dataOut, int poz) {
        dataOut[poz] = (byte) ((cislo >> 8) & 0xFF);
        dataOut[(poz + 1)] = (byte) (cislo & 0xFF);
    }

    /**
     * Reads length bytes big-endian, shifting each earlier byte 8 bits further left; bytes 01 02
     * 03 with length 3 give 0x010203. Masking with 0xff stops a negative byte from sign-extending
     * over the higher bits.
     */
    static int getMSBLSB(byte[] data, int start, int length) {
        int ret = 0;
        for (int i = 0; i < length; i++) {
            ret |= (data[start + i] & 0xff) << 8 * (length - i - 1);
        }
        return ret;
    }

    /**
     * Same big-endian 4-byte read as Ziskej32bMSB_LSB, but over a list of boxed bytes.
     */
    static int ZiskejIntMSB_LSB(java.util.ArrayList<Byte> pole, int pozice) {
        int cislo = (pole.get(pozice) & 0xff) << 24;
        cislo |= (pole.get(pozice + 1) & 0xff) << 16;
        cislo |= (pole.get(pozice + 2) & 0xff) << 8;
        cislo |= (pole.get(pozice + 3) & 0xff);
        return cislo;
    }

    /**
     * The first byte lands in the sign bit, so FF FF FF FF reads as -1; use the long variant for
     * an unsigned value.
     */
    public static int Ziskej32bMSB_LSB(byte[] pole, int pozice) {
        int cislo = 0;
        for (int i = 0; i < 4; i++) {
            cislo |= (pole[(pozice + i)] & 0xff) << 8 * (3 - i);
        }
        return cislo;
    }

    /**
     * Same read into a long: FF FF FF FF gives 4294967295 instead of -1.
     */
    public static long Ziskej32bMSB_LSB_Long(byte[] pole, int pozice) {
        long cislo = 0;
        for (int i = 0; i < 4; i++) {
            // The cast to long must happen before the shift, because an int shift of 24 would
            // already carry the top byte into the sign bit.
            cislo |= (long) (pole[(pozice + i)] & 0xff) << 8 * (3 - i);
        }
        return cislo;
    }

    /**
     * Gives 0 to 65535; the result is never negative, because the masked bytes fill only the low
     * 16 bits of the int.
     */
    public static int Ziskej16bMSB_LSB(byte[] pole, int pozice) {
        int cislo = 0;
        for (int i = 0; i < 2; i++) {
            cislo |= (pole[(pozice + i)] & 0xff) << 8 * (1 - i);
        }
        return cislo;
    }

    /**
     * Same result as Ziskej16bMSB_LSB, written without a loop.
     */
    public static int Ziskej16bUnsignedMSB_LSB(byte[] pole, int pozice) {
        int cislo = (pole[pozice] & 0xff) << 8;
        cislo |= (pole[(pozice + 1)] & 0xff);
        return cislo;
    }

    /**
     * List form of the 16-bit unsigned read.
     */
    static int Ziskej16bUnsignedMSB_LSB(java.util.ArrayList<Byte> pole, int pozice) {
        int cislo = (pole.get(pozice) & 0xff) << 8;
        cislo |= (pole.get(pozice + 1) & 0xff);
        return cislo;
    }

    /**
     * Writes the low 16 bits big-endian at index and index+1, matching Zapis2BMSBLSB.
     */
    public static void Nastav16bUnsignedMSB_LSB_doPole(byte[] pole, int index, int cislo) {
        pole[index] = (byte) ((cislo >> 8) & 0xFF);
        pole[(index + 1)] = (byte) (cislo & 0xFF);
    }

    /**
     * Writes all 8 bytes of the long, most significant first, into pole[index..index+7].
     */
    public static void NastavLongMSB_LSB_doPole(byte[] pole, int index, long cislo) {
        pole[index] = (byte) ((cislo >> 56) & 0xFF);
        pole[(index + 1)] = (byte) ((cislo >> 48) & 0xFF);
        pole[(index + 2)] = (byte) ((cislo >> 40) & 0xFF);
        pole[(index + 3)] = (byte) ((cislo >> 32) & 0xFF);
        pole[(index + 4)] = (byte) ((cislo >> 24) & 0xFF);
        pole[(index + 5)] = (byte) ((cislo >> 16) & 0xFF);
        pole[(index + 6)] = (byte) ((cislo >> 8) & 0xFF);
        pole[(index + 7)] = (byte) (cislo & 0xFF);
    }

    /**
     * Same byte order as Zapis4BMSBLSB, with the array and index arguments in a different order.
     */
    public static void Nastav32bUnsignedMSB_LSB_doPole(byte[] pole, int index, int cislo) {
        pole[index] = (byte) ((cislo >> 24) & 0xFF);
        pole[(index + 1)] = (byte) ((cislo >> 16) & 0xFF);
        pole[(index + 2)] = (byte) ((cislo >> 8) & 0xFF);
        pole[(index + 3)] = (byte) (cislo & 0xFF);
    }

    /**
     * True once more than timeoutMS milliseconds have passed since dtLast; exactly timeoutMS gives
     * false. dtLast must come from SystemClock.elapsedRealtime, the clock it is compared with.
     */
    public static boolean Timeout(long dtLast, int timeoutMS) {
        if (timeoutMS + dtLast < SystemClock.elapsedRealtime()) {
            return true;
        }
        return false;
    }

    //prevod textu do kodovani zarizeni, nezname znaky -> mezera
    static byte[] PrekodujTtext(String vstup) {
        // One output byte per input char, so the result always has the same length as the string.
        byte[] ret = new byte[vstup.length()];

        for (int i = 0; i < vstup.length(); i++) {
            byte ch;
            switch (vstup.charAt(i)) {

                case 'Á':
                    ch = (byte) 0x80;
                    break;
                case 'Č':
                    ch = (byte) 0x81;
                    break;
                case 'Ď':
                    ch = (byte) 0x82;
                    break;
                case 'Ě':
                    ch = (byte) 0x83;
                    break;
                case 'É':
                    ch = (byte) 0x84;
                    break;
                case 'Í':
                    ch = (byte) 0x85;
                    break;
                case 'Ň':
                    ch = (byte) 0x86;
                    break;
                case 'Ó':
                    ch = (byte) 0x87;
                    break;
                case 'Ř':
                    ch = (byte) 0x88;
                    break;
                case 'Š':
                    ch = (byte) 0x89;
                    break;
                case 'Ť':
                    ch = (byte) 0x8A;
                    break;
                case 'Ú':
                    ch = (byte) 0x8B;
                    break;
                case 'Ů':
                    ch = (byte) 0x8C;
                    break;
                case 'Ý':
                    ch = (byte) 0x8D;
                    break;
                case 'Ž':
                    ch = (byte) 0x8E;
                    break;

                case 'á':
                    ch = (byte) 0x90;
                    break;
                case 'č':
                    ch = (byte) 0x91;
                    break;
                case 'ď':
                    ch = (byte) 0x92;
                    break;
                case 'ě':
                    ch = (byte) 0x93;
                    break;
                case 'é':
                    ch = (byte) 0x94;
                    break;
                case 'í':
                    ch = (byte) 0x95;
                    break;
                case 'ň':
                    ch = (byte) 0x96;
                    break;
                case 'ó':
                    ch = (byte) 0x97;
                    break;
                case 'ř':
                    ch = (byte) 0x98;
                    break;
                case 'š':
                    ch = (byte) 0x99;
                    break;
                case 'ť':
                    ch = (byte) 0x9A;
                    break;
                case 'ú':
                    ch = (byte) 0x9B;
                    break;
                case 'ů':
                    ch = (byte) 0x9C;
                    break;
                case 'ý':
                    ch = (byte) 0x9D;
                    break;
                case 'ž':
                    ch = (byte) 0x9E;
                    break;

                case 'Ä':
                    ch = (byte) 0xA2;
                    break;
                case 'ä':
                    ch = (byte) 0xA3;
                    break;
                case 'Ö':
                    ch = (byte) 0xA4;
                    break;
                case 'ö':
                    ch = (byte) 0xA5;
                    break;

                case 'Ă':
                    ch = (byte) 0xA0;
                    break;
                case 'ă':
                    ch = (byte) 0xA1;
                    break;

                default:
                    // Chars from space up to 0x80 pass through as their own byte; control chars
                    // and every non-ASCII char without a case above become a space.
                    if (vstup.charAt(i) <= 0x80 && vstup.charAt(i) >= ' ') {
                        ch = (byte) vstup.charAt(i);
                    } else {
                        ch = (byte) ' ';
                    }
                    break;
            }
            ret[i] = ch;
        }
        return ret;
    }

    /**
     * Inverse of the String version: reads at most length bytes from poz, stops at the first zero
     * byte, and maps the device codes back to the same letters.
     */
    static String PrekodujTtext(byte[] vstup, int poz, int length) {
        String ret = "";

        for (int i = 0; i < length; i++) {
            // A zero byte ends the text early, so a fixed-width field may be zero-padded.
            if (vstup[(poz + i)] == 0) {
                break;
            }
            char ch;
            switch (vstup[(poz + i)]) {

                case (byte) 0x80:
                    ch = 'Á';
                    break;
                case (byte) 0x81:
                    ch = 'Č';
                    break;
                case (byte) 0x82:
                    ch = 'Ď';
                    break;
                case (byte) 0x83:
                    ch = 'Ě';
                    break;
                case (byte) 0x84:
                    ch = 'É';
                    break;
                case (byte) 0x85:
                    ch = 'Í';
                    break;
                case (byte) 0x86:
                    ch = 'Ň';
                    break;
                case (byte) 0x87:
                    ch = 'Ó';
                    break;
                case (byte) 0x88:
                    ch = 'Ř';
                    break;
                case (byte) 0x89:
                    ch = 'Š';
                    break;
                case (byte) 0x8A:
                    ch = 'Ť';
                    break;
                case (byte) 0x8B:
                    ch = 'Ú';
                    break;
                case (byte) 0x8C:
                    ch = 'Ů';
                    break;
                case (byte) 0x8D:
                    ch = 'Ý';
                    break;
                case (byte) 0x8E:
                    ch = 'Ž';
                    break;

                case (byte) 0x90:
                    ch = 'á';
                    break;
                case (byte) 0x91:
                    ch = 'č';
                    break;
                case (byte) 0x92:
                    ch = 'ď';
                    break;
                case (byte) 0x93:
                    ch = 'ě';
                    break;
                case (byte) 0x94:
                    ch = 'é';
                    break;
                case (byte) 0x95:
                    ch = 'í';
                    break;
                case (byte) 0x96:
                    ch = 'ň';
                    break;
                case (byte) 0x97:
                    ch = 'ó';
                    break;
                case (byte) 0x98:
                    ch = 'ř';
                    break;
                case (byte) 0x99:
                    ch = 'š';
                    break;
                case (byte) 0x9A:
                    ch = 'ť';
                    break;
                case (byte) 0x9B:
                    ch = 'ú';
                    break;
                case (byte) 0x9C:
                    ch = 'ů';
                    break;
                case (byte) 0x9D:
                    ch = 'ý';
                    break;
                case (byte) 0x9E:
                    ch = 'ž';
                    break;

                case (byte) 0xA2:
                    ch = 'Ä';
                    break;
                case (byte) 0xA3:
                    ch = 'ä';
                    break;
                case (byte) 0xA4:
                    ch = 'Ö';
                    break;
                case (byte) 0xA5:
                    ch = 'ö';
                    break;


                case (byte) 0xA0:
                    ch = 'Ă';
                    break;
                case (byte) 0xA1:
                    ch = 'ă';
                    break;

                default:
                    // Java bytes are signed, so any byte from 0x81 upward reads as negative and
                    // fails the space test. Only 0x20 to 0x7F reach the plain-char branch; other
                    // unlisted codes decode to a space.
                    if (vstup[(poz + i)] <= 0x80 && vstup[(poz + i)] >= ' ') {
                        ch = (char) (vstup[(poz + i)] & 0xFF);
                    } else {
                        ch = ' ';
                    }
                    break;
            }

            // Concatenation builds a new String for each char, which is fine for the short fields
            // this reads.
            ret = ret + ch;

        }

        return ret;
    }

    /**
     * Null in gives null out. Otherwise every other char is copied unchanged.
     */
    public static String DekodujRetezecZeZarizeni(String retezec) {
        if (retezec == null)
            return retezec;
        String strret = "";
        for (int i = 0; i < retezec.length(); i++) {
            // The byte decoder above turns codes 0xA0 and 0xA1 into U+0102 and U+0103; here those
            // two chars are swapped for Å and å.
            if (retezec.charAt(i) == 0x0102) {
                strret += "Å";
            } else if (retezec.charAt(i) == 0x0103) {
                strret += "å";
            } else {
                strret += retezec.charAt(i);
            }
        }
        return strret;
    }

    //format: rok|mesic|den|hodina|minuta|sekunda
    public static String GetStrJSONDate(Calendar cal) {
        // Calendar months are zero-based, so MONTH is written plus one. Fields are not
        // zero-padded, so a minute of 5 is written as "5".
        return cal.get(Calendar.YEAR) + "|" + (cal.get(Calendar.MONTH) + 1) + "|" + cal.get(Calendar.DAY_OF_MONTH) +
                "|" + cal.get(Calendar.HOUR_OF_DAY) + "|" + cal.get(Calendar.MINUTE) + "|" + cal.get(Calendar.SECOND);
    }

    /**
     * Reads the string made by GetStrJSONDate. Null gives null; fewer than six fields throws an
     * index exception, and a field that is not a number throws NumberFormatException.
     */
    public static Calendar GetDateTimeFromStrJSONDate(String JsonDate) {
        if (JsonDate == null)
            return null;

        // split takes a regular expression, so the pipe must be escaped to be matched literally.
        String[] spl = JsonDate.split("\\|");
        int[] splInt = new int[6];

        for (int i = 0; i < splInt.length; i++)
            splInt[i] = Integer.parseInt(spl[i]);


        Calendar cal = Calendar.getInstance();
        // Undo the plus one from GetStrJSONDate: month field 1 becomes Calendar month 0.
        cal.set(splInt[0], splInt[1] - 1, splInt[2], splInt[3], splInt[4], splInt[5]);
        // Clears the milliseconds left over from getInstance, so two calendars made from the same
        // string compare equal.
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    //pole musi mit alespon poz+6 vzorku
    public static Calendar ZiskejPaketovyDatumCas(byte[] Paket, int poz) {
        Calendar cal = Calendar.getInstance();
        // Byte order is day, month, year counted from 2000, hour, minute, second. Milliseconds
        // keep the value of the moment getInstance ran.
        cal.set(Paket[poz + 2] + 2000, Paket[poz + 1] - 1, Paket[poz], Paket[poz + 3], Paket[poz + 4], Paket[poz + 5]);
        return cal;
    }

    /**
     * Each byte is turned into the char of its unsigned value, without the device character
     * mapping. Reading stops at a zero byte or after MaxLength bytes.
     */
    public static String ZiskejRetezecZakonNulou(byte[] array, int Poz, int MaxLength) {
        // Throws an index exception if no zero byte appears and array is shorter than Poz plus
        // MaxLength.
        String ret = "";

        for (int i = 0; i < MaxLength; i++) {
            if (array[Poz + i] == 0) {
                break;
            }

            ret = ret + (char) (array[Poz + i] & 0xFF);
        }

        return ret;
    }

    public static int Vynasobx10exp(double cislo, int exponent) {
        // toPlainString avoids exponent notation: 1e-5 becomes "0.000010", not "1.0E-5". The
        // digits are then shifted as text, without floating-point multiplication.
        String strCislo = java.math.BigDecimal.valueOf(cislo).toPlainString();


        // The loop finds the index of the decimal separator; -1 means the number has no fractional
        // part.
        int poz_carky = -1;
        for (int poz = 0; poz < strCislo.length(); poz++) {
            char ch = strCislo.charAt(poz);

            if (ch == ',' || ch == '.') {
                poz_carky = poz;
                break;
            }

        }

        int pocetDesMist;

        if (poz_carky == -1) {
            pocetDesMist = 0;
        } else {
            // Counts the digits after the separator: "12.5" has separator index 2 and length 4, so
            // 1 decimal place.
            pocetDesMist = (strCislo.length() - (poz_carky + 1));
        }

        // Positive means zeros must be appended; negative means digits must be cut off the end.
        int PocetNulPridat = exponent - pocetDesMist;

        String strCisloRet = strCislo;

        // Removing the separator joins the whole and fractional digits, so "12.5" becomes "125".
        if (strCisloRet.contains(".")) {
            strCisloRet = strCisloRet.replace(".", "");
        } else if (strCisloRet.contains(",")) {
            strCisloRet = strCisloRet.replace(",", "");
        }


        // Example: 12.5 with exponent 1 has no zeros to add, so "125" parses to 125.
        if (PocetNulPridat == 0) {
            return Integer.parseInt(strCisloRet);
        }

        // Example: 12.5 with exponent 2 adds one zero, so "1250" gives 1250. A result outside the
        // int range throws NumberFormatException.
        if (PocetNulPridat > 0) {
            String strNuly = "";

            for (int i = 0; i < PocetNulPridat; i++) {
                strNuly += "0";
            }

            return Integer.parseInt(strCisloRet + strNuly);

        } else if (PocetNulPridat < 0) {
            // Cutting digits truncates rather than rounds. For 1.234 with exponent 1, "1234" loses
            // two digits and gives 12. For 3.0 with exponent 0, "30" loses one digit and gives 3.
            return Integer.parseInt(strCisloRet.substring(0, strCisloRet.length() + PocetNulPridat));
        } else {
            return (int) cislo;
        }
    }



    //CRC-16, polynom 0x1021
    public static int get_crc(byte[] buff, int pocet, int crc_ini) {
        int pom_w;
        int crc;

        crc = crc_ini;
        for (int i = 0; i < pocet; i++) {
            // Places the data byte in the top 8 of 16 bits, so its bits are fed most significant
            // first.
            pom_w = ((buff[i] & 0xff) & 0xffff) << 8;

            for (int k = 0; k < 8; k++) {

                // Bit 15 of crc XOR the current data bit decides whether the polynomial is applied
                // after the shift. The 0xffff mask keeps crc to 16 bits. Worked example: crc_ini 0
                // and the single byte 0x80 give 0x9188.
                if (((crc ^ pom_w) & 0x8000) > 0)
                    crc = (((crc << 1) ^ 0x1021) & 0xffff);
                else
                    crc = (crc << 1) & 0xffff;

                pom_w = (pom_w << 1) & 0xffff;
            }
        }

        return crc;
    }


    /**
     * Maps a numeric code to a constant of a caller-given enum values array. That array must end
     * with two special entries: second-to-last for any code out of range, last for code 256.
     */
    public static class ErrorIDs_tEnumConvertor {

        public static Enum GetResultEnumFromValidPacket(byte[] packet, ZakladKomunikace komModul, Enum[] myEnumValues) {
            // Reads one unsigned byte at the data offset that komModul reports, so err_code is 0
            // to 255.
            int err_code = (packet[komModul.GetPozDataPrinterPacket()] & 0xFF);
            return GetEnum(myEnumValues, err_code);
        }

        public static Enum GetErrorOtherEnum(Enum[] myEnum) {
            // Code 0xff is above the ordinary range of any array with no more than 257 entries, so
            // it resolves to the second-to-last constant.
            return GetEnum(myEnum, 0xff);
        }
        public static Enum GetErrorTaxiOffEnum(Enum[] myEnum) {
            // Code 256 never comes from a packet byte, which the 0xFF mask limits to 0 to 255, so
            // this selects the last constant.
            return GetEnum(myEnum, 256);
        }

        public static Enum GetEnum(Enum[] myEnum, int ordinal_code) {
            return ConvertEnum(myEnum, ordinal_code, 2);
        }

        /**
         * With 5 constants, codes 0 to 2 map to themselves, 256 maps to index 4, and anything else
         * maps to index 3.
         */
        private static Enum ConvertEnum(Enum[] myEnum, int ordinal_code, int count_specialNumber) {
            // The last count_specialNumber entries are kept out of direct lookup, so a code equal
            // to their index still goes through the checks below.
            if (ordinal_code < (myEnum.length - count_specialNumber)) {
                return myEnum[ordinal_code];
            } else if (ordinal_code == 256) {
                return myEnum[myEnum.length - 1];
            } else
                return myEnum[myEnum.length - 2];
        }
    }

}
