// Taximeter stand-in, part of FakeTaximeter: the GPS requests (mode, positions, journey addresses) and the identification.
//   GPS mode: PARAM_VALUE_GET/SET of parameter 6, value(4): 0 off, 1 taximeter's GPS, 2 phone's position (kept in params).
//   Positions: PARAM_VALUE_GET of parameter 2 (journey start) / 3 (end): T_GPS(11), put into params at HIRED / KASA.
//   Type 74 SET_GPS_POSITION: T_GPS(11) = latitude 1/10000 min(4), 'N'/'S', longitude(4), 'E'/'W', status
//     -> 75: 0, it becomes gpsPosition (1 and ignored unless the mode is 2).
//   Type 76 SET_START_END_RIDE_TEXT: start address(40), end address(40) -> 77: 0; kept as startAddress, endAddress.
//   Type 62 GET_IDENTIFICATION: nothing -> 63: 0, serial number(4), firmware version(16), device type(16).
package com.pritavel.stubs;

import java.util.Arrays;

public final class GpsArea {
    public String startAddress = "";
    public String endAddress = "";
    public String firmwareVersion = "2.14";
    public String deviceType = "Taxameter SE";

    GpsArea(FakeTaximeter t) {
        t.params.put(6, FakeTaximeter.num(1, 4));
        t.on(74, 75, false, p -> {
            if (FakeTaximeter.get(t.params.get(6), 0, 4) != 2 || p.length < 11)
                return new byte[] {1};
            t.gpsPosition = Arrays.copyOf(p, 11);
            return new byte[] {0};
        });
        t.on(76, 77, false, p -> {
            if (p.length < 80)
                return new byte[] {1};
            startAddress = str(p, 0, 40);
            endAddress = str(p, 40, 40);
            return new byte[] {0};
        });
        t.on(62, 63, false, p -> {
            byte[] a = new byte[37];
            FakeTaximeter.put(a, 1, t.serialNumber, 4);
            FakeTaximeter.text(a, 5, firmwareVersion, 16);
            FakeTaximeter.text(a, 21, deviceType, 16);
            return a;
        });
    }

    private static String str(byte[] b, int pos, int len) {
        String s = new String(b, pos, len, java.nio.charset.StandardCharsets.ISO_8859_1);
        int end = s.indexOf('\0');
        return end < 0 ? s : s.substring(0, end);
    }
}
