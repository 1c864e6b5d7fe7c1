/*
 * Runs a two-stage authorization of the device against a web service reached through a
 * KomunikacniJednotka. ProvedAutorizaci wakes the device and reads a password-request packet, then
 * ZpracujPaketGetPasswordReq sends a value from it to "ZiskejHesloAutorizaceTiskarny" and stores
 * the answer in the shared Heslo field. That password goes into the key request, and the device
 * must confirm it with the full level. AutorizujTaxametrDoServisu then reads a time packet from
 * the taximeter, derives three codes from it, asks "ZiskejAutorizacniKodTaxametru" for a code, and
 * sends that code back. The nested classes build the JSON requests and parse the replies.
 */
package com.pritavel.mpt5lib;

import android.util.Base64;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class KomAutorizace {

    final int TAX_AUTOR_PLNA = 2;
    /**
     * Permission value, sent as "opravneni" in the taximeter-code request.
     */
    int Opravneni;
    /**
     * Result byte that device and taximeter replies carry when a step succeeded.
     */
    final byte VYSLEDEK_OK = 0;
	/**
	 * Level byte sent as the first byte of the key request, which the device must echo back at
	 * PozData + 1.
	 */
	final byte AUTOR_TISK_PLNA = 2;

    /**
     * Service number, sent as "servis" in the taximeter-code request.
     */
    int CisloServisu;

	public KomAutorizace(int cisloServisu, int opravneni) {
		CisloServisu = cisloServisu;
		Opravneni = opravneni;
	}

    /**
     * Runs one authorization, then checks about every 500 ms for up to 10 rounds (about 5 s). It
     * sets ResultProblemAutor[0] to true and stops as soon as the MPT5 instance is gone or reports
     * a communication problem. The array element works as an out-parameter for the caller.
     */
    private void ProvedAutorizaciSPausou(boolean[] ResultProblemAutor, KomunikacniJednotka kj) {
		ProvedAutorizaci(kj);
		for (int Cyklus = 0; Cyklus < 10; Cyklus++) {
			MPT5 mpt5 = MPT5.GetMPT5Instance();
			if (mpt5 == null) { //aplikace je pravdepodobne v tej dobe zavrena
				ResultProblemAutor[0] = true;
				return;
			}
			if (mpt5.GetCommunicationProblemState() != null) {
				ResultProblemAutor[0] = true;
				return;
			}
			try {
				// An interrupt only cuts this pause short, and the loop goes on.
				Thread.sleep(500);
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Returns true only if every stage succeeds: password reply OK, password received from the
	 * server, key reply OK with the level echoed, and the taximeter authorized. Any null reply or
	 * failed check leaves the result false.
	 */
	public boolean ProvedAutorizaci(KomunikacniJednotka kj) {
		ZakladKomunikace komModul = new ZakladKomunikace();

        boolean AutorizaceOk = false;
        //tax prosim plne osvezit display
        byte[] Odpoved = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.SYSTEM_WAKEUP_REQ, ZakladKomunikace.Cmd_IDs_t.UNKNOW_COMMAND_ANSWER, new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff}, false);

        //nabiid paket o zjisteni hesla
        Odpoved = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.AUTHORIZE_GET_PASWORD_REQ, ZakladKomunikace.Cmd_IDs_t.AUTHORIZE_GET_PASWORD_ANSWER, null);

        if (Odpoved != null) {
            // Besides returning success, this call sets Heslo, which must happen before DataHeslo
            // is filled below.
            boolean ServerUspech = ZpracujPaketGetPasswordReq(Odpoved, komModul.PozData, kj);
            if (ServerUspech) {
                //nabiid paket/odpoved o zjisteni navratoveho paketu

                byte[] DataHeslo = new byte[5];
                DataHeslo[0] = AUTOR_TISK_PLNA;
                // Byte 0 holds the level, and bytes 1 to 4 get the password through
                // Utils.Zapis4BMSBLSB.
                Utils.Zapis4BMSBLSB(Heslo, DataHeslo, 1);

                Odpoved = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.AUTHORIZE_KEY_REQ, ZakladKomunikace.Cmd_IDs_t.AUTHORIZE_KEY_ANSWER, DataHeslo);
                if (Odpoved != null) {
					// The reply's data byte is the result code, and the next byte must match the
					// level that was requested.
					boolean AutorPaket_VysledekOK = (Odpoved[komModul.PozData] == VYSLEDEK_OK);
					if (AutorPaket_VysledekOK && Odpoved[komModul.PozData + 1] == AUTOR_TISK_PLNA) {
						if (AutorizujTaxametrDoServisu(komModul, kj)) {
							AutorizaceOk = true;
						}
					}
				}
			}
		}
		return AutorizaceOk;
	}

	/**
	 * Needs the result byte at PozData to be OK. The 32-bit value it forwards is read at the fixed
	 * offset 6, not relative to PozData, and is sent with the type TAX_MPT_5_SE and a cycle count
	 * of 13 under a 4500 ms timeout. If the query or the parsing throws, response stays null and
	 * the method returns false.
	 */
	private boolean ZpracujPaketGetPasswordReq(byte[] prijato, int PozData, KomunikacniJednotka kj) {
		if (prijato[PozData] == VYSLEDEK_OK) {

			JsonZiskejHesloAutorizaceTiskarnyRequest request = new JsonZiskejHesloAutorizaceTiskarnyRequest();
			request.NastavHodnoty(ServiceRequest.TAX_MPT_5_SE, Utils.Ziskej32bMSB_LSB(prijato, 6), 13);

			JsonZiskejHesloAutorizaceTiskarnyResponse response = null;
			try {
				JSONObject jsonObject = kj.ExecutePOSTQuerry("ZiskejHesloAutorizaceTiskarny", request, 4500);
				response = new JsonZiskejHesloAutorizaceTiskarnyResponse(jsonObject);
			}
			catch (IOException | JSONException e) { }

			if (response == null) {
				return false;
			} else {
				Heslo = response.Heslo;
				return true;
			}
		}
		return false;
	}
	/**
	 * Password from the server, written by ZpracujPaketGetPasswordReq and read when
	 * ProvedAutorizaci builds the key request.
	 */
	int Heslo;

	/**
	 * Sends a time request with six zero bytes and, from the reply, builds the codes the server
	 * needs. It returns true only when the server gives a code and the taximeter's reply carries
	 * OK at PozData + 2.
	 */
	private boolean AutorizujTaxametrDoServisu(ZakladKomunikace komModul, KomunikacniJednotka kj) {
		boolean PaketUspech;
		byte[] Odpoved = komModul.s8_SendRequestToTaximeter(ZakladKomunikace.Cmd_TypPak_taximeter.NASTAV_CAS_REQ, ZakladKomunikace.Cmd_TypPak_taximeter.NASTAV_CAS_ANSWER, new byte[6]);
		PaketUspech = (Odpoved != null);
		if (PaketUspech) {
			Calendar DtAutor = Utils.ZiskejPaketovyDatumCas(Odpoved, komModul.PozData + 3);
			int Kod1 = Odpoved[komModul.PozData + 3];
			int Kod2 = Odpoved[komModul.PozData + 6];
			int Kod3 = (int)(DtAutor.getTimeInMillis() & 0x00000000000000FFL);

			JsonZiskejAutorizacniKodTaxametruRequest request = new JsonZiskejAutorizacniKodTaxametruRequest();
			request.NastavHodnoty(ServiceRequest.TAX_MPT_5_SE, Kod1 & 0xff, Kod2 & 0xff, Kod3, CisloServisu, Opravneni);

			JsonZiskejAutorizacniKodTaxametruResponse response = null;
			try {
				JSONObject jsonObject = kj.ExecutePOSTQuerry("ZiskejAutorizacniKodTaxametru", request, 4500);
				response = new JsonZiskejAutorizacniKodTaxametruResponse(jsonObject);
			}
			catch (IOException | JSONException e) { }

			if (response == null) {
				return false;
			} else {
				// The decoded code bytes are passed unchanged as the taximeter packet payload.
				Odpoved = komModul.s8_SendRequestToTaximeter(ZakladKomunikace.Cmd_TypPak_taximeter.TYP_PKT_AUTOR_KOD_REQ, ZakladKomunikace.Cmd_TypPak_taximeter.TYP_PKT_AUTOR_KOD_ANSWER, response.AutorizacniKod);
				PaketUspech = (Odpoved != null);
				if (PaketUspech) {
					PaketUspech = (Odpoved[komModul.PozData + 2] == VYSLEDEK_OK);
				}
				return PaketUspech;
			}
		}
		return false;
	}

	/**
	 * Carries the device value to the password service under the JSON keys written below.
	 */
	class JsonZiskejHesloAutorizaceTiskarnyRequest extends ServiceRequest {
		int TypTax;
		int Heslo;
		int PocetCyklu;

		public void NastavHodnoty(int typTax, int heslo, int pocetCyklu) {
			TypTax = typTax;
			Heslo = heslo;
			PocetCyklu = pocetCyklu;
		}

		@Override
		protected void WriteValues() {
			WriteValue("dalsidata", "nbmnhsadjhasjkdhoieuowruoieurkljdsad");
			WriteValue("typtaxametru", TypTax);
			WriteValue("heslo", Heslo);
			WriteValue("pocet_cyklu", PocetCyklu);
		}
	}

	class JsonZiskejHesloAutorizaceTiskarnyResponse extends ServiceResponse {

		public JsonZiskejHesloAutorizaceTiskarnyResponse(JSONObject sourceJson) {
			super(sourceJson);
		}

		int Heslo;

		@Override
		protected void LoadEntityDataCore(JSONObjectAdapter sourceJson) throws JSONException {
			// getInt throws JSONException when "heslo" is missing or not a number.
			Heslo = sourceJson.getInt("heslo");
		}
	}

	class JsonZiskejAutorizacniKodTaxametruRequest extends ServiceRequest {
		int TypTax;
		int Kod1;
		int Kod2;
		int Kod3;
		int Servis;
		int Opravneni;

		public void NastavHodnoty(int typTax, int kod1, int kod2, int kod3, int servis, int opravneni) {
			TypTax = typTax;
			Kod1 = kod1;
			Kod2 = kod2;
			Kod3 = kod3;
			Servis = servis;
			Opravneni = opravneni;
		}

		@Override
		protected void WriteValues() {
			WriteValue("dalsidata", "nbmnhsadjhasjkdhoieuowruoieurkljdsad");
			WriteValue("typtaxametru", TypTax);
			WriteValue("kod1", Kod1);
			WriteValue("kod2", Kod2);
			WriteValue("kod3", Kod3);
			WriteValue("servis", Servis);
			WriteValue("opravneni", Opravneni);
		}
	}

	class JsonZiskejAutorizacniKodTaxametruResponse extends ServiceResponse {

		byte[] AutorizacniKod;

		public JsonZiskejAutorizacniKodTaxametruResponse(JSONObject sourceJson) {
			super(sourceJson);
		}

		@Override
		protected void LoadEntityDataCore(JSONObjectAdapter sourceJson) throws JSONException {
			// The code comes Base64-encoded and is decoded with Android's DEFAULT flags into the
			// raw payload for the taximeter.
			AutorizacniKod = Base64.decode(sourceJson.getString("autorizacni_kod_data_b64"), Base64.DEFAULT);
		}
	}
}
