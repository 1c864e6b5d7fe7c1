package com.pritavel.mpt5lib;

/**
 * Jizda za pevnou cenu (START_CONTRACT_JOURNEY_REQ/ANSWER): cena v setinach (4 B) a textovy popis (11 B).
 * Device error codes map to ErrorIDs_t ordinals; the last two entries are OTHER_ERROR and TAX_IN_OFF.
 */
public class FixedPriceJourney {
	public enum ErrorIDs_t { OK, FUNCTIONALITY_DISABLED, BLOCKED_BY_TAXIMETER_STATE, INVALID_PRICE, OTHER_ERROR, TAX_IN_OFF };

	public class Result {
		public ErrorIDs_t ErrorID;
	}

	public Result StartFixedPriceJourney(double Price, String TextDescription) {
		Result navr = new Result();
		MPT5 teren = MPT5.GetMPT5Instance();
		if(teren == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		if(teren.GetCommunicationProblemState() != null) { navr.ErrorID = ErrorIDs_t.TAX_IN_OFF; return navr; }
		// cena musi byt kladna a vejit se v setinach do 4 bajtu
		if(!(Price > 0) || Price > Integer.MAX_VALUE / 100.0) { navr.ErrorID = ErrorIDs_t.INVALID_PRICE; return navr; }

		byte[] data = new byte[4 + ParameterOfDrive.DELKA_TEXTU];
		Utils.Zapis4BMSBLSB((int)Math.round(Price * 100), data, 0);
		ParameterOfDrive.ZapisText(TextDescription, data, 4);

		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] ret = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.START_CONTRACT_JOURNEY_REQ, ZakladKomunikace.Cmd_IDs_t.START_CONTRACT_JOURNEY_ANSWER, data);
		if(ret == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		navr.ErrorID = (ErrorIDs_t)Utils.ErrorIDs_tEnumConvertor.GetResultEnumFromValidPacket(ret, komModul, ErrorIDs_t.values());
		return navr;
	}
}
