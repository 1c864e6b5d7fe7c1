/*
 * Prints user elements in two steps. First the elements are written into the external print memory
 * through the shared MPT5 instance's UtAndBmpMemories. Only when that write returns OK is a print
 * request for that memory sent, with head and heel or without them, as Variant chooses. The byte
 * at the print answer's data position then decides between OK and PRINT_FAILED.
 */
package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.UtAndBmpMemoryTypes;

/**
 * Prints the user's elements: writes them into the external print memory, then asks the device to
 * print that memory, without or with the receipt head and heel.
 */
public class PrintUserTask {
	public enum ExternalPrintVariant { WITHOUT_HEAD_AND_HEEL, WITH_HEAD_AND_HEEL };
	/**
	 * Write errors are converted by name, so WRITE_FAILED, OTHER_ERROR and TAX_IN_OFF must keep
	 * the names they have in UtAndBmpMemories.ErrorIDs_t, or valueOf throws
	 * IllegalArgumentException.
	 */
	public enum ErrorIDs_t { OK, WRITE_FAILED, PRINT_FAILED, OTHER_ERROR, TAX_IN_OFF };

	public class Result {
		public ErrorIDs_t ErrorID;
	}

	public Result PrintUserTask(UtAndBmpElement[] at_ElementArray, ExternalPrintVariant Variant) {
		Result result = new Result();
		MPT5 teren = MPT5.GetMPT5Instance();
		if (teren == null) {
			result.ErrorID = ErrorIDs_t.OTHER_ERROR;
			return result;
		}
		// zapis do externi tiskove pameti
		UtAndBmpMemories.Result zapis = teren.T_UtAndBmpMemories.WriteUtBmpWithResult(UtAndBmpMemoryTypes.BmpUtMemoryIDs.EXTERNAL_PRINT_MEMORY, at_ElementArray);
		// A failed write returns before any print request is sent, so nothing is printed from a
		// partly written memory.
		if (zapis.ErrorID != UtAndBmpMemories.ErrorIDs_t.OK) {
			result.ErrorID = ErrorIDs_t.valueOf(zapis.ErrorID.name());
			return result;
		}
		// tisk
		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] navr;
		if (Variant == ExternalPrintVariant.WITH_HEAD_AND_HEEL)
			navr = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.PRINT_EXTERNAL_PRINT_MEMORY_WITH_HEAD_REQ, ZakladKomunikace.Cmd_IDs_t.PRINT_EXTERNAL_PRINT_MEMORY_WITH_HEAD_ANSWER, (byte)0,
					(byte)0, true, null, true, ZakladKomunikace.TIMEOUT_MSx100_DEFAULT);
		else
			navr = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.PRINT_EXTERNAL_PRINT_MEMORY_REQ, ZakladKomunikace.Cmd_IDs_t.PRINT_EXTERNAL_PRINT_MEMORY_ANWER, (byte)0,
					(byte)0, true, null, true, ZakladKomunikace.TIMEOUT_MSx100_DEFAULT);
		if (navr == null) { result.ErrorID = ErrorIDs_t.OTHER_ERROR; return result; }
		// Any nonzero result byte becomes PRINT_FAILED, and the device's own reason is not kept.
		result.ErrorID = navr[komModul.GetPozDataPrinterPacket()] == 0 ? ErrorIDs_t.OK : ErrorIDs_t.PRINT_FAILED;
		return result;
	}
}
