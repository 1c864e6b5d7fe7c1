/*
 * Exercises two printing dialogs against the fake taximeter's print memory. The receipt
 * advertising dialog stores the typed lines in the commercial area as text rows with the chosen
 * alignment and font, and then stores a bitmap strip. The external print dialog prints the typed
 * lines either alone or between a head and a heel. It refuses an empty text and a text too large
 * for its print memory.
 */
package com.pritavel.demoapi;

import static org.junit.Assert.*;

import com.pritavel.stubs.AppHost;
import com.pritavel.stubs.PrintMemoryArea;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiptAndExternalPrintTest {
    AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void receiptAdvertisingWritesTextRowsAndBitmapStrip() throws Exception {
        host.start();
        assertTrue(host.waitForTariffs());
        host.click("buttonReceiptAdvertising");
        host.type("etPrintText", "Välkommen\nTaxi 24");
        host.click("radioButton_Right");
        host.click("radioButton_Arial33bold");
        host.click("btn_save_text");
        assertTrue(host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        // Each typed line becomes its own row. With right alignment and the bold font chosen, both
        // rows are expected to carry the values 2, 2 and 340.
        List<PrintMemoryArea.Row> rows = host.taximeter.printMemory.textRows(PrintMemoryArea.COMMERCIAL_AREA);
        assertEquals(List.of(new PrintMemoryArea.Row(2, 2, 340, "Välkommen"), new PrintMemoryArea.Row(2, 2, 340, "Taxi 24")), rows);

        // Resetting the toast makes the wait below see only the bitmap save's result, not the
        // earlier OK.
        ShadowToast.reset();
        host.click("btn_save_bmp");
        assertTrue(host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        // The saved bitmap strip takes 50 bitmap lines in the commercial area.
        assertEquals(50, host.taximeter.printMemory.bitmapLines(PrintMemoryArea.COMMERCIAL_AREA));
    }

    /** External print, then the refusals: no text, a text the external print memory cannot hold. */
    @Test
    public void externalPrintTaskPrintsTheLinesWithoutAndWithHeadAndHeel() throws Exception {
        host.start();
        assertTrue(host.waitForTariffs());
        host.click("buttonExternalPrintTask");
        host.type("etPrintText", "Taxi 24\nTack");
        host.click("btn_print");
        assertEquals("Utskrift OK", ShadowToast.getTextOfLatestToast());
        host.click("btn_print_head_heel");
        assertEquals("Utskrift OK", ShadowToast.getTextOfLatestToast());
        // The plain print gives one ext line per typed row. The second print adds the head before
        // and the heel after, so there are six lines in all.
        assertEquals(List.of("ext: Taxi 24", "ext: Tack", "ext head", "ext: Taxi 24", "ext: Tack", "ext heel"), printedExt());

        host.type("etPrintText", "");
        host.click("btn_print");
        assertEquals("Skriv en text först", ShadowToast.getTextOfLatestToast());
        host.type("etPrintText", ("x".repeat(100) + "\n").repeat(20)); // 20 rows of 109 bytes > 2048
        host.click("btn_print");
        assertEquals("Skrivfel", ShadowToast.getTextOfLatestToast());
        // Neither refusal prints anything, so the count stays at the six lines from before.
        assertEquals(6, printedExt().size());
    }

    /**
     * Keeps only the fake's printed lines that start with ext. The copy is taken while holding the
     * list's own lock.
     */
    private List<String> printedExt() {
        synchronized (host.taximeter.printed) {
            return host.taximeter.printed.stream().filter(l -> l.startsWith("ext")).toList();
        }
    }
}
