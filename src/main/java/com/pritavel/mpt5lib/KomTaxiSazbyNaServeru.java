/*
 * Polls a web service for new taxi tariffs for this taximeter and passes any it gets to the MPT5
 * handler. MyRunnable reposts itself every 500 ms on MPT5.HlavniThread and calls
 * PosliPaketDoZarizeni while pocetPozadavku is positive and no communication problem is reported.
 * The overridden hooks share pozadavekUspesneZpracovan and TempResponse: one resets them, one
 * reads the serial number and queries "ZiskejNoveTaxiSazby", and one publishes the result. The
 * last response is kept so SaveTaxiTariffsFromServerToTaximeter can write it to the taximeter.
 */
package com.pritavel.mpt5lib;

import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KomTaxiSazbyNaServeru extends KomunikacniJednotka {
	MyRunnable myRunnable;
	long dtPosledniPozadavek;
	/**
	 * One hour between checks once a request has been handled.
	 */
	final long TimeoutKontrolaNaServeruMS = 3600000;
	/**
	 * Starts at 1, so the first tick requests at once. A handled request brings it back to 0.
	 */
	int pocetPozadavku = 1;
	MPT5 mpt5;

    ZakladKomunikace komModul = new ZakladKomunikace();
	JsonNactiNoveTaxiSazbyRequest NactiNoveSazbyRequest = new JsonNactiNoveTaxiSazbyRequest();
	JsonNactiNoveTaxiSazbyResponse TempResponse;
	JsonNactiNoveTaxiSazbyResponse LastResponse;

	public KomTaxiSazbyNaServeru(MPT5 m) {
		mpt5 = m;
		myRunnable = new MyRunnable(this);
	}

    public Runnable GetRunnable() {
        return myRunnable;
    }

	@Override
	protected void MetodaPrevUIvlakno() {
        pozadavekUspesneZpracovan = false;
		TempResponse = null;
	}

	boolean pozadavekUspesneZpracovan;

	@Override
	protected void MetodaNaPozadiVSamostatnemVlakne() {
		// If the parameter read fails, pozadavekUspesneZpracovan stays false, pocetPozadavku is
		// not decremented, and later ticks try again.
		byte[] ret = komModul.s8_SendRequestSystemTaximeterPARAM_VALUE_GET_REQsKontrolou(20);
		if(ret == null)
			return;
		// Serial number: 4 bytes read from 3 past the taximeter data position.
		int nacteneVC = Utils.getMSBLSB(ret, komModul.GetPozDataTaximeterPacket() + 3, 4);
		NactiNoveSazbyRequest.NastavHodnoty(nacteneVC, ServiceRequest.TAX_MPT_5_SE);

		JSONObject jsonObject = null;
		try {
			jsonObject = ExecutePOSTQuerry("ZiskejNoveTaxiSazby", NactiNoveSazbyRequest, 30000);
		}
		catch (IOException | JSONException e) { }
		TempResponse = new JsonNactiNoveTaxiSazbyResponse(jsonObject);
		pozadavekUspesneZpracovan = true;
	}

	@Override
	protected void MetodaUkonceniUIVlakno() {
		// Once destroyed, OnDestroy has cleared the fields, so nothing is touched.
		if(destroy) return;

		if (pozadavekUspesneZpracovan) {
			LastResponse = TempResponse;
			// LastResponse is replaced even when no tariffs are available. The message is sent
			// only when the server reports some.
			if (LastResponse.JsouKDispozici) {
				SendMessage(TempResponse.TaxiSazby);
			}
			// The hour counts from when the request finished, not from when it started.
			dtPosledniPozadavek = SystemClock.elapsedRealtime();
			pocetPozadavku--;
		}
	}

	private void SendMessage(TariffListItem[] sazby) {
        Message msg = new Message();
        msg.what = mpt5.MSG_NOVE_TAXI_SAZ;
        msg.obj = sazby;
		mpt5.handler.sendMessage(msg);  // Send message
    }

	/**
	 * Uses whatever LastResponse holds; until the first handled request it is null.
	 */
	public void SaveTaxiTariffsFromServerToTaximeter(MPT5.ITaxiTariffsListener taxiTariffsListener) {
		KomTaxiSazbyUloz komTaxiSazbyUloz = new KomTaxiSazbyUloz(taxiTariffsListener, LastResponse);
        komTaxiSazbyUloz.PosliPaketDoZarizeni();
    }

    @Override
    protected void OnDestroy() {
        myRunnable = null;
        komModul = null;
        NactiNoveSazbyRequest = null;
        TempResponse = null;
		LastResponse = null;
		mpt5 = null;
    }

    class MyRunnable implements Runnable {
		KomTaxiSazbyNaServeru kj;

		public MyRunnable(KomTaxiSazbyNaServeru kj) {
			this.kj = kj;
			// Starts the hour timer at creation, although pocetPozadavku = 1 already triggers the
			// first request.
			dtPosledniPozadavek = SystemClock.elapsedRealtime();
		}

		@Override
		public void run() {
			// Returns without reposting, which ends the polling loop.
			if(kj.destroy)  { kj = null; return; }

			// Example: handled at elapsedRealtime 10,000 ms, the next request is armed once the
			// clock passes 3,610,000 ms.
			if (pocetPozadavku == 0 && (dtPosledniPozadavek + TimeoutKontrolaNaServeruMS) < SystemClock.elapsedRealtime()) {
				pocetPozadavku++;
				dtPosledniPozadavek = SystemClock.elapsedRealtime();
			}

			if (pocetPozadavku > 0) {
				MPT5 mpt5 = MPT5.GetMPT5Instance();
				if (mpt5 != null) {
					if (mpt5.GetCommunicationProblemState() == null) {
						kj.PosliPaketDoZarizeni();
					}
				}
			}
			MPT5.HlavniThread.postDelayed(this, 500);
		}
	}

	class JsonNactiNoveTaxiSazbyRequest extends ServiceRequest {
		int VC;
		int TypTax;

		public void NastavHodnoty(int vc, int typTax) {
			VC = vc;
			TypTax = typTax;
		}

		@Override
		protected void WriteValues() {
			WriteValue("dalsidata", "nbmnhsadjhasjkdhoieuowruoieurkljdsad");
			WriteValue("typtaxametru", TypTax);
			WriteValue("vyrcislotaxametru", VC);
		}
	}

	class JsonNactiNoveTaxiSazbyResponse extends ServiceResponse {
		boolean JsouKDispozici;
		JSONArray JsonTaxiSazby;
		TariffListItem[] TaxiSazby;
		int CisloServisu;
		int Opravneni;

		public JsonNactiNoveTaxiSazbyResponse(JSONObject sourceJson) {
			super(sourceJson);
		}

		@Override
		protected void LoadEntityDataCore(JSONObjectAdapter sourceJson) throws JSONException {
			// When this is false the remaining fields keep their defaults. JsouNoveSazbyKDispozici
			// also requires IsSuccess().
			JsouKDispozici = sourceJson.getBoolean("jsou_k_dispozici");
			if (!JsouKDispozici) return;

			// The raw array is kept next to the parsed items.
			JsonTaxiSazby = sourceJson.getSourceObject().getJSONArray("taxi_sazby");
			JSONObjectAdapter[] taxiSazbyJSON = sourceJson.getJSONArray("taxi_sazby");
			TaxiSazby = new TariffListItem[taxiSazbyJSON.length];
			for (int i = 0; i < TaxiSazby.length; i++) {
				JSONObjectAdapter json = taxiSazbyJSON[i];
				TariffListItem tsNova = new TariffListItem();
				// Only the low 8 bits of tariff_id are kept (257 gives 1). Meters also become
				// kilometres (1500 gives 1.5), the initial time fills both time fields, and every
				// item is enabled.
				tsNova.TariffID = (byte) (json.getInt("tariff_id") & 0xFF);
				tsNova.InitialCharge = json.getDouble("initial_charge");
				tsNova.InitialDistance_Km = json.getInt("initial_distance_m") / 1000.0;
				tsNova.InitialDistance_m = json.getInt("initial_distance_m");
				tsNova.InitialTime_s = json.getInt("initial_time_s");
				tsNova.InitialTimeDupl_s = json.getInt("initial_time_s");
				tsNova.PricePerDistance = json.getDouble("price_per_distance");
				tsNova.PricePerTime = json.getDouble("price_per_time");
				tsNova.Enabled = true;
				TaxiSazby[i] = tsNova;
			}

			CisloServisu = sourceJson.getInt("cislo_servisu");
			Opravneni = sourceJson.getInt("opravneni");
		}

		public boolean JsouNoveSazbyKDispozici() {
			return IsSuccess() && JsouKDispozici;
		}

		public int ZiskejCisloServisu() {
			return CisloServisu;
		}

		public int ZiskejOpravneni() {
			return Opravneni;
		}
	}
}
