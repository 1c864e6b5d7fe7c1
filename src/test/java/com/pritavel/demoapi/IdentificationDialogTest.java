/*
 * Drives the app through AppHost against a fake taximeter and checks the identification dialog.
 * Once tariffs are loaded, opening it must show the fake's serial number, firmware version and
 * device type. After the fake is switched off and the main screen reports OFF, refreshing must put
 * the TAX_IN_OFF error in the serial field and leave the firmware field empty.
 */
package com.pritavel.demoapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritavel.stubs.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** IdentificationDialog shows the taximeter's identification, or the error when it is off. */
@RunWith(RobolectricTestRunner.class)
public class IdentificationDialogTest {
    AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void identificationDialog() throws Exception {
        host.start();
        assertTrue(host.waitForTariffs());
        // The serial field holds text, so the fake's number is turned into its decimal string
        // before comparing.
        String serial = "" + host.taximeter.serialNumber;
        host.click("buttonIdentification");
        assertTrue(host.runUntil(() -> serial.equals(host.text("tvSerialNumber")), 5000));
        assertEquals(host.taximeter.gps.firmwareVersion, host.text("tvFirmwareVersion"));
        assertEquals(host.taximeter.gps.deviceType, host.text("tvDeviceType"));

        host.taximeter.setOn(false);
        // Waiting for OFF on the main screen first makes sure the refresh below runs while the app
        // already sees the taximeter as off.
        assertTrue(host.runUntil(() -> "OFF".equals(host.text("tvMainState")), 10000));
        host.click("btnGetIdentification");
        assertEquals("Fel: TAX_IN_OFF", host.text("tvSerialNumber"));
        assertEquals("", host.text("tvFirmwareVersion"));
    }
}
