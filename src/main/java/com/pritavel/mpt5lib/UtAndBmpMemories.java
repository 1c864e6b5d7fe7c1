package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.UtAndBmpMemoryTypes;

/**
 * Writes elements into a user template / bitmap memory, one WRITE_BMP_AND_UT request per element:
 * memory ID, element number (2 bytes; number 0 makes the device drop the memory's old contents),
 * then the element's bytes. Any refusal by the device (memory full, write refused) is WRITE_FAILED.
 */
public class UtAndBmpMemories {
	public enum BmpUtElementIDs_t { TEXT_ROW, BITMAP_LINE };
	public enum ControlCharIDs_t { LEFT, CENTER, RIGHT };
	public enum FontIDs_t { ARIAL_NARROW_26, ARIAL_NARROW_22_BOLD, ARIAL_NARROW_33_BOLD };
	public enum ErrorIDs_t { OK, WRITE_FAILED, OTHER_ERROR, TAX_IN_OFF };

	public class Result {
		public ErrorIDs_t ErrorID;
	}

	public Result WriteUtBmpWithResult(UtAndBmpMemoryTypes.BmpUtMemoryIDs t_MemoryType, UtAndBmpElement[] at_ElementArray) {
		Result result = new Result();
		MPT5 teren = MPT5.GetMPT5Instance();
		if (teren == null || at_ElementArray == null || at_ElementArray.length == 0) {
			result.ErrorID = ErrorIDs_t.OTHER_ERROR;
			return result;
		}
		if (teren.GetCommunicationProblemState() != null) { result.ErrorID = ErrorIDs_t.TAX_IN_OFF; return result; }

		for (int i = 0; i < at_ElementArray.length; i++) {
			byte[] prvek = at_ElementArray[i].GetBytes();
			byte[] data = new byte[prvek.length + 3];
			data[0] = (byte) t_MemoryType.ordinal();
			Utils.Zapis2BMSBLSB(i, data, 1);
			System.arraycopy(prvek, 0, data, 3, prvek.length);

			ZakladKomunikace komModul = new ZakladKomunikace();
			byte[] navr = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.WRITE_BMP_AND_UT_REQ, ZakladKomunikace.Cmd_IDs_t.WRITE_BMP_AND_UT_ANSWER, (byte)0,
					(byte)0, true, data, true, ZakladKomunikace.TIMEOUT_MSx100_DEFAULT);
			if (navr == null) { result.ErrorID = ErrorIDs_t.OTHER_ERROR; return result; }
			// plna pamet i odmitnuty zapis
			if (navr[komModul.GetPozDataPrinterPacket()] != 0) { result.ErrorID = ErrorIDs_t.WRITE_FAILED; return result; }
		}
		result.ErrorID = ErrorIDs_t.OK;
		return result;
	}
}
