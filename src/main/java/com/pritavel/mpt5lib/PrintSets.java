package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.PrintSetTypes;

/**
 * Tisk tiskovych sad taxametru (PRINT_INTERNAL_PRINT_SET_REQ/ANSWER, s tiskovym klicem): ID sady (1 B),
 * s ID zaznamu navic ID (4 B). Device error codes map to ErrorIDs_t ordinals; the last two entries
 * are OTHER_ERROR and TAX_IN_OFF.
 */
public class PrintSets {
	public enum ErrorIDs_t { OK, PRINTER_BUSSY, NO_PAPER, INVALID_PARAMETER_FORMAT, PARAMETER_OUT_OF_RANGE, MEMORY_DATA_READ_FAIL, FUNCTIONALITY_IS_NOT_ACTIVATED, BLOCKED_BY_TAXIMETER_STATE, OTHER_ERROR, TAX_IN_OFF };

	public class Result {
		public ErrorIDs_t ErrorID;
	}

	// vytiskne posledni zaznam sady
	public Result Print(PrintSetTypes.PrintSetIDs_t t_PrintSetID) {
		return Tiskni(new byte[]{(byte)t_PrintSetID.ordinal()});
	}

	// vytiskne zaznam sady s danym ID
	public Result Print(PrintSetTypes.PrintSetIDs_t t_PrintSetID, int u32_ID) {
		byte[] data = new byte[5];
		data[0] = (byte)t_PrintSetID.ordinal();
		Utils.Zapis4BMSBLSB(u32_ID, data, 1);
		return Tiskni(data);
	}

	Result Tiskni(byte[] data) {
		Result navr = new Result();
		MPT5 teren = MPT5.GetMPT5Instance();
		if(teren == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		if(teren.GetCommunicationProblemState() != null) { navr.ErrorID = ErrorIDs_t.TAX_IN_OFF; return navr; }

		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] ret = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.PRINT_INTERNAL_PRINT_SET_REQ, ZakladKomunikace.Cmd_IDs_t.PRINT_INTERNAL_PRINT_SET_ANSWER, (byte)0, (byte)0, true, data, true, ZakladKomunikace.TIMEOUT_MSx100_DEFAULT);
		if(ret == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		navr.ErrorID = (ErrorIDs_t)Utils.ErrorIDs_tEnumConvertor.GetResultEnumFromValidPacket(ret, komModul, ErrorIDs_t.values());
		return navr;
	}
}
