// Taximeter stand-in, part of FakeTaximeter: the requests for drive, journey, print sets and wake-up.
// States: FREE 0x02 -> HIRED 0x0a (or 0x14 at a fixed price) -> KASA 0x0b -> FREE. A ride starts in
// FREE only; its fare is the initial charge of its tariff (or the fixed price); start and end set the
// journey times and copy gpsPosition into params 2 (START_RIDE_GPS) and 3 (END_RIDE_GPS); back to FREE
// clears the ride (the tariff stays). Names: 11 bytes, zero padded.
// Cmd 32 state change: state code(1) -> 33: result (1 refused in this state, 2 unknown code), state code.
// Cmd 26 journey configuration: type(1: 0 tariff, 1 supplement, 2 absolute discount, 3 percent
//   discount), value(4: tariff ID / hundredths / percent), name(11) -> 27: result (1 refused in this
//   state: a tariff only in FREE or HIRED, not at a fixed price; 2 bad value or disabled tariff), type.
// Type 86 START_CONTRACT_JOURNEY: price hundredths(4), name(11) -> 87: result (2 not FREE, 3 price 0).
// Type 92 START_TARIFF_JOURNEY: tariff ID(1) -> 93: result (1 not FREE, 2 unknown or disabled tariff).
// Type 83 PRINT_INTERNAL_PRINT_SET (with key): set ID(1: 0 receipt), [record ID(4)] -> 84: result
//   (3 bad length, 4 unknown set, 7 not FREE); prints one line ("last receipt..." / "receipt 17").
// Type 78 SYSTEM_WAKEUP: any payload -> 79: 0; a sleeping taximeter (0x01) wakes up FREE.
package com.pritavel.stubs;

import java.time.LocalDateTime;

final class DriveArea {
    static final int FREE = 0x02, HIRED = 0x0a, HIRED_FIXED = 0x14, KASA = 0x0b, SLEEP = 0x01;

    private final FakeTaximeter t;
    /** Fare of the last finished ride, for the last receipt; -1 = none yet. */
    private int lastFareHundredths = -1;

    DriveArea(FakeTaximeter t) {
        this.t = t;
        t.onTaximeter(32, 33, p -> new byte[] {(byte) changeState(p[0] & 0xff), p[0]});
        t.onTaximeter(26, 27, p -> new byte[] {(byte) configure(p[0] & 0xff, FakeTaximeter.get(p, 1, 4), name(p, 5)), p[0]});
        t.on(86, 87, false, p -> {
            if (t.stateCode != FREE)
                return new byte[] {2};
            int price = FakeTaximeter.get(p, 0, 4);
            if (price <= 0)
                return new byte[] {3};
            t.initialChargeHundredths = 0;
            t.fareName = name(p, 4);
            startRide(HIRED_FIXED, price);
            return new byte[] {0};
        });
        t.on(92, 93, false, p -> {
            if (t.stateCode != FREE)
                return new byte[] {1};
            int id = p[0] & 0xff;
            if (!enabled(id))
                return new byte[] {2};
            t.currentTariff = id;
            t.currentTariffName = t.tariffNames[id - 1];
            startTariffRide();
            return new byte[] {0};
        });
        t.on(83, 84, true, p -> {
            if (p.length != 1 && p.length != 5)
                return new byte[] {3};
            if (p[0] != 0)
                return new byte[] {4};
            if (t.stateCode != FREE)
                return new byte[] {7};
            t.print(p.length == 5 ? "receipt " + (FakeTaximeter.get(p, 1, 4) & 0xFFFFFFFFL)
                    : "last receipt" + (lastFareHundredths < 0 ? "" : ", fare " + money(lastFareHundredths)));
            return new byte[] {0};
        });
        t.on(78, 79, false, p -> {
            if (t.stateCode == SLEEP)
                t.stateCode = FREE;
            return new byte[] {0};
        });
    }

    private int changeState(int to) {
        int from = t.stateCode;
        if (to != FREE && to != HIRED && to != KASA)
            return 2;
        if (from == FREE && to == HIRED) {
            startTariffRide();
        } else if ((from == HIRED || from == HIRED_FIXED) && to == KASA) {
            t.stateCode = KASA;
            t.endJourney = now();
            t.params.put(3, t.gpsPosition.clone());
        } else if (from == KASA && to == FREE) {
            lastFareHundredths = t.fareHundredths;
            t.stateCode = FREE;
            t.fareHundredths = t.initialChargeHundredths = t.distanceM = 0;
            t.fareName = "";
            t.supplementHundredths = t.discountAbsoluteHundredths = t.discountPercentInPercent = 0;
            t.supplementName = t.discountAbsoluteName = t.discountPercentName = "";
            t.beginJourney = new byte[6];
            t.endJourney = new byte[6];
            percent();
        } else {
            return 1;
        }
        return 0;
    }

    private int configure(int type, int value, String name) {
        int s = t.stateCode;
        if (s == SLEEP || (type == 0 && s != FREE && s != HIRED))
            return 1;
        switch (type) {
            case 0:
                if (!enabled(value))
                    return 2;
                t.currentTariff = value;
                t.currentTariffName = name.isEmpty() ? t.tariffNames[value - 1] : name;
                if (s == HIRED)
                    t.initialChargeHundredths = t.tariffs[value - 1][1];
                return 0;
            case 1:
                t.supplementHundredths = value;
                t.supplementName = name;
                return 0;
            case 2:
                t.discountAbsoluteHundredths = value;
                t.discountAbsoluteName = name;
                return 0;
            case 3:
                if (value > 100)
                    return 2;
                t.discountPercentInPercent = value;
                t.discountPercentName = name;
                percent();
                return 0;
            default:
                return 2;
        }
    }

    private void startTariffRide() {
        int charge = enabled(t.currentTariff) ? t.tariffs[t.currentTariff - 1][1] : 0;
        t.initialChargeHundredths = charge;
        t.fareName = "";
        startRide(HIRED, charge);
    }

    private void startRide(int code, int fare) {
        t.stateCode = code;
        t.fareHundredths = fare;
        t.distanceM = 0;
        t.beginJourney = now();
        t.endJourney = new byte[6];
        t.params.put(2, t.gpsPosition.clone());
        percent();
    }

    /** The percent discount's amount from the fare. */
    private void percent() {
        t.discountPercentHundredths = t.fareHundredths * t.discountPercentInPercent / 100;
    }

    private boolean enabled(int id) {
        return id >= 1 && id <= 99 && t.tariffs[id - 1][0] != 0;
    }

    private static String name(byte[] p, int pos) {
        StringBuilder sb = new StringBuilder();
        for (int i = pos; i < Math.min(p.length, pos + 11) && p[i] != 0; i++)
            sb.append((char) (p[i] & 0xff));
        return sb.toString();
    }

    private static String money(int hundredths) {
        return String.format("%d.%02d", hundredths / 100, hundredths % 100);
    }

    private static byte[] now() {
        LocalDateTime n = LocalDateTime.now();
        return new byte[] {(byte) n.getDayOfMonth(), (byte) n.getMonthValue(), (byte) (n.getYear() - 2000),
                (byte) n.getHour(), (byte) n.getMinute(), (byte) n.getSecond()};
    }
}
