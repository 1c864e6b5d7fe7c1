package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.PrintSetTypes;

public class PrintSets {
	public enum ErrorIDs_t { OK, PRINTER_BUSSY, NO_PAPER, INVALID_PARAMETER_FORMAT, PARAMETER_OUT_OF_RANGE, MEMORY_DATA_READ_FAIL, FUNCTIONALITY_IS_NOT_ACTIVATED, BLOCKED_BY_TAXIMETER_STATE, OTHER_ERROR, TAX_IN_OFF };

	public class Result {
		public ErrorIDs_t ErrorID;
	}

	public Result Print(PrintSetTypes.PrintSetIDs_t t_PrintSetID) {
		Result result = new Result();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}

	public Result Print(PrintSetTypes.PrintSetIDs_t t_PrintSetID, int u32_ID) {
		Result result = new Result();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}
}
