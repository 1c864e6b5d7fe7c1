// Taximeter stand-in, part of FakeTaximeter: the requests for the user-template/bitmap memory and the external print memories.
// Memories: 0 commercial area (4096 bytes), 1 external print memory (2048 bytes); an element takes 2 + its data bytes.
// Element: ID (0 text row, 1 bitmap line), count (times it repeats), data. Text row data: font, 1, 10, alignment,
//   X(2), Windows-1250 text, 0. Bitmap line data: alignment, offset(2), 48 dot bytes.
// Type 13 WRITE_BMP_AND_UT (with key): memory ID, element number(2), element.. -> 14: result, memory ID, element
//   number(2). Number 0 drops the memory's old contents; result 0 OK, 1 memory full, 2 refused (unknown memory or
//   element, or a number that is neither 0 nor the next one). A refused element leaves the ones before it.
// Type 56 PRINT_EXTERNAL_PRINT_MEMORY (with key): nothing -> 57: result (0 OK, 1 memory empty); prints "ext: <row>"
//   for each row. Type 90 PRINT_EXTERNAL_PRINT_MEMORY_WITH_HEAD (with key) -> 91: the same between "ext head" and "ext heel".
package com.pritavel.stubs;

import java.nio.charset.Charset;
import java.util.*;

public final class PrintMemoryArea {
    public static final int COMMERCIAL_AREA = 0, EXTERNAL_PRINT = 1;
    static final int[] CAPACITY = {4096, 2048};
    static final String[] NAMES = {"commercial", "ext"};

    /** A text row as the device keeps it. */
    public record Row(int font, int alignment, int x, String text) {
    }

    private final FakeTaximeter t;
    private final List<List<byte[]>> memories = List.of(new ArrayList<>(), new ArrayList<>());
    private final int[] used = new int[2];

    PrintMemoryArea(FakeTaximeter t) {
        this.t = t;
        t.on(13, 14, true, p -> new byte[] {(byte) write(p), p[0], p[1], p[2]});
        t.on(56, 57, true, p -> new byte[] {(byte) print(false)});
        t.on(90, 91, true, p -> new byte[] {(byte) print(true)});
    }

    private int write(byte[] p) {
        int m = p[0] & 0xff, nr = FakeTaximeter.get(p, 1, 2);
        byte[] e = Arrays.copyOfRange(p, 3, p.length);
        if (m > 1 || e.length < 2 || e[0] < 0 || e[0] > 1 || e[0] == 0 && e.length < 8)
            return 2;
        List<byte[]> mem = memories.get(m);
        if (nr == 0) {
            mem.clear();
            used[m] = 0;
        } else if (nr != mem.size())
            return 2;
        if (used[m] + e.length > CAPACITY[m])
            return 1;
        mem.add(e);
        used[m] += e.length;
        t.print("write " + NAMES[m] + " #" + nr + ": " + (e[0] == 0 ? row(e).text() : "bitmap line"));
        return 0;
    }

    private int print(boolean headAndHeel) {
        List<byte[]> mem = memories.get(EXTERNAL_PRINT);
        if (mem.isEmpty())
            return 1;
        if (headAndHeel)
            t.print("ext head");
        for (byte[] e : mem)
            for (int i = 0; i < (e[1] & 0xff); i++)
                t.print("ext: " + (e[0] == 0 ? row(e).text() : "bitmap line"));
        if (headAndHeel)
            t.print("ext heel");
        return 0;
    }

    private static Row row(byte[] e) {
        int end = 8;
        while (end < e.length && e[end] != 0)
            end++;
        return new Row(e[2], e[5], FakeTaximeter.get(e, 6, 2),
                new String(e, 8, Math.max(0, end - 8), Charset.forName("windows-1250")));
    }

    /** The text rows that memory m holds, in order. */
    public List<Row> textRows(int m) {
        synchronized (t) {
            return memories.get(m).stream().filter(e -> e[0] == 0).map(PrintMemoryArea::row).toList();
        }
    }

    /** How many bitmap lines memory m holds (each element counted as often as it repeats). */
    public int bitmapLines(int m) {
        synchronized (t) {
            return memories.get(m).stream().filter(e -> e[0] == 1).mapToInt(e -> e[1] & 0xff).sum();
        }
    }
}
