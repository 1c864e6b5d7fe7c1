package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.UtAndBmpMemoryTypes;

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
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}
}
