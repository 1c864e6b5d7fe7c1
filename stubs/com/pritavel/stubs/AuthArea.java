// Taximeter stand-in, part of FakeTaximeter: the requests for authorization and tariff writes.
// The password and the authorization code are checked with AuthRule (shared with TariffServerStub).
// Type 70 password challenge: - -> 71: 0, challenge(4) (a new random one each time).
// Type 72 key: mode, password(4) -> 73: result (0 = password fits the last challenge, else 1), mode.
// Cmd 38 time set: 6 bytes (ignored) -> 39: 0, now (d, m, y-2000, h, min, s); 1 without a fitting key.
// Cmd 24 authorization code: AuthRule code (10 bytes) -> 25: 0 = fits the last time-set answer, else 1.
// Cmd 22 tariff write: ID, enabled, initial charge(4), initial distance m(2), initial time s(2),
//   price per km(2), price per minute(2) -> 23: 0, the same 14 bytes; 2 unless authorized; 1 bad ID.
//   Each write replaces the tariff and changes parameter 14.
// Type 15 list write protect (with key): ListID(2), flag -> 16: 0, ListID(2).
// Type 17 list erase (with key): ListID(2) -> 18: 0, ListID(2); 2 while write-protected.
// After tariff writes, once a list is protected again the device restarts: 2 s later it is silent
// for 8 s (by the host's clock, which the app's silence rule uses), so the app reconnects and
// reloads its tariff list (parameter 14 changed).
package com.pritavel.stubs;

import android.os.SystemClock;

import java.util.*;

final class AuthArea {
    private final FakeTaximeter t;
    private final Random random = new Random();
    private int challenge;
    private boolean keyOk;
    private byte[] timeSet;
    boolean authorized;
    private boolean written;
    final Set<Integer> writeProtected = new HashSet<>(List.of(6, 10));

    AuthArea(FakeTaximeter t) {
        this.t = t;
        t.on(70, 71, false, p -> {
            challenge = random.nextInt();
            keyOk = false;
            return FakeTaximeter.concat(new byte[] {0}, FakeTaximeter.num(challenge, 4));
        });
        t.on(72, 73, false, p -> {
            keyOk = p.length == 5 && FakeTaximeter.get(p, 1, 4) == AuthRule.password(challenge, AuthRule.CYCLES);
            return new byte[] {(byte) (keyOk ? 0 : 1), p.length > 0 ? p[0] : 0};
        });
        t.onTaximeter(38, 39, p -> {
            if (!keyOk)
                return new byte[] {1};
            timeSet = Arrays.copyOf(t.stateBytes(), 6);
            return FakeTaximeter.concat(new byte[] {0}, timeSet);
        });
        t.onTaximeter(24, 25, p -> {
            authorized = keyOk && timeSet != null && AuthRule.valid(p, timeSet[0], timeSet[3]);
            return new byte[] {(byte) (authorized ? 0 : 1)};
        });
        t.onTaximeter(22, 23, p -> {
            if (!authorized)
                return new byte[] {2};
            int id = p.length == 14 ? p[0] & 0xff : 0;
            if (id < 1 || id > 99)
                return new byte[] {1};
            t.tariffs[id - 1] = new int[] {p[1], FakeTaximeter.get(p, 2, 4), FakeTaximeter.get(p, 6, 2),
                    FakeTaximeter.get(p, 8, 2), FakeTaximeter.get(p, 10, 2), FakeTaximeter.get(p, 12, 2)};
            t.tariffChangeMark[9]++;
            written = true;
            return FakeTaximeter.concat(new byte[] {0}, p);
        });
        t.on(15, 16, true, p -> {
            int id = FakeTaximeter.get(p, 0, 2);
            if (p.length > 2 && p[2] != 0) {
                writeProtected.add(id);
                if (written)
                    restart();
                written = false;
            } else {
                writeProtected.remove(id);
            }
            return new byte[] {0, p[0], p[1]};
        });
        t.on(17, 18, true, p -> {
            int id = FakeTaximeter.get(p, 0, 2);
            if (writeProtected.contains(id))
                return new byte[] {2, p[0], p[1]};
            t.lists.put(id, new ArrayList<>());
            return new byte[] {0, p[0], p[1]};
        });
    }

    private void restart() {
        Thread r = new Thread(() -> {
            waitClock(2000);
            t.setOn(false);
            synchronized (t) {
                authorized = keyOk = false;
            }
            waitClock(8000);
            t.setOn(true);
        }, "taximeter restart");
        r.setDaemon(true);
        r.start();
    }

    /** Waits ms on the host's clock, at most a minute of real time. */
    private static void waitClock(long ms) {
        long end = SystemClock.elapsedRealtime() + ms, realEnd = System.currentTimeMillis() + 60000;
        while (SystemClock.elapsedRealtime() < end && System.currentTimeMillis() < realEnd) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
