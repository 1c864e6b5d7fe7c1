package com.pritavel.mpt5lib;

public class Identification {
	public enum ErrorIDs_t { OK, OTHER_ERROR, TAX_IN_OFF };

	public class Result {
		public ErrorIDs_t ErrorID;
	}

	public Result GetIdentificationMPT5() {
		Result result = new Result();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}
}
