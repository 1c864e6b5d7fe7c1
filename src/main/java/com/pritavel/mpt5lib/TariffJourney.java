package com.pritavel.mpt5lib;

/**
 * Jizda podle tarifu (START_TARIFF_JOURNEY_REQ/ANSWER): cislo tarifu (1 B).
 * Device error codes map to ErrorIDs_t ordinals; the last two entries are OTHER_ERROR and TAX_IN_OFF.
 */
public class TariffJourney {
	public enum ErrorIDs_t { OK, BLOCKED_BY_TAXIMETER_STATE, TARIFF_NOT_ENABLED, OTHER_ERROR, TAX_IN_OFF };

	public class Result {
		public ErrorIDs_t ErrorID;
	}

	public Result StartTariffJourney(byte TariffID) {
		Result navr = new Result();
		MPT5 teren = MPT5.GetMPT5Instance();
		if(teren == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		if(teren.GetCommunicationProblemState() != null) { navr.ErrorID = ErrorIDs_t.TAX_IN_OFF; return navr; }

		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] ret = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.START_TARIFF_JOURNEY_REQ, ZakladKomunikace.Cmd_IDs_t.START_TARIFF_JOURNEY_ANSWER, new byte[]{TariffID});
		if(ret == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		navr.ErrorID = (ErrorIDs_t)Utils.ErrorIDs_tEnumConvertor.GetResultEnumFromValidPacket(ret, komModul, ErrorIDs_t.values());
		return navr;
	}
}
