/*
 * Checks the offer of a tariff set from the tariff server. After connecting, the app shows the set
 * in a dialog, lets the user page through it, asks for confirmation and writes it to the fake
 * taximeter. The first test declines once and then accepts. It checks the written rows and emptied
 * lists, waits for the app to read the new tariffs back, and starts a fresh host to see that
 * nothing is offered again. The second test ends the library before saving and expects an error
 * instead of the saving progress.
 */
package com.pritavel.demoapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pritavel.mpt5lib.MPT5;
import com.pritavel.mpt5lib.NationalSpecific.MPT5Device;
import com.pritavel.stubs.AppHost;
import com.pritavel.stubs.FakeTaximeter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New tariffs from the tariff server, offered, written to the taximeter, not offered again. */
@RunWith(RobolectricTestRunner.class)
public class NewTariffsFromServerTest {
    AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Title of the top dialog, or null when no dialog is shown. The tests use it to wait for the
     * offer dialog to appear.
     */
    private String title() {
        return host.topDialog() == null ? null : String.valueOf(shadowOf(host.topDialog()).getTitle());
    }

    @Test
    public void offeredTariffsAreWrittenOnce() throws Exception {
        host.start();
        FakeTaximeter t = host.taximeter;
        assertTrue(host.runUntil(() -> "Nya tariffer från server!".equals(title()), 60000));
        assertEquals("1", host.text("tvTariffNr"));
        host.click("btnRight");
        assertEquals("2", host.text("tvTariffNr"));
        assertEquals("57.0 kr", host.text("tvInitialCharge"));

        host.click("btnWriteToTaximeter");
        assertEquals("Vill du ladda de nya tarifferna i taxametern?", host.text("message"));
        // Declining must leave the fake untouched. Tariff 1 stays disabled with 0 in column 0, and
        // tariff 3 keeps its old 4500 in column 1.
        host.click("negative");
        host.run(1000);
        synchronized (t) {
            assertEquals(0, t.tariffs[0][0]);
            assertEquals(4500, t.tariffs[2][1]);
        }

        host.click("btnWriteToTaximeter");
        host.click("positive");
        // The progress text is checked at once after confirming. The write then runs on, so the
        // result message is awaited for up to 90 s.
        assertTrue(host.screen().contains("message: Saving data..."));
        assertTrue(host.runUntil(() -> "Nya tariffer har laddats i taxametern.".equals(host.text("message")), 90000));
        synchronized (t) {
            // Amounts are stored in hundredths. The 4750 in tariff 1's column 1 is the same value
            // the tariff list later shows as 47.5 kr.
            assertArrayEquals(new int[] {1, 4750, 0, 0, 1650, 900}, t.tariffs[0]);
            assertArrayEquals(new int[] {1, 6700, 500, 60, 2250, 1200}, t.tariffs[2]);
            assertEquals(0, t.tariffs[3][0]); // not offered: disabled
            assertTrue(t.lists.get(6).isEmpty());
            assertTrue(t.lists.get(10).isEmpty());
        }
        host.click("positive");
        assertNull(host.topDialog());

        // the taximeter restarts with its new tariffs; the app reconnects and reads them again
        assertTrue(host.runUntil(() -> {
            try {
                return MPT5Device.GetTariffList().tariffList.Items[0].Enabled;
            } catch (Exception e) {
                return false;
            }
        }, 120000));
        host.click("buttonTariffList");
        host.run(500);
        assertEquals("47.5 kr", host.text("tvInitialCharge"));
        host.back();

        // a new start: nothing more is offered
        host.stop();
        // A brand new host starts the app again. No dialog may remain once its tariffs are loaded,
        // so the written set is not offered a second time.
        host = new AppHost();
        host.start();
        assertTrue(host.waitForTariffs());
        assertNull(host.topDialog());
    }

    @Test
    public void aSaveThatCannotStartIsReported() throws Exception {
        host.start();
        assertTrue(host.runUntil(() -> "Nya tariffer från server!".equals(title()), 60000));
        // Ending the library before confirming makes the save fail to start. The message must
        // begin with the error text, and the saving progress must never appear.
        MPT5.Exit();
        host.click("btnWriteToTaximeter");
        host.click("positive");
        assertTrue(host.text("message").startsWith("Fel: Tariffer sparades EJ i taxametern."));
        assertFalse(host.screen().contains("Saving data..."));
    }
}
