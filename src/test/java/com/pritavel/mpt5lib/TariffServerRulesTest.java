package com.pritavel.mpt5lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritavel.stubs.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the new tariffs from the server: request JSON, response parsing, a failed authorization, a failed server acknowledgement. */
@RunWith(RobolectricTestRunner.class)
public class TariffServerRulesTest {
    AppHost host = new AppHost();

    @After
    public void stop() {
        host.stop();
    }

    static final String OFFER = "{jsou_k_dispozici:true, cislo_servisu:417, opravneni:2, taxi_sazby:[{tariff_id:300,"
            + " initial_charge:45.5, initial_distance_m:1500, initial_time_s:60, price_per_distance:15, price_per_time:8.25}]}";

    private KomTaxiSazbyNaServeru.JsonNactiNoveTaxiSazbyResponse response(String json) throws Exception {
        return new KomTaxiSazbyNaServeru(null).new JsonNactiNoveTaxiSazbyResponse(json == null ? null : new JSONObject(json));
    }

    @Test
    public void requestAndResponse() throws Exception {
        KomTaxiSazbyNaServeru kj = new KomTaxiSazbyNaServeru(null);
        kj.NactiNoveSazbyRequest.NastavHodnoty(250123, 6);
        JSONObject q = new JSONObject(kj.NactiNoveSazbyRequest.ToStringEntity());
        assertEquals(250123, q.getInt("vyrcislotaxametru"));
        assertEquals(6, q.getInt("typtaxametru"));

        KomTaxiSazbyNaServeru.JsonNactiNoveTaxiSazbyResponse r = response(OFFER);
        assertTrue(r.JsouNoveSazbyKDispozici());
        TariffListItem t = r.TaxiSazby[0];
        assertEquals(44, t.TariffID); // 300, low 8 bits
        assertEquals(45.5, t.InitialCharge, 0);
        assertEquals(1.5, t.InitialDistance_Km, 0);
        assertEquals(1500, t.InitialDistance_m);
        assertEquals(8.25, t.PricePerTime, 0);
        assertFalse(response("{jsou_k_dispozici:false}").JsouNoveSazbyKDispozici());
        assertFalse(response(null).IsSuccess());
    }

    private int save(KomTaxiSazbyNaServeru.JsonNactiNoveTaxiSazbyResponse data) throws Exception {
        Integer[] code = new Integer[1];
        new KomTaxiSazbyUloz(new MPT5.ITaxiTariffsListener() {
            public void OnResultSaveTaxiTariffsFromServerToTaximeter(boolean ok, int errorCode, String text) {
                code[0] = errorCode;
            }

            public void OnNewTaxiTariffs(TariffListItem[] tariffs) {
            }
        }, data).PosliPaketDoZarizeni();
        assertTrue(host.runUntil(() -> code[0] != null, 90000));
        return code[0];
    }

    @Test
    public void failedAuthorizationAndAcknowledgement() throws Exception {
        host.start();
        assertTrue(host.waitForTariffs());
        KomTaxiSazbyNaServeru.JsonNactiNoveTaxiSazbyResponse data = response(OFFER.replace("300", "5").replace("45.5", "10000000"));
        int[] before = host.taximeter.tariffs[4].clone();

        // the server cannot be reached: no password, no authorization, nothing written
        String server = System.getProperty("mpt5.tariffserver");
        System.setProperty("mpt5.tariffserver", "localhost:1");
        int code;
        try {
            code = save(data);
        } finally {
            System.setProperty("mpt5.tariffserver", server);
        }
        assertEquals(KomTaxiSazbyUloz.ErrorAUTHORIZATION, code);
        synchronized (host.taximeter) {
            assertArrayEquals(before, host.taximeter.tariffs[4]);
        }

        // authorized and written, but the server never offered these tariffs: it refuses the acknowledgement
        assertEquals(KomTaxiSazbyUloz.ErrorServerAckAfterTransferTariff, save(data));
        synchronized (host.taximeter) {
            assertArrayEquals(new int[] {1, 1000000000, 1500, 60, 1500, 825}, host.taximeter.tariffs[4]);
        }
    }
}
