package com.pritavel.mpt5lib;

public class FixedPriceJourney {
	public enum ErrorIDs_t { OK, FUNCTIONALITY_DISABLED, BLOCKED_BY_TAXIMETER_STATE, INVALID_PRICE, OTHER_ERROR, TAX_IN_OFF };

	public class Result {
		public ErrorIDs_t ErrorID;
	}

	public Result StartFixedPriceJourney(double Price, String TextDescription) {
		Result result = new Result();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}
}
