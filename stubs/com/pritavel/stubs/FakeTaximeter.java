/*
 * A plain stand-in of the MPT5 taximeter device (not a rebuild of its firmware): it keeps a small
 * state in memory and answers each request from it in the layout the app's library reads.
 *
 * Frame: 0xA7, total length (<= 255), 0x06, type, data.., CRC-16 (poly 0x1021, init 0xFFFF) of all
 * bytes before it, high byte first. Numbers are MSB first, money in hundredths, texts ASCII padded
 * with zeros. Result code: 0 OK, 1 unknown ID.
 * Request type T: data = telegram ID, [4 key + 2 seed bytes if sent with the print key], payload.
 *   Answer: registered type (normally T+1), data = telegram ID, result, answer bytes.
 * Taximeter request (type 7): data = command C, telegram ID, payload. Answer: type 8, data =
 *   registered command (normally C+1), telegram ID, result, answer bytes. Unknown: no answer.
 * State push, every ~500 ms: type 8, data = 1, 0, then 133 bytes (from frame byte 6): 0-5 now
 *   (d, m, y-2000, h, min, s), 6-9 serial number, 10 state (0x02 FREE, 0x0a HIRED, 0x14 HIRED at a
 *   fixed price, 0x0b KASA, 0x03 OFF), 13-18 begin, 19-24 end of journey (as 0-5), 42-45 distance m,
 *   54 tariff, 55-65 its name, 66-69 initial charge, 70-73 fare, 74-84 fare name, 85-88 supplement,
 *   89-99 its name, 100-103 absolute discount, 104-114 its name, 115-118 percent discount, 119 it
 *   in %, 120-130 its name, 131 speed km/h, 132 bits 4-5 calculation method; the rest zero.
 * Type 1 PARAM_VALUE_GET: ID(2) -> 0, ID(2), value.. (unknown: 1, ID(2)).
 * Type 3 PARAM_VALUE_SET (with key): ID(2), value.. -> 0, ID(2); the value is stored.
 * Cmd 2 config set: ID(2), value(4) -> 3: 0, ID(2), value(4). Cmd 4 get: ID(2) -> 5: the same.
 * Cmd 36 system parameter: ID(2) -> 37: 0, ID(2), value: ID 20 serial number(4), ID 14 tariff
 *   change mark(10).
 * Cmd 20 tariff: ID 1..99 -> 21: 0, ID, enabled, initial charge(4), initial distance m(2), initial
 *   time s(2), price per km(2), price per minute(2) (unknown: 1, ID).
 * Tariffs: stubs/tariffs.csv (from the working directory), 99 lines id;enabled(0/1);
 *   initialChargeHundredths;initialDistanceM;initialTimeS;pricePerKmHundredths;pricePerMinHundredths;name
 * Other requests (one line each here, layouts in the named area class):
 * Switches (parameter 4), list info (type 35) and list rows (type 21), lists 1-5: see ListsArea
 * Driver login (48), logout (50) and the logged driver (parameter 5): see DriversArea
 * Types 13, 56, 90: user-template/bitmap memories and printing the external print memory: see PrintMemoryArea
 * State change, journey configuration, journeys, print sets, wake-up: see DriveArea
 * The workshifts (rows of list 10, read with the list requests above): see WorkshiftsArea
 * Types 70/72, cmds 38/24/22 (authorization, tariff writes), types 15/17 (list protect, erase): see AuthArea
 * GPS mode (parameter 6), positions (parameters 2, 3), types 74, 76, 62 (identification): see GpsArea
 */
package com.pritavel.stubs;

import java.io.*;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.util.*;

public class FakeTaximeter {
    public interface Handler {
        /** Runs on the device thread while holding this taximeter's lock; null = no answer. */
        byte[] answer(byte[] payload);
    }

    private record Reg(int answer, boolean withKey, Handler h) {
    }

    private final Map<Integer, Reg> requests = new HashMap<>();
    private final Map<Integer, Reg> taxCommands = new HashMap<>();
    private volatile InputStream in;
    private volatile OutputStream out;
    private volatile boolean running;
    private volatile boolean on = true;
    private Thread thread;

    public int stateCode = DriveArea.FREE;
    public int serialNumber = 250123;
    public int fareHundredths;
    public int initialChargeHundredths;
    public int currentTariff;
    public String currentTariffName = "";
    public String fareName = "";
    public int supplementHundredths;
    public String supplementName = "";
    public int discountAbsoluteHundredths;
    public String discountAbsoluteName = "";
    public int discountPercentHundredths;
    public int discountPercentInPercent;
    public String discountPercentName = "";
    public int distanceM;
    public byte[] beginJourney = new byte[6];
    public byte[] endJourney = new byte[6];
    public int speedKmh;
    public int calculationMethod;
    public byte[] tariffChangeMark = {0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
    /** Where the taximeter is now, as GeneralTypes.T_GPS (11 bytes): 59 deg 19.8000' N, 18 deg 4.1000' E, status 1. */
    public byte[] gpsPosition = concat(num(59 * 600000 + 198000, 4), new byte[]{'N'}, num(18 * 600000 + 41000, 4), new byte[]{'E', 1});

    public final Map<Integer, byte[]> params = new HashMap<>();
    public final Map<Integer, Long> configParams = new HashMap<>();
    public final Map<Integer, List<byte[]>> lists = new HashMap<>();
    /** Per tariff ID-1: enabled, initial charge, initial distance, initial time, per km, per minute. */
    public final int[][] tariffs = new int[99][];
    public final String[] tariffNames = new String[99];
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());

