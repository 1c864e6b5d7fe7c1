/*
 * Taximeter stand-in, part of FakeTaximeter: switches and the list requests (receipts, workshifts, other lists).
 * Switches: parameter 4 of the `params` store (type 1 PARAM_VALUE_GET), value(4) a bit field, bit 0
 *   (least significant) absolute discount list .. bit 14 multidriver, in the order of SwitchesModule.Switches.
 * Type 35 GET_LIST_INFO: ListID(2) -> 36: 0, ListID(2), row count(2) (no such list: 1, ListID(2)).
 * Type 21 READ_LIST_ROW: ListID(2), row index(2) from 0 -> 22: 0, ListID(2), index(2), row bytes as stored
 *   in `lists` (no such list or row: 1, ListID(2), index(2)).
 * Lists held here (names 11 bytes): 1 absolute discounts, 2 percent discounts, 3 supplements: ID(1),
 *   value in hundredths(4), name; 4 smart tariffs: group ID(1), physical tariff ID(1), next smart tariff
 *   ID(1), limit for the tariff change(4), condition ID(1), name; 5 smart tariff groups: name.
 */
package com.pritavel.stubs;

import static com.pritavel.stubs.FakeTaximeter.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ListsArea {
    static final int SWITCHES = 4;

    ListsArea(FakeTaximeter t) {
        // on: absolute and percent discount lists, fixed price list, own discounts, storno, GPS, multidriver
        t.params.put(SWITCHES, num(0b100_1010_0011_1011, 4));
        t.lists.put(1, rows(item(1, 1000, "Student"), item(2, 2500, "Pensionar"), item(3, 5000, "Stamkund")));
        t.lists.put(2, rows(item(1, 500, "Personal"), item(2, 1000, "Foretag")));
        t.lists.put(3, rows(item(1, 2000, "Bagage"), item(2, 3500, "Flygplats"), item(3, 1500, "Djur"),
                item(4, 5000, "Natt")));
        t.lists.put(4, rows(smart(1, 1, 2, 10000, 1, "Dag"), smart(1, 2, 1, 20000, 2, "Kvall"),
                smart(2, 3, 0, 0, 0, "Flyg fast")));
        t.lists.put(5, rows(name("Stad"), name("Flyg")));
        t.on(35, 36, false, p -> {
            List<byte[]> l = t.lists.get(get(p, 0, 2));
            return l == null ? new byte[] {1, p[0], p[1]} : concat(new byte[] {0, p[0], p[1]}, num(l.size(), 2));
        });
        t.on(21, 22, false, p -> {
            List<byte[]> l = t.lists.get(get(p, 0, 2));
            int row = get(p, 2, 2);
            byte[] head = {0, p[0], p[1], p[2], p[3]};
            if (l == null || row >= l.size()) {
                head[0] = 1;
                return head;
            }
            return concat(head, l.get(row));
        });
    }

    private static List<byte[]> rows(byte[]... r) {
        return new ArrayList<>(Arrays.asList(r));
    }

    private static byte[] name(String s) {
        byte[] b = new byte[11];
        text(b, 0, s, 11);
        return b;
    }

    private static byte[] item(int id, int hundredths, String name) {
        return concat(new byte[] {(byte) id}, num(hundredths, 4), name(name));
    }

    private static byte[] smart(int group, int physic, int next, int limit, int condition, String name) {
        return concat(new byte[] {(byte) group, (byte) physic, (byte) next}, num(limit, 4), new byte[] {(byte) condition}, name(name));
    }
}
