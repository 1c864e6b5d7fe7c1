// Taximeter stand-in, part of FakeTaximeter: the requests for workshift reads.
// The stored workshifts are rows of list 10 in taximeter.lists (the tariff write erases that list):
//   each workshift is a head row, then its payment rows, then its journey rows (the head gives both counts).
// They are read with ListsArea's list requests: type 35 GET_LIST_INFO (row count), type 21 READ_LIST_ROW (one row).
// Head row: number(4), begin(6), end(6), registration(10), company name, address 1-3 (20 each), org. number(12),
//   driver(4), serial number(4), total, hired, stopped, for-hire distance (4 each, 10 m), seal broken(1), its date(6),
//   fare(4), supplement(4), end totalizers (16 x 4, GeneralTypes.Totalizers order), payment count(1), journey count(1).
// Payment row: caption(16), total(4), MOMS count(1), per MOMS: caption(16), amount(4).
// Journey row: number(4), payment date, begin, end (6 each), storno(1), distance(4, 10 m), customer number(4, -1 none),
//   fare(4), extras(4), payment type(1: cash, card, invoice), tariff history(13: bit 7-(i%8) of byte i/8 is tariff i+1),
//   MOMS count(1), per MOMS: caption(16), price(4), MOMS(4). Dates as in the state push, money in hundredths.
package com.pritavel.stubs;

import static com.pritavel.stubs.FakeTaximeter.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

final class WorkshiftsArea {
    static final int LIST = 10;
    private static final String[] PAYMENTS = {"Kontant", "Kort", "Faktura"};
    /** Per workshift its journeys: storno, distance (10 m), minutes, customer number, extras, payment type, tariff IDs.. */
    private static final int[][][] SHIFTS = {
        {{0, 1240, 18, -1, 0, 0, 3}, {0, 2500, 32, -1, 2000, 1, 3, 2}, {1, 300, 6, -1, 0, 0, 4}},
        {{0, 800, 15, 4711, 5000, 2, 5}, {0, 4000, 35, -1, 0, 1, 10}},
        {{0, 1500, 25, 1200, 0, 2, 8, 12, 20}, {0, 500, 10, -1, 1000, 0, 6}},
    };

    WorkshiftsArea(FakeTaximeter t) {
        List<byte[]> rows = new ArrayList<>();
        long[] tot = new long[16]; // end totalizers, running over the workshifts
        LocalDateTime first = LocalDate.now().minusDays(SHIFTS.length).atTime(6, 0);
        for (int s = 0; s < SHIFTS.length; s++) {
            LocalDateTime begin = first.plusDays(s), at = begin.plusMinutes(20);
            List<byte[]> journeys = new ArrayList<>();
            long[][] pay = new long[3][]; // per payment type: total, MOMS 6 %, MOMS 25 %
            long fare = 0, extras = 0, hired = 0;
            for (int[] d : SHIFTS[s]) {
                int[] tar = t.tariffs[d[6] - 1];
                long f = tar[1] + (long) tar[4] * d[1] / 100 + (long) tar[5] * d[2], m6 = f * 6 / 106, m25 = d[4] / 5;
                byte[] hist = new byte[13];
                for (int k = 6; k < d.length; k++)
                    hist[(d[k] - 1) / 8] |= 0x80 >> ((d[k] - 1) % 8);
                LocalDateTime end = at.plusMinutes(d[2]);
                byte[] moms = concat(momsRow("Resa 6%", f, m6), d[4] > 0 ? momsRow("Extra 25%", d[4], m25) : new byte[0]);
                tot[3]++;
                journeys.add(concat(num(tot[3], 4), date(end.plusMinutes(1)), date(at), date(end), new byte[] {(byte) d[0]},
                        num(d[1], 4), num(d[3], 4), num(f, 4), num(d[4], 4), new byte[] {(byte) d[5]}, hist,
                        new byte[] {(byte) (d[4] > 0 ? 2 : 1)}, moms));
                at = end.plusMinutes(25);
                if (d[0] != 0) {
                    tot[9] += d[1];
                    tot[11] += f;
                    tot[12]++;
                    tot[13] += d[4];
                    continue;
                }
                fare += f;
                extras += d[4];
                hired += d[1];
                if (pay[d[5]] == null)
                    pay[d[5]] = new long[3];
                pay[d[5]][0] += f + d[4];
                pay[d[5]][1] += m6;
                pay[d[5]][2] += m25;
            }
            long forHire = 350L * SHIFTS[s].length, stopped = 40L * SHIFTS[s].length;
            tot[0] += hired + forHire + stopped;
            tot[1] += forHire;
            tot[2] += fare;
            tot[4] += extras;
            tot[6] += hired;
            tot[7] += stopped;
            List<byte[]> payments = new ArrayList<>();
            for (int p = 0; p < 3; p++)
                if (pay[p] != null) {
                    byte[] row = concat(txt(PAYMENTS[p], 16), num(pay[p][0], 4), new byte[] {(byte) (pay[p][2] > 0 ? 2 : 1)},
                            txt("Moms 6%", 16), num(pay[p][1], 4));
                    payments.add(pay[p][2] > 0 ? concat(row, txt("Moms 25%", 16), num(pay[p][2], 4)) : row);
                }
            tot[15] = 0;
            for (long[] p : pay)
                tot[15] += p == null ? 0 : p[1] + p[2];
            byte[] totalizers = new byte[64];
            for (int i = 0; i < 16; i++)
                put(totalizers, 4 * i, tot[i], 4);
            rows.add(concat(num(101 + s, 4), date(begin), date(at), txt(s == 1 ? "XYZ 789" : "ABC 123", 10),
                    txt("Taxi Norr AB", 20), txt("Storgatan 12", 20), txt("113 51 Stockholm", 20), txt(s == 1 ? "" : "Tel 08-123 45 67", 20),
                    txt("556677-8899", 12), num(s == 1 ? 5678 : 1234, 4), num(t.serialNumber, 4),
                    num(hired + forHire + stopped, 4), num(hired, 4), num(stopped, 4), num(forHire, 4),
                    new byte[] {(byte) (s == 1 ? 1 : 0)}, date(begin.minusDays(2).withHour(14).withMinute(5)),
                    num(fare, 4), num(extras, 4), totalizers, new byte[] {(byte) payments.size(), (byte) journeys.size()}));
            rows.addAll(payments);
            rows.addAll(journeys);
        }
        t.lists.put(LIST, rows);
    }

    private static byte[] momsRow(String caption, long price, long moms) {
        return concat(txt(caption, 16), num(price, 4), num(moms, 4));
    }

    private static byte[] txt(String s, int len) {
        byte[] b = new byte[len];
        text(b, 0, s, len);
        return b;
    }

    private static byte[] date(LocalDateTime d) {
        return new byte[] {(byte) d.getDayOfMonth(), (byte) d.getMonthValue(), (byte) (d.getYear() - 2000),
            (byte) d.getHour(), (byte) d.getMinute(), (byte) d.getSecond()};
    }
}