    public final DriveArea drive;
    public final DriversArea drivers;
    public final ListsArea listsArea;
    public final WorkshiftsArea workshifts;
    public final PrintMemoryArea printMemory;
    public final GpsArea gps;
    public final AuthArea auth;

    public FakeTaximeter(InputStream fromApp, OutputStream toApp) {
        in = fromApp;
        out = toApp;
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/tariffs.csv"))) {
                String[] f = line.split(";", -1);
                int id = Integer.parseInt(f[0]) - 1;
                tariffs[id] = new int[6];
                for (int i = 0; i < 6; i++)
                    tariffs[id][i] = Integer.parseInt(f[i + 1]);
                tariffNames[id] = f[7];
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (int i = 0; i < 99 && currentTariff == 0; i++)
            if (tariffs[i][0] != 0) {
                currentTariff = i + 1;
                currentTariffName = tariffNames[i];
            }
        on(1, 2, false, p -> {
            byte[] v = params.get(get(p, 0, 2));
            return v == null ? new byte[] {1, p[0], p[1]} : concat(new byte[] {0, p[0], p[1]}, v);
        });
        on(3, 4, true, p -> {
            params.put(get(p, 0, 2), Arrays.copyOfRange(p, 2, p.length));
            return new byte[] {0, p[0], p[1]};
        });
        onTaximeter(2, 3, p -> {
            configParams.put(get(p, 0, 2), get(p, 2, 4) & 0xFFFFFFFFL);
            return Arrays.copyOf(concat(new byte[] {0}, p), 7);
        });
        onTaximeter(4, 5, p -> {
            Long v = configParams.get(get(p, 0, 2));
            return v == null ? new byte[] {1, p[0], p[1]} : concat(new byte[] {0, p[0], p[1]}, num(v, 4));
        });
        onTaximeter(36, 37, p -> {
            int id = get(p, 0, 2);
            byte[] v = id == 20 ? num(serialNumber, 4) : id == 14 ? tariffChangeMark : null;
            return v == null ? new byte[] {1, p[0], p[1]} : concat(new byte[] {0, p[0], p[1]}, v);
        });
        onTaximeter(20, 21, p -> {
            int id = p[0] & 0xff;
            if (id < 1 || id > 99)
                return new byte[] {1, p[0]};
            int[] t = tariffs[id - 1];
            return concat(new byte[] {0, p[0], (byte) t[0]}, num(t[1], 4), num(t[2], 2), num(t[3], 2),
                    num(t[4], 2), num(t[5], 2));
        });
        drive = new DriveArea(this);
        drivers = new DriversArea(this);
        listsArea = new ListsArea(this);
        workshifts = new WorkshiftsArea(this);
        printMemory = new PrintMemoryArea(this);
        gps = new GpsArea(this);
        auth = new AuthArea(this);
    }

    public synchronized void on(int requestType, int answerType, boolean withKey, Handler h) {
        requests.put(requestType, new Reg(answerType, withKey, h));
    }

    public synchronized void onTaximeter(int cmd, int answerCmd, Handler h) {
        taxCommands.put(cmd, new Reg(answerCmd, false, h));
    }

