package com.pritavel.demoapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.pritavel.stubs.AppHost;
import com.pritavel.stubs.FakeTaximeter;

import java.util.Arrays;
import java.util.HexFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** GPSDialog shows and sets the mode, shows a journey's start and end positions, sends the addresses. */
@RunWith(RobolectricTestRunner.class)
public class GPSDialogTest {
    AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /** The phone is at lat, lon; waits until the app has passed it to the taximeter as the bytes in hex. */
    private void phoneAt(double lat, double lon, String hex) throws Exception {
        host.run(1100); // the app takes at most one position a second
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(host.activity.getSystemService(LocationManager.class)).simulateLocation(l);
        byte[] sent = HexFormat.of().parseHex(hex);
        assertTrue(host.runUntil(() -> { synchronized (host.taximeter) { return Arrays.equals(host.taximeter.gpsPosition, sent); } }, 5000));
    }

    private void switchState(String state) throws Exception {
        host.click("btnSwitchState");
        assertTrue(host.runUntil(() -> state.equals(host.text("tvMainState")), 5000));
    }

    @Test
    public void gpsDialog() throws Exception {
        host.start();
        assertTrue(host.waitForTariffs());
        assertTrue(host.runUntil(() -> "FREE".equals(host.text("tvMainState")), 10000));
        FakeTaximeter t = host.taximeter;

        host.click("buttonGPS");
        assertTrue(host.runUntil(() -> "Taxameterns GPS".equals(host.text("tvGpsMode")), 5000));
        assertEquals("Fel: VALUE_NOT_AVAILABLE", host.text("tvStartRide"));
        host.click("btnModePhone");
        assertEquals("Telefonens position", host.text("tvGpsMode"));
        assertEquals("GPS-läge ändrat!", ShadowToast.getTextOfLatestToast());
        host.type("etStartAddress", "Storgatan 1, Stockholm");
        host.type("etEndAddress", "Kungsgatan 5");
        host.click("btnSetAddresses");
        assertEquals("Adresser skickade!", ShadowToast.getTextOfLatestToast());
        synchronized (t) {
            assertEquals("Storgatan 1, Stockholm", t.gps.startAddress);
            assertEquals("Kungsgatan 5", t.gps.endAddress);
        }
        host.back();

        // a journey: it starts where the phone is, the phone moves, it ends there
        phoneAt(57.70887, 11.97456, "0210572a4e006da1604501");
        host.click("buttonParametersOfDrive");
        assertTrue(host.runUntil(() -> "FREE".equals(host.text("tvState")), 5000)); // the dialog acts on the state it was told
        switchState("HIRED");
        phoneAt(-34.603722, -58.381592, "013cce795302167fdb5701");
        switchState("KASA");
        host.back();

        host.click("buttonGPS");
        assertTrue(host.runUntil(() -> "-34.603722°, -58.381592°".equals(host.text("tvEndRide")), 5000));
        assertEquals("57.708870°, 11.974560°", host.text("tvStartRide"));

        t.setOn(false);
        assertTrue(host.runUntil(() -> "OFF".equals(host.text("tvMainState")), 10000));
        host.click("btnGetGps");
        assertEquals("Fel: TAX_IN_OFF", host.text("tvGpsMode"));
        assertEquals("Fel: TAX_IN_OFF", host.text("tvEndRide"));
    }
}
