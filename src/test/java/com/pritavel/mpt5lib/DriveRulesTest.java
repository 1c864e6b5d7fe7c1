/*
 * Calls the library's journey classes directly while the app keeps the fake taximeter connected,
 * and walks one journey through its states. Values out of range are refused before anything is
 * sent. In FREE, in HIRED at a fixed price and in KASA, the fake refuses actions that its state
 * does not allow, and each refusal comes back as the matching error enum. With the taximeter off,
 * a state change reports TAX_IN_OFF.
 */
package com.pritavel.mpt5lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritavel.mpt5lib.NationalSpecific.PrintSetTypes;
import com.pritavel.stubs.AppHost;
import com.pritavel.stubs.FakeTaximeter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under driving a journey: refusals by state, value checks, device codes mapped to the enums. */
@RunWith(RobolectricTestRunner.class)
public class DriveRulesTest {
    AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void refusalsChecksAndErrorCodes() throws Exception {
        host.start();
        assertTrue(host.waitForTariffs());
        assertTrue(host.runUntil(() -> "FREE".equals(host.text("tvMainState")), 10000));
        FakeTaximeter t = host.taximeter;
        // These objects are created only after the app shows FREE. The calls below therefore run
        // against a connected taximeter in that state.
        ParameterOfDrive drive = new ParameterOfDrive();
        FixedPriceJourney fixed = new FixedPriceJourney();
        PrintSets print = new PrintSets();
        PrintSetTypes.PrintSetIDs_t receipt = PrintSetTypes.PrintSetIDs_t.LAST_RECEIPT_PRINTSET;

        // checked before sending
        assertEquals(ParameterOfDrive.ErrorIDs_t.INVALID_VALUE, drive.SetChangeState(ParameterOfDrive.TaxiState.OFF).ErrorID);
        // A percentage above 100, a negative supplement and a fractional tariff number are all
        // refused with INVALID_VALUE, as is a request to change to OFF. A fixed price of 0 gives
        // INVALID_PRICE.
        assertEquals(ParameterOfDrive.ErrorIDs_t.INVALID_VALUE, drive.SetParameter(ParameterOfDrive.ParameterType.DISCOUNT_PERCENT, 101, "").ErrorID);
        assertEquals(ParameterOfDrive.ErrorIDs_t.INVALID_VALUE, drive.SetParameter(ParameterOfDrive.ParameterType.SUPPLEMENT, -0.5, "").ErrorID);
        assertEquals(ParameterOfDrive.ErrorIDs_t.INVALID_VALUE, drive.SetParameter(ParameterOfDrive.ParameterType.TARIFF, 2.5, "").ErrorID);
        assertEquals(FixedPriceJourney.ErrorIDs_t.INVALID_PRICE, fixed.StartFixedPriceJourney(0, "Resa").ErrorID);

        // FREE: the device refuses KASA and a disabled tariff (1); prints a record by its ID
        assertEquals(ParameterOfDrive.ErrorIDs_t.BLOCKED_BY_TAXIMETER_STATE, drive.SetChangeState(ParameterOfDrive.TaxiState.KASA).ErrorID);
        // Tariff 1 is disabled on the fake. The drive parameter reports this as INVALID_VALUE,
        // while a tariff journey reports TARIFF_NOT_ENABLED.
        assertEquals(ParameterOfDrive.ErrorIDs_t.INVALID_VALUE, drive.SetParameter(ParameterOfDrive.ParameterType.TARIFF, 1, "").ErrorID);
        assertEquals(TariffJourney.ErrorIDs_t.TARIFF_NOT_ENABLED, new TariffJourney().StartTariffJourney((byte) 1).ErrorID);
        // Printing with record ID 17 makes the fake log receipt 17 as its latest printed line.
        assertEquals(PrintSets.ErrorIDs_t.OK, print.Print(receipt, 17).ErrorID);
        assertEquals("receipt 17", t.printed.get(t.printed.size() - 1));

        // HIRED at a fixed price: no tariff, no print, no second journey
        assertEquals(FixedPriceJourney.ErrorIDs_t.OK, fixed.StartFixedPriceJourney(99.5, "Resa").ErrorID);
        // The fixed-price journey has put the taximeter in HIRED. A tariff change, a receipt print
        // and a second fixed-price journey are now refused, while a 10 percent discount is still
        // accepted.
        assertEquals(ParameterOfDrive.ErrorIDs_t.BLOCKED_BY_TAXIMETER_STATE, drive.SetParameter(ParameterOfDrive.ParameterType.TARIFF, 2, "").ErrorID);
        assertEquals(PrintSets.ErrorIDs_t.BLOCKED_BY_TAXIMETER_STATE, print.Print(receipt).ErrorID);
        assertEquals(FixedPriceJourney.ErrorIDs_t.BLOCKED_BY_TAXIMETER_STATE, fixed.StartFixedPriceJourney(10, "").ErrorID);
        assertEquals(ParameterOfDrive.ErrorIDs_t.OK, drive.SetParameter(ParameterOfDrive.ParameterType.DISCOUNT_PERCENT, 10, "").ErrorID);

        // KASA: HIRED again is refused
        assertEquals(ParameterOfDrive.ErrorIDs_t.OK, drive.SetChangeState(ParameterOfDrive.TaxiState.KASA).ErrorID);
        // KASA is allowed from HIRED, but going back from KASA to HIRED is refused.
        assertEquals(ParameterOfDrive.ErrorIDs_t.BLOCKED_BY_TAXIMETER_STATE, drive.SetChangeState(ParameterOfDrive.TaxiState.HIRED).ErrorID);

        // taximeter silent: TAX_IN_OFF
        t.setOn(false);
        assertTrue(host.runUntil(() -> "OFF".equals(host.text("tvMainState")), 10000));
        // Once the app sees the taximeter as off, the state change fails with TAX_IN_OFF rather
        // than a device refusal.
        assertEquals(ParameterOfDrive.ErrorIDs_t.TAX_IN_OFF, drive.SetChangeState(ParameterOfDrive.TaxiState.FREE).ErrorID);
    }
}
