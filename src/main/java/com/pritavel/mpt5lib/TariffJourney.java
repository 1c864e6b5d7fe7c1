package com.pritavel.mpt5lib;

public class TariffJourney {
	public enum ErrorIDs_t { OK, OTHER_ERROR, TAX_IN_OFF };

	public class Result {
		public ErrorIDs_t ErrorID;
	}

	public Result StartTariffJourney(byte TariffID) {
		Result result = new Result();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}
}
