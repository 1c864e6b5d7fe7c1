// Stand-in rule (not the real one): the plain authorization rule that the tariff-server stand-in
// (TariffServerStub) computes and the taximeter stand-in (AuthArea) checks.
package com.pritavel.stubs;

final class AuthRule {
    /** Cycles the taximeter assumes; the library asks the server for 13. */
    static final int CYCLES = 13;

    /** The password for a taximeter challenge. */
    static int password(int challenge, int cycles) {
        int x = challenge;
        for (int i = 0; i < cycles; i++)
            x = Integer.rotateLeft(x, 5) ^ (0x2F6B1C3D + i);
        return x;
    }

    /**
     * The authorization code (10 bytes): kod3, servis(4), opravneni, check(4); the check binds
     * kod1/kod2 (day and hour of the taximeter's time-set answer) to the other three.
     */
    static byte[] code(int kod1, int kod2, int kod3, int servis, int opravneni) {
        byte[] c = FakeTaximeter.concat(new byte[] {(byte) kod3}, FakeTaximeter.num(servis, 4),
                new byte[] {(byte) opravneni}, new byte[4]);
        FakeTaximeter.put(c, 6, check(kod1, kod2, c), 4);
        return c;
    }

    /** Whether a code fits kod1/kod2 of the taximeter's own time-set answer. */
    static boolean valid(byte[] c, int kod1, int kod2) {
        return c.length == 10 && FakeTaximeter.get(c, 6, 4) == check(kod1, kod2, c);
    }

    private static int check(int kod1, int kod2, byte[] c) {
        int kod3 = c[0] & 0xff, servis = FakeTaximeter.get(c, 1, 4), opravneni = c[5] & 0xff;
        return password(((kod1 & 0xff) << 24 | (kod2 & 0xff) << 16 | kod3 << 8 | opravneni) ^ servis, CYCLES);
    }
}
