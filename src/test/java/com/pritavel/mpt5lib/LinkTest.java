/*
 * Tests the Bluetooth link layer of the library in three ways. The first test checks that back
 * from the main activity finishes it, clears the MPT5 instance and ends both of its threads. The
 * second feeds raw bytes into the simulated socket to show that junk and a frame with a spoiled
 * last byte are skipped, while a valid frame still reaches the state listener. It also checks the
 * telegram ID counter. The third checks that an answer reaches a waiting module only when both the
 * telegram ID and the taximeter command match.
 */
package com.pritavel.mpt5lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.PopupMenu;

import com.pritavel.demoapi.R;
import com.pritavel.stubs.AppHost;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    AppHost host = new AppHost();

    @After
    public void stopApp() {
        host.stop();
    }

    @Test
    public void optionsMenuAndBackEndTheAppAndItsThreads() throws Exception {
        host.start();
        assertTrue(host.waitForTariffs());
        // The popup is used only to supply a Menu that the activity's options menu is inflated
        // into.
        PopupMenu popup = new PopupMenu(host.activity, host.activity.getWindow().getDecorView());
        host.activity.onCreateOptionsMenu(popup.getMenu());
        assertNotNull(popup.getMenu().findItem(R.id.action_settings));

        MPT5 mpt5 = MPT5.GetMPT5Instance();
        host.back();
        assertTrue(host.activity.isFinishing());
        assertNull(MPT5.GetMPT5Instance());
        // join waits up to 3 s for each thread. The isAlive checks then show that the threads
        // ended rather than that the wait timed out.
        mpt5.thr.join(3000);
        mpt5.ThreadBT.join(3000);
        assertFalse(mpt5.thr.isAlive());
        assertFalse(mpt5.ThreadBT.isAlive());
    }

    @Test
    public void garbageAndFrameWithBadCrcAreSkippedAndTelegramIdSkipsStartByte() throws Exception {
        host.start();
        assertTrue(host.waitForTariffs());
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        // The fake is silenced so that the states the listener records come from the bytes written
        // below.
        host.taximeter.setOn(false);
        host.run(100);

        List<ParameterOfDrive.TaxiState> seen = new ArrayList<>();
        MPT5DeviceBase.SetOnCurrentStateListener(state -> seen.add(state.State));
        // Payload of 2 + 133 bytes in which offset 12 holds the state code. Here 0x0a stands for
        // HIRED and 0x0b for KASA, as the asserts below show.
        byte[] hired = new byte[2 + 133];
        hired[0] = 1;
        hired[2 + 10] = 0x0a;
        byte[] broken = mpt5.Vytvor_paket_s_obalkou2_3SE((byte) 8, hired);
        // Raising the last byte spoils the frame's check value, so this HIRED frame must be
        // dropped.
        broken[broken.length - 1]++;
        byte[] kasa = hired.clone();
        kasa[2 + 10] = 0x0b;
        // Robolectric's shadow socket lets the test write bytes as if they had come from the
        // device.
        OutputStream toApp = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .getInputStreamFeeder();
        // The two stray bytes come before any frame and must be passed over while the reader looks
        // for a frame start.
        toApp.write(new byte[]{0x11, 0x22});
        toApp.write(broken);
        toApp.write(mpt5.Vytvor_paket_s_obalkou2_3SE((byte) 8, kasa));
        toApp.flush();
        assertTrue(host.runUntil(() -> seen.contains(ParameterOfDrive.TaxiState.KASA), 3000));
        assertFalse(seen.contains(ParameterOfDrive.TaxiState.HIRED));

        // Done under the ID lock. From 0xA5 the next IDs are 0xA6 and then 0xA8, so 0xA7 is
        // skipped, the same value that frame() uses as its first byte. From 255 the counter wraps
        // to 0.
        synchronized (mpt5.lockTelID) {
            mpt5.TelID = 0xA5;
            assertEquals((byte) 0xA6, mpt5.IncTelIDAndGet());
            assertEquals((byte) 0xA8, mpt5.IncTelIDAndGet());
            mpt5.TelID = 255;
            assertEquals(0, mpt5.IncTelIDAndGet());
        }
    }

    @Test
    public void answerIsMatchedByTelegramIdAndTaximeterCommand() {
        // Registers a module in the shared list that waits for a TAXAMETER_ANSWER with telegram ID
        // 5 and taximeter command 21. The finally block removes it again so that later tests do
        // not see it.
        ZakladKomunikace modul = new ZakladKomunikace();
        modul.t_CommandIDResponse = ZakladKomunikace.Cmd_IDs_t.TAXAMETER_ANSWER;
        modul.tel_id_odes = 5;
        modul.tax_cmd_response = 21;
        ZakladKomunikace.AktivniModuly.add(modul);
        try {
            // A frame with command 21 but ID 6, and then one with ID 5 but command 37, both leave
            // Prijato false. Only command 21 together with ID 5 sets it.
            ZakladKomunikace.ProvedZpracovaniDat(8, (byte) 6, 9, 4, frame(21, 6));
            assertFalse(modul.Prijato);
            ZakladKomunikace.ProvedZpracovaniDat(8, (byte) 5, 9, 4, frame(37, 5));
            assertFalse(modul.Prijato);
            ZakladKomunikace.ProvedZpracovaniDat(8, (byte) 5, 9, 4, frame(21, 5));
            assertTrue(modul.Prijato);
        } finally {
            ZakladKomunikace.AktivniModuly.remove(modul);
        }
    }

    /**
     * Builds a received frame as a Byte list. It holds the 0xA7 start byte, fixed header values,
     * the taximeter command and telegram ID at indices 4 and 5, and three zero bytes.
     */
    private static ArrayList<Byte> frame(int taxCmd, int telId) {
        Byte[] b = {(byte) 0xA7, 9, 6, 8, (byte) taxCmd, (byte) telId, 0, 0, 0};
        return new ArrayList<>(Arrays.asList(b));
    }
}
