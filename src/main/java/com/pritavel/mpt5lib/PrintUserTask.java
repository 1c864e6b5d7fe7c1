package com.pritavel.mpt5lib;

public class PrintUserTask {
	public enum ExternalPrintVariant { WITHOUT_HEAD_AND_HEEL };
	public enum ErrorIDs_t { OK, OTHER_ERROR, TAX_IN_OFF };

	public class Result {
		public ErrorIDs_t ErrorID;
	}

	public Result PrintUserTask(UtAndBmpElement[] at_ElementArray, ExternalPrintVariant Variant) {
		Result result = new Result();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}
}
