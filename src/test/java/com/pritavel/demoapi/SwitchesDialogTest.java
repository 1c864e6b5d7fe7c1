/*
 * Reads the switches parameter straight from the fake taximeter as a 32-bit int, then checks that
 * the switches dialog shows each bit as PÅ or AV on its matching row. After the fake is switched
 * off, opening the dialog again must end with the error title.
 */
package com.pritavel.demoapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pritavel.mpt5lib.Parameters;
import com.pritavel.stubs.AppHost;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchesDialogTest {
    /** The dialog's rows in the bit order of the switches parameter (bit 0 first). */
    static final String[] ROWS = {"tvAbsoluteDiscountList", "tvRelativeDiscountList", "tvSupplementList",
            "tvFixedPriceList", "tvOwnAbsoluteDiscountInJourney", "tvOwnRelativeDiscountInJourney",
            "tvOwnSupplementInJourney", "tvOwnFixedPriceInJourney", "tvPrivate", "tvStorno",
            "tvAutomaticLampFunctionality", "tvGPS", "tvTextLocalizationFromGPS",
            "tvClearAPIreceiptPrintAreaOnJourney", "tvMultidriver"};

    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    private String title() {
        // Title of the top dialog, or null when no dialog is shown. The test waits on it for both
        // the success and the error case.
        return host.topDialog() == null ? null : String.valueOf(shadowOf(host.topDialog()).getTitle());
    }

    @Test
    public void showsEachSwitchAsTheTaximeterHoldsItAndFailsWhenOff() throws Exception {
        host.start();
        assertTrue(host.waitForTariffs());
        int bits;
        synchronized (host.taximeter) {
            // ByteBuffer reads big-endian by default, so bit 0 is the lowest bit of the fourth
            // stored byte.
            bits = ByteBuffer.wrap(host.taximeter.params.get(Parameters.Individual_t.SWITCHES.ordinal())).getInt();
        }
        host.click("buttonSwitches");
        assertTrue(host.runUntil(() -> "Inställningar hämtade".equals(title()), 5000));
        // Row i shows bit i. For example, bits 0b101 make the first and third rows read PÅ and the
        // second AV. The row id serves as the assertion message, so a failure names its row.
        for (int i = 0; i < ROWS.length; i++)
            assertEquals(ROWS[i], (bits >> i & 1) != 0 ? "PÅ" : "AV", host.text(ROWS[i]));

        host.back();
        host.taximeter.setOn(false);
        host.click("buttonSwitches");
        assertTrue(host.runUntil(() -> "Inställningar - Fel".equals(title()), 8000));
    }
}
