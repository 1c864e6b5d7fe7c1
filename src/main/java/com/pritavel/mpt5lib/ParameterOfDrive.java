package com.pritavel.mpt5lib;

public class ParameterOfDrive {
	public enum TaxiState { OFF, FREE, HIRED, KASA, UNKNOWN };
	public enum ErrorIDs_t { OK, OTHER_ERROR, TAX_IN_OFF };
	public enum ParameterType { TARIFF, SUPPLEMENT, DISCOUNT_ABSOLUTE, DISCOUNT_PERCENT };
	public enum TaximeterWakeUpErrorIDs_t { OK_IS_WAKEN_UP, OTHER_ERROR, TAX_IN_OFF };

	public class Result {
		public ErrorIDs_t ErrorID;
	}

	public class ResultTaximeterWakeUp {
		public TaximeterWakeUpErrorIDs_t ErrorID;
	}

	public Result SetChangeState(TaxiState TaxiState) {
		Result result = new Result();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}

	public Result SetParameter(ParameterType ParameterType, int Value, String TextDescription) {
		Result result = new Result();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}

	public Result SetParameter(ParameterType ParameterType, double Value, String TextDescription) {
		Result result = new Result();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}

	public ResultTaximeterWakeUp WakeUpTaximeter() {
		ResultTaximeterWakeUp result = new ResultTaximeterWakeUp();
		result.ErrorID = TaximeterWakeUpErrorIDs_t.OTHER_ERROR;
		return result;
	}
}
