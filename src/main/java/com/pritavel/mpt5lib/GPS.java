package com.pritavel.mpt5lib;

import android.content.Context;

public class GPS {
	public enum GpsMode { OFF };
	public enum ErrorIDs_t { OK, OTHER_ERROR, TAX_IN_OFF };

	public class ModeResult {
		public ErrorIDs_t ErrorID;
		public GpsMode Mode;
	}

	public class PositionResult {
		public ErrorIDs_t ErrorID;
		public GeneralTypes.T_GPS Position;
	}

	public class AddressResult {
		public ErrorIDs_t ErrorID;
	}

	Context context;

	public GPS(Context context) {
		this.context = context;
	}

	void ExitApi() {
	}

	public ModeResult SetGpsMode(GpsMode NewMode) {
		ModeResult result = new ModeResult();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}

	public ModeResult GetGpsMode() {
		ModeResult result = new ModeResult();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}

	public PositionResult GetGpsPosition(Parameters.Individual_t Param) {
		PositionResult result = new PositionResult();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}

	public AddressResult SetBeginEndJourneyAddress(String TextStartRide, String TextEndRide) {
		AddressResult result = new AddressResult();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}
}
