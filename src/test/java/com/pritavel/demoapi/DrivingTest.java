/*
 * Robolectric tests that click through the drive-parameters dialog, the tariff-journey dialog and
 * the wake-up button. Each test then checks the toasts, text views, dialogs and the state recorded
 * by the fake taximeter. Each test starts the host, waits for the tariffs and for the main screen
 * to show FREE, and stops the host afterwards.
 */
package com.pritavel.demoapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.pritavel.stubs.AppHost;
import com.pritavel.stubs.FakeTaximeter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** DriveDialog, StartTariffJourneyDialog and buttonWakeUp, as a user uses them. */
@RunWith(RobolectricTestRunner.class)
public class DrivingTest {
    AppHost host = new AppHost();
    FakeTaximeter t;

    @Before
    public void start() throws Exception {
        host.start();
        assertTrue(host.waitForTariffs());
        assertTrue(host.runUntil(() -> "FREE".equals(host.text("tvMainState")), 10000));
        t = host.taximeter;
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * switchTo only clicks btnSwitchState once and waits, so callers pass states in the order the
     * button steps through them: HIRED, KASA, FREE, HIRED here. Both the dialog and the main
     * screen must then show that state.
     */
    private void switchTo(String state) throws Exception {
        host.click("btnSwitchState");
        assertTrue(host.runUntil(() -> state.equals(host.text("tvState")), 5000));
        assertEquals("OK", host.text("tvResultSwitchState"));
        assertEquals(state, host.text("tvMainState"));
    }

    private void click(String name, String toast) throws Exception {
        host.click(name);
        // The latest toast is read right after the click with no polling, so these buttons must
        // show their toast before click returns.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void driveDialog() throws Exception {
        host.click("buttonParametersOfDrive");
        assertTrue(host.runUntil(() -> "FREE".equals(host.text("tvState")), 5000));
        click("btnPrintReceipt", "Skriver ut!");
        assertEquals("last receipt", t.printed.get(0));

        switchTo("HIRED");
        assertEquals(View.INVISIBLE, host.find("btnPrintReceipt").getVisibility());
        host.type("etTariffNum", "2");
        host.type("etTariffName", "Natt");
        click("btnTariffSet", "Tariff vald.");
        host.type("etSupplement", "20.5");
        click("btnSupplementSet", "Tillägg valt.");
        host.type("etDiscountPercent", "15");
        click("btnDiscountPercentSet", "Avdrag valt.");
        // Synchronizing on t gives these reads a happens-before edge with any writer of the fields
        // that also holds t's monitor.
        synchronized (t) {
            assertEquals("Natt", t.currentTariffName);
            // 20.5 typed as a supplement arrives as 2050 hundredths, since amounts are rounded
            // after multiplying by 100.
            assertEquals(2050, t.supplementHundredths);
            assertEquals(15, t.discountPercentInPercent);
        }

        switchTo("KASA");
        host.click("radioButton_PaymentTypeInKasa_Invoice");
        host.type("etCustomerNumberForInvoice", "1234");
        click("btnPaymentTypeSet", "Betalsätt valt.");
        host.click("btnPaymentTypeGet");
        assertEquals("INVOICE, Kundnr.: 1234", host.text("tvPaymentTypeGet"));
        switchTo("FREE");

        // A fixed price set while FREE should take effect on the next switch to HIRED: state code
        // 0x14 and a fare of 150 × 100 = 15000 hundredths named Resa.
        host.click("fixedPriceEnable");
        host.type("etFixedPriceNum", "150");
        host.type("etFixedPriceName", "Resa");
        switchTo("HIRED");
        synchronized (t) {
            assertEquals(0x14, t.stateCode);
            assertEquals(15000, t.fareHundredths);
            assertEquals("Resa", t.fareName);
        }
    }

    @Test
    public void startTariffJourney() throws Exception {
        host.click("buttonStartTariffJourney");
        // The dialog opens on tariff 2, and one btnRight click moves it to 3.
        assertTrue(host.runUntil(() -> "2".equals(host.text("tvTariffNr")), 5000));
        host.click("btnRight");
        assertEquals("3", host.text("tvTariffNr"));
        click("btnStartTariffJourneyInDialog", "STARTAT!");
        synchronized (t) {
            assertEquals(0x0a, t.stateCode);
            assertEquals(3, t.currentTariff);
        }
        // Once the first start has put the taximeter in state 0x0a, a second start is refused with
        // BLOCKED_BY_TAXIMETER_STATE.
        click("btnStartTariffJourneyInDialog", "Fel: BLOCKED_BY_TAXIMETER_STATE");
    }

    @Test
    public void wakeUp() throws Exception {
        host.click("buttonWakeUp");
        assertTrue(host.runUntil(() -> "Taxameter aktiv!".equals(title()), 5000));
        host.click("positive");
        // The main screen must show OFF before the second wake-up, which is then expected to end
        // in the "Fel!" dialog.
        t.setOn(false);
        assertTrue(host.runUntil(() -> "OFF".equals(host.text("tvMainState")), 10000));
        host.click("buttonWakeUp");
        assertTrue(host.runUntil(() -> "Fel!".equals(title()), 8000));
    }

    private String title() {
        // Returns null when no dialog is showing, so the polls keep waiting instead of throwing.
        return host.topDialog() == null ? null : String.valueOf(shadowOf(host.topDialog()).getTitle());
    }
}
