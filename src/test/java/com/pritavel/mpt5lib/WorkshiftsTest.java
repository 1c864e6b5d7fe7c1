package com.pritavel.mpt5lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritavel.mpt5lib.NationalSpecific.FP5Device;
import com.pritavel.mpt5lib.Workshifts.ErrorIDs_t;
import com.pritavel.stubs.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkshiftsTest {
    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    private static String tariffs(Workshifts.JourneyItem j) {
        StringBuilder sb = new StringBuilder();
        for (Workshifts.JourneyItem.TariffInformationItem t : j.TariffInformation)
            sb.append(t.TariffID).append(' ').append(t.InitialCharge_SEK).append(' ').append(t.PricePerDistance_SEK)
                    .append(' ').append(t.PricePerTime_SEK).append('|');
        return sb.toString();
    }

    @Test
    public void rangeWorkshiftAndJourneyPartsTariffHistoryAndMissingWorkshifts() throws Exception {
        host.start();
        assertTrue(host.waitForTariffs());
        Workshifts.Result range = FP5Device.GetWorkshift(0);
        assertEquals(ErrorIDs_t.OK, range.ErrorID);
        assertTrue(range.MinIDMaxIDisValid);
        assertEquals(101, range.MinID);
        assertEquals(103, range.MaxID);

        // the second workshift: its head is read past the first one's payment and journey rows
        Workshifts.Result r = FP5Device.GetWorkshift(102);
        assertEquals(ErrorIDs_t.OK, r.ErrorID);
        Workshifts.Workshift w = r.WorkshiftResult;
        assertEquals(102, w.WorkshiftNumber);
        assertEquals("XYZ 789", w.CarRegistrationNumber);
        assertEquals("113 51 Stockholm", w.CompanyIdentification.Address2);
        assertNull(w.CompanyIdentification.Address3);
        assertEquals("556677-8899", w.CompanyIdentification.ServiceOrganisationNumber);
        assertEquals(5678, w.DriverNumber);
        assertArrayEquals(new double[] {55.8, 48.0, 0.8, 7.0}, new double[] {w.TotalDistance_km, w.DistanceInHired_km, w.DistanceInStopped_km, w.DistanceForHire_km}, 1e-9);
        assertTrue(w.SealDestroyInfo.ServiceOperationIsRegistered);
        assertEquals(14, w.SealDestroyInfo.LastDestroyDate.Hour);
        assertEquals(811.0, w.FareRevenue_SEK, 1e-9);
        assertEquals(50.0, w.SupplementRevenue_SEK, 1e-9);
        assertEquals(5, w.endTotalizers.CountOfJourneys);
        assertEquals(104.9, w.endTotalizers.TotalDistance_km, 1e-9);
        assertEquals(1905.7, w.endTotalizers.FareRevenue_SEK, 1e-9);
        assertEquals(2, w.SummariesPayments.length);
        Workshifts.Payment invoice = w.SummariesPayments[1];
        assertEquals("Faktura 366.0 Moms 25% 10.0", invoice.SummaryCaption + " " + invoice.TotalPayment_SEK + " "
                + invoice.MOMSinSummary[1].Caption + " " + invoice.MOMSinSummary[1].MOMS_Result_SEK);
        assertEquals(2, w.JourneysCount);
        Workshifts.JourneyItem j = w.JourneyItems[0];
        assertEquals(4, j.JourneyNumber);
        assertFalse(j.IsStorno);
        assertEquals(4711, j.CustomerNumber);
        assertEquals(Workshifts.PaymentTypeIDs.INVOICE, j.paymentType);
        assertEquals(8.0, j.Distance_km, 1e-9);
        assertArrayEquals(new double[] {316.0, 50.0}, new double[] {j.Fare_SEK, j.Extras_SEK}, 1e-9);
        assertEquals("Resa 6% 316.0 17.88", j.Momsinformation[0].Caption + " " + j.Momsinformation[0].Price_SEK + " " + j.Momsinformation[0].MOMS_Result_SEK);
        assertEquals("5 49.0 16.5 9.0|", tariffs(j));
        assertEquals(-1, w.JourneyItems[1].CustomerNumber);

        // tariff history bits over three bytes: 8 (byte 0 mask 0x01), 12 (byte 1 0x10), 20 (byte 2 0x10)
        Workshifts.JourneyItem three = FP5Device.GetWorkshift(103).WorkshiftResult.JourneyItems[0];
        assertEquals("8 39.0 13.9 7.9|12 60.0 18.0 9.5|20 45.0 13.0 7.0|", tariffs(three));

        assertEquals(ErrorIDs_t.NO_SUCH_WORKSHIFT, FP5Device.GetWorkshift(104).ErrorID);
        assertEquals(ErrorIDs_t.NO_SUCH_WORKSHIFT, FP5Device.GetWorkshift(50).ErrorID);
        synchronized (host.taximeter) {
            host.taximeter.lists.get(10).clear();
        }
        range = FP5Device.GetWorkshift(0);
        assertFalse(range.MinIDMaxIDisValid);
        assertEquals(ErrorIDs_t.NO_SUCH_WORKSHIFT, range.ErrorID);
        assertEquals(ErrorIDs_t.NO_SUCH_WORKSHIFT, FP5Device.GetWorkshift(101).ErrorID);
    }
}
