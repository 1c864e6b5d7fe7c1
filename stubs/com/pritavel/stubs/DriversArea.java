/*
 * Taximeter stand-in, part of FakeTaximeter: the requests for driver login, logout and the logged driver.
 * The logged driver is parameter 5 (Parameters.Individual_t.DRIVER_NAME) of the generic store: its name in
 *   device text, empty when nobody is logged in; type 1 PARAM_VALUE_GET reads it: 0, 0 4, name.
 * Type 48 DRIVER_LOGIN: birth year(2), name (the rest) -> 49: result (0 OK, 2 empty name); the driver
 *   replaces the one logged in.
 * Type 50 DRIVER_LOGOUT: nothing -> 51: result (0 OK, 1 nobody logged in).
 */
package com.pritavel.stubs;

import java.util.Arrays;

final class DriversArea {
    static final int DRIVER_NAME = 5;
    int birthYear;

    DriversArea(FakeTaximeter t) {
        t.params.put(DRIVER_NAME, new byte[0]);
        t.on(48, 49, false, p -> {
            if (p.length <= 2)
                return new byte[] {2};
            birthYear = FakeTaximeter.get(p, 0, 2);
            t.params.put(DRIVER_NAME, Arrays.copyOfRange(p, 2, p.length));
            return new byte[] {0};
        });
        t.on(50, 51, false, p -> {
            if (t.params.get(DRIVER_NAME).length == 0)
                return new byte[] {1};
            t.params.put(DRIVER_NAME, new byte[0]);
            return new byte[] {0};
        });
    }
}