    public void print(String line) {
        printed.add(line);
        System.out.println("[taximeter] " + line);
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    /** The app connected again: the same thread goes on with the new streams, the old ones close. */
    public void reconnect(InputStream fromApp, OutputStream toApp) {
        Closeable oldIn = in, oldOut = out;
        in = fromApp;
        out = toApp;
        try {
            oldOut.close(); // also frees a write stuck on a pipe nobody reads any more
            oldIn.close();
        } catch (IOException ignored) {
        }
    }

    public synchronized void start() {
        if (thread != null)
            return;
        running = true;
        thread = new Thread(this::run, "taximeter");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
    }

    private void run() {
        byte[] buf = new byte[4096];
        int len = 0;
        InputStream cur = null;
        long nextPush = System.currentTimeMillis() + 500, lastByte = 0;
        while (running) {
            try {
                InputStream is = in;
                if (is != cur) {
                    cur = is;
                    len = 0;
                }
                int n = is.available();
                if (n > 0) {
                    n = is.read(buf, len, Math.min(n, buf.length - len));
                    if (n > 0 && on) {
                        len += n;
                        lastByte = System.currentTimeMillis();
                    }
                } else {
                    pause(10);
                }
                if (!on) {
                    len = 0;
                    continue;
                }
                // a frame start with a plausible length; an incomplete frame waits 300 ms for the rest
                while (len >= 2) {
                    int fl = buf[1] & 0xff;
                    boolean start = (buf[0] & 0xff) == 0xA7 && fl >= 6;
                    if (start && len < fl && System.currentTimeMillis() - lastByte < 300)
                        break;
                    if (start && len >= fl && crc(buf, fl - 2) == get(buf, fl - 2, 2)) {
                        byte[] frame = Arrays.copyOf(buf, fl);
                        len = drop(buf, len, fl);
                        dispatch(frame);
                    } else {
                        len = drop(buf, len, 1); // garbage or a bad frame: resync on the next byte
                    }
                }
                if (System.currentTimeMillis() >= nextPush) {
                    nextPush = System.currentTimeMillis() + 500;
                    write(8, concat(new byte[] {1, 0}, stateBytes()));
                }
            } catch (Exception e) {
                System.out.println("[taximeter] " + e);
                len = 0;
                pause(100);
            }
        }
    }

    private void dispatch(byte[] f) {
        int type = f[3] & 0xff;
        boolean tax = type == 7;
        byte[] answer = null;
        Reg r;
        synchronized (this) {
            r = tax ? taxCommands.get(f[4] & 0xff) : requests.get(type);
            int from = tax ? 6 : r != null && r.withKey() ? 11 : 5;
            if (r != null && from <= f.length - 2)
                answer = r.h().answer(Arrays.copyOfRange(f, from, f.length - 2));
        }
        if (answer != null)
            write(tax ? 8 : r.answer(), concat(tax ? new byte[] {(byte) r.answer(), f[5]} : new byte[] {f[4]}, answer));
    }

    private void write(int type, byte[] data) {
        byte[] f = concat(new byte[] {(byte) 0xA7, (byte) (data.length + 6), 6, (byte) type}, data, new byte[2]);
        put(f, f.length - 2, crc(f, f.length - 2), 2);
        try {
            out.write(f);
            out.flush();
        } catch (IOException ignored) {
            // the app's end is gone; it reconnects and the host passes the new streams
        }
    }

    /** The 133 state bytes of a push, as the library's TaximeterState.Parse reads them. */
    public synchronized byte[] stateBytes() {
        byte[] s = new byte[133];
        LocalDateTime n = LocalDateTime.now();
        int[] t = {n.getDayOfMonth(), n.getMonthValue(), n.getYear() - 2000, n.getHour(), n.getMinute(), n.getSecond()};
        for (int i = 0; i < 6; i++)
            s[i] = (byte) t[i];
        put(s, 6, serialNumber, 4);
        s[10] = (byte) stateCode;
        System.arraycopy(beginJourney, 0, s, 13, 6);
        System.arraycopy(endJourney, 0, s, 19, 6);
        put(s, 42, distanceM, 4);
        s[54] = (byte) currentTariff;
        text(s, 55, currentTariffName, 11);
        put(s, 66, initialChargeHundredths, 4);
        put(s, 70, fareHundredths, 4);
        text(s, 74, fareName, 11);
        put(s, 85, supplementHundredths, 4);
        text(s, 89, supplementName, 11);
        put(s, 100, discountAbsoluteHundredths, 4);
        text(s, 104, discountAbsoluteName, 11);
        put(s, 115, discountPercentHundredths, 4);
        s[119] = (byte) discountPercentInPercent;
        text(s, 120, discountPercentName, 11);
        s[131] = (byte) speedKmh;
        s[132] = (byte) ((calculationMethod & 3) << 4);
        return s;
    }

    /** Writes the low n bytes of v at pos, MSB first. */
    static void put(byte[] b, int pos, long v, int n) {
        for (int i = 0; i < n; i++)
            b[pos + i] = (byte) (v >> (8 * (n - 1 - i)));
    }

    static byte[] num(long v, int n) {
        byte[] b = new byte[n];
        put(b, 0, v, n);
        return b;
    }

    /** Reads n bytes at pos, MSB first, unsigned. */
    static int get(byte[] b, int pos, int n) {
        int v = 0;
        for (int i = 0; i < n; i++)
            v = (v << 8) | (b[pos + i] & 0xff);
        return v;
    }

    /** ASCII text into len bytes at pos, zero padded; other characters become '?'. */
    static void text(byte[] b, int pos, String s, int len) {
        for (int i = 0; i < len; i++)
            b[pos + i] = s == null || i >= s.length() ? 0 : s.charAt(i) < 128 ? (byte) s.charAt(i) : (byte) '?';
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream r = new ByteArrayOutputStream();
        for (byte[] p : parts)
            r.writeBytes(p);
        return r.toByteArray();
    }

    static int crc(byte[] b, int n) {
        int crc = 0xFFFF;
        for (int i = 0; i < n; i++) {
            crc ^= (b[i] & 0xff) << 8;
            for (int k = 0; k < 8; k++)
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
        }
        return crc;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    private static int drop(byte[] buf, int len, int n) {
        System.arraycopy(buf, n, buf, 0, len - n);
        return len - n;
    }
}
