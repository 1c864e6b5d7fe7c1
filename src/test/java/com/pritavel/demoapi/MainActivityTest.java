/*
 * Runs the main activity against a fake taximeter that is started before each test and stopped
 * after it. The tests check four things. The start dialog blocks until tariffs arrive, and the
 * main state label follows the fake's state code. Tariff loading still finishes with a zero serial
 * and change mark, and polling stops once the activity is destroyed. The tariff list steps over
 * disabled tariffs.
 */
package com.pritavel.demoapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.pritavel.mpt5lib.MPT5;
import com.pritavel.stubs.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    AppHost host = new AppHost();

    @Before
    public void startApp() throws Exception {
        host.start();
    }

    @After
    public void stopApp() {
        host.stop();
    }

    @Test
    public void startWaitsForTariffsThenStateFollowsTaximeter() throws Exception {
        // The start dialog is a standard alert, so its text sits in the platform's message view.
        TextView message = host.topDialog().findViewById(android.R.id.message);
        assertEquals("Hämtar tariffer... Anslut taxameter...", message.getText().toString());
        assertTrue(host.waitForTariffs());
        assertTrue(host.runUntil(() -> "FREE".equals(host.text("tvMainState")), 3000));

        synchronized (host.taximeter) {
            // Set under the fake's lock because the app reads it from another thread. As the
            // asserts below show, code 0x0b appears as KASA and 12350 hundredths as the fare
            // 123.5.
            host.taximeter.stateCode = 0x0b;
            host.taximeter.fareHundredths = 12350;
        }
        assertTrue(host.runUntil(() -> "KASA".equals(host.text("tvMainState")), 3000));
        host.click("buttonCurrentTaxiState");
        assertTrue(host.runUntil(() -> "KASA".equals(host.text("tvState")), 3000));
        assertEquals("123.5", host.text("tvFare"));
        assertEquals("Natt", host.text("tvCurrentTariffName"));
        host.back();

        host.taximeter.setOn(false);
        assertTrue(host.runUntil(() -> "OFF".equals(host.text("tvMainState")), 10000));
        // Switching the fake back on with state code 0x02 must bring the label from OFF to FREE.
        // The longer limit allows time for the app to reach the taximeter again.
        host.taximeter.setOn(true);
        synchronized (host.taximeter) {
            host.taximeter.stateCode = 0x02;
        }
        assertTrue(host.runUntil(() -> "FREE".equals(host.text("tvMainState")), 15000));
    }

    @Test
    public void tariffsLoadAlsoWhenSerialAndChangeMarkAreZero() throws Exception {
        Dialog start = host.topDialog();
        synchronized (host.taximeter) {
            // These are changed while the start dialog is still up. Loading must still finish,
            // which the test sees as the dialog closing within 30 s.
            host.taximeter.serialNumber = 0;
            host.taximeter.tariffChangeMark = new byte[10];
        }
        assertTrue(host.runUntil(() -> !start.isShowing(), 30000));
    }

    @Test
    public void startPollingEndsWithTheActivity() throws Exception {
        // With the fake off the app keeps polling. Once the activity is paused, stopped and
        // destroyed and MPT5.Exit has run, the main looper must hold no scheduled task, so the
        // next task time is zero.
        host.taximeter.setOn(false);
        host.run(500);
        host.controller.pause().stop().destroy();
        MPT5.Exit();
        host.run(1000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // nothing polls any more
    }

    @Test
    public void tariffListStepsThroughEnabledTariffsOnly() throws Exception {
        assertTrue(host.waitForTariffs());
        host.click("buttonTariffList");
        assertTrue(host.runUntil(() -> "2".equals(host.text("tvTariffNr")), 3000));
        assertEquals("55.0 kr", host.text("tvInitialCharge"));
        assertEquals("19.5 kr", host.text("tvPricePerKm"));
        // From 2 one step right reaches 3, and ten more end on 20. One step left from 20 lands on
        // 12, so tariffs 13 to 19 are skipped as disabled.
        host.click("btnRight");
        assertEquals("3", host.text("tvTariffNr"));
        for (int i = 0; i < 10; i++) {
            host.click("btnRight");
        }
        assertEquals("20", host.text("tvTariffNr"));
        host.click("btnLeft");
        assertEquals("12", host.text("tvTariffNr"));
    }
}
