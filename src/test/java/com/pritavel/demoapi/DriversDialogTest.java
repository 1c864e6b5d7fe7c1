/*
 * Robolectric test that uses the driver dialog of the app running on AppHost. It checks the
 * toasts, the current-driver text and the DRIVER_NAME parameter kept by the host's taximeter for
 * invalid numbers, a login and a logout.
 */
package com.pritavel.demoapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritavel.mpt5lib.Parameters;
import com.pritavel.stubs.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DriversDialogTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Polls for up to 5 s until tv_current no longer reads "Okänt", then returns whatever it
	 * shows, including an error text.
	 */
	private String current() throws Exception {
		host.click("btn_get_current");
		host.runUntil(() -> !"Okänt".equals(host.text("tv_current")), 5000);
		return host.text("tv_current");
	}

	private String toastAfter(String button) throws Exception {
		// Resetting first stops a toast from an earlier click from ending the wait.
		ShadowToast.reset();
		host.click(button);
		host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Log in, read, log out; a wrong number, no driver and a logout of nobody give their reasons. */
	@Test
	public void logsDriverInAndOut() throws Exception {
		host.start();
		assertTrue(host.waitForTariffs());
		host.click("buttonRidic");

		// A number with a letter and a seven-digit number get the same refusal. Neither logs
		// anyone in, as the check after the loop shows.
		for (String wrong : new String[] {"12a", "1234567"}) {
			host.type("et_driver_name", wrong);
			assertEquals("Felaktigt förarnummer", toastAfter("btn_log_driver"));
		}
		assertEquals("Fel: NO_DRIVER_LOGGED_IN", current());
		assertEquals("FEl!, fel: NO_DRIVER_LOGGED_IN", toastAfter("btn_logout_driver"));

		host.type("et_driver_name", "1234");
		assertEquals("Förare inloggad!", toastAfter("btn_log_driver"));
		// The taximeter keeps the driver number as the bytes of the typed text, stored under the
		// DRIVER_NAME ordinal.
		assertArrayEquals("1234".getBytes(), host.taximeter.params.get(Parameters.Individual_t.DRIVER_NAME.ordinal()));
		assertEquals("1234", current());

		assertEquals("Loggar ut!", toastAfter("btn_logout_driver"));
		assertEquals("Fel: NO_DRIVER_LOGGED_IN", current());
	}
}
