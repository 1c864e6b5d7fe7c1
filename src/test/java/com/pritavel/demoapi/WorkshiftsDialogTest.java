/*
 * Checks the workshifts dialog, which loads the next stored workshift from the fake taximeter each
 * time it is opened. The helpers flatten the dialog's table into cells joined by '|'. show() waits
 * until the table differs from the one last seen, so successive openings give workshifts 101, 102
 * and 103, and then the reason that there is no further one.
 */
package com.pritavel.demoapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritavel.stubs.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkshiftsDialogTest {
    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    /** The shown table's cells, trimmed, each followed by '|'. */
    private static String cells(View v) {
        // A text view is a leaf cell. Any other view group is walked depth first, and a view that
        // is neither gives an empty string.
        if (v instanceof TextView)
            return ((TextView) v).getText().toString().trim() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            sb.append(cells(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private String table() {
        // Returns empty while no dialog is shown, which keeps show() waiting.
        return host.topDialog() == null ? "" : cells(host.topDialog().findViewById(R.id.workshifts_table));
    }

    /**
     * The table returned by the previous show(). It starts empty, so the first non-empty table
     * counts as new.
     */
    private String last = "";

    /** Clicks the button, waits for a new table other than "Laddar...", gives the title and the table and goes back. */
    private String show() throws Exception {
        host.click("buttonWorkShifts");
        // While loading, the table reads Laddar... first. Waiting for a table that differs from
        // last keeps this call from returning the previous workshift again.
        assertTrue(host.runUntil(() -> !table().isEmpty() && !table().startsWith("Laddar") && !table().equals(last), 20000));
        last = table();
        String shown = shadowOf(host.topDialog()).getTitle() + "|" + last;
        host.back();
        return shown;
    }

    private String tariff(int id) {
        int[] t = host.taximeter.tariffs[id - 1];
        // Builds a tariff's expected cells as the dialog shows them. The id is one-based, and
        // columns 1, 4 and 5 are divided by 100.0, so a stored 4750 reads 47.5.
        return id + "|" + t[1] / 100.0 + "|" + t[4] / 100.0 + "|" + t[5] / 100.0 + "|";
    }

    @Test
    public void showsTheStoredWorkshiftsOneByOneThenTheReason() throws Exception {
        host.start();
        assertTrue(host.waitForTariffs());
        String first = show();
        assertTrue(first, first.startsWith("Next workshift loaded|Körpass nummer:|101|"));
        assertTrue(first, first.contains("Reg. Nr..:|ABC 123|FÖretags ID:||Namn:|Taxi Norr AB|"));
        assertTrue(first, first.contains("Förarnummer:|1234|Taxameter serienummer:|" + host.taximeter.serialNumber + "|"));
        assertTrue(first, first.contains("Kontant|390.2 SEK|Moms 6%|22.08 SEK|"));
        assertTrue(first, first.contains("Price[SEK/min]|" + tariff(2) + tariff(3) + "Payment type:|CARD|"));
        assertTrue(first, first.contains("Is storno?:|Yes|"));
        assertTrue(show().startsWith("Next workshift loaded|Körpass nummer:|102|"));
        assertTrue(show().startsWith("Next workshift loaded|Körpass nummer:|103|"));
        // After 103 there is no workshift left. The title changes, and the table holds only the
        // reason text in one cell followed by an empty one.
        assertEquals("Nästa körpass|Körpasset laddades EJ\nReason: NO_SUCH_WORKSHIFT||", show());
    }
}
