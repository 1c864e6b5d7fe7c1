package com.pritavel.mpt5lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import com.pritavel.stubs.AppHost;
import com.pritavel.stubs.FakeTaximeter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/** The rules under the GPS dialog: mode mapping, when the phone's position is sent, address length. */
@RunWith(RobolectricTestRunner.class)
public class GpsRulesTest {
    AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void modesPositionsAndAddresses() throws Exception {
        host.start();
        assertTrue(host.waitForTariffs());
        FakeTaximeter t = host.taximeter;
        GPS gps = MPT5.GetMPT5Instance().gps;
        ShadowLocationManager phone = shadowOf(host.activity.getSystemService(LocationManager.class));
        int mode = Parameters.Individual_t.GPS_MODE.ordinal();

        // the mode is its ordinal on the taximeter; only FROM_PHONE listens to the phone
        assertEquals(GPS.ErrorIDs_t.OK, gps.SetGpsMode(GPS.GpsMode.FROM_PHONE).ErrorID);
        synchronized (t) {
            assertArrayEquals(new byte[] {0, 0, 0, 2}, t.params.get(mode));
        }
        assertEquals(1, phone.getRequestLocationUpdateListeners().size());
        assertEquals(GPS.ErrorIDs_t.OK, gps.SetGpsMode(GPS.GpsMode.OFF).ErrorID);
        assertEquals(0, phone.getRequestLocationUpdateListeners().size());
        synchronized (t) {
            t.params.put(mode, new byte[] {0, 0, 0, 2});
        }
        assertEquals(GPS.GpsMode.FROM_PHONE, gps.GetGpsMode().Mode);
        assertEquals(1, phone.getRequestLocationUpdateListeners().size());
        synchronized (t) {
            t.params.put(mode, new byte[] {0, 0, 0, 3});
        }
        assertEquals(GPS.ErrorIDs_t.UNKNOWN_MODE, gps.GetGpsMode().ErrorID);

        // each address at most 40 characters; a refused pair is not sent, null is sent as empty
        String longText = "x".repeat(GPS.MAX_ADDRESS_LENGTH + 1);
        assertEquals(GPS.ErrorIDs_t.TEXT_TOO_LONG, gps.SetBeginEndJourneyAddress("Storgatan 1", longText).ErrorID);
        synchronized (t) {
            assertEquals("", t.gps.startAddress);
        }
        assertEquals(GPS.ErrorIDs_t.OK, gps.SetBeginEndJourneyAddress(null, longText.substring(1)).ErrorID);
        synchronized (t) {
            assertEquals(longText.substring(1), t.gps.endAddress);
        }

        // leaving the API stops listening to the phone
        MPT5.Exit();
        assertEquals(0, phone.getRequestLocationUpdateListeners().size());
    }
}
