/*
 * Sends GET_IDENTIFICATION to the taximeter and unpacks the answer into a Result: the device
 * result code, then a 4-byte serial number followed by two fixed 16-byte texts.
 */
package com.pritavel.mpt5lib;

/**
 * Identifikace taxametru (GET_IDENTIFICATION): vyrobni cislo, verze firmwaru a typ zarizeni.
 */
public class Identification {
	public enum ErrorIDs_t { OK, OTHER_ERROR, TAX_IN_OFF };

	/** Delka textu verze firmwaru i typu zarizeni v odpovedi. */
	static final int DELKA_TEXTU = 16;

	public class Result {
		public ErrorIDs_t ErrorID;
		public int SerialNumber;
		public String FirmwareVersion;
		public String DeviceType;
	}

	/**
	 * Returns early with only ErrorID set when there is no MPT5 instance, the link reports a
	 * problem, no answer arrives or the device code is not OK.
	 */
	public Result GetIdentificationMPT5() {
		Result navr = new Result();
		MPT5 mpt5 = MPT5.GetMPT5Instance();
		if(mpt5 == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		if(mpt5.GetCommunicationProblemState() != null) { navr.ErrorID = ErrorIDs_t.TAX_IN_OFF; return navr; }

		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] data = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.GET_IDENTIFICATION_REQ, ZakladKomunikace.Cmd_IDs_t.GET_IDENTIFICATION_ANSWER, null, ZakladKomunikace.TIMEOUT_MSx100_DEFAULT);
		if(data == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		navr.ErrorID = (ErrorIDs_t) Utils.ErrorIDs_tEnumConvertor.GetResultEnumFromValidPacket(data, komModul, ErrorIDs_t.values());
		if(navr.ErrorID != ErrorIDs_t.OK) return navr;

		// za kodem vysledku: vyrobni cislo (4), verze firmwaru, typ zarizeni
		int poz = komModul.GetPozDataPrinterPacket() + 1;
		// With the data start at p, the serial sits at p+1 to p+4, the firmware text at p+5 to
		// p+20 and the device type at p+21 to p+36.
		navr.SerialNumber = Utils.getMSBLSB(data, poz, 4);
		navr.FirmwareVersion = Utils.PrekodujTtext(data, poz + 4, DELKA_TEXTU);
		navr.DeviceType = Utils.PrekodujTtext(data, poz + 4 + DELKA_TEXTU, DELKA_TEXTU);
		return navr;
	}
}
