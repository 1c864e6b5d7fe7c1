package com.pritavel.mpt5lib;

public class Drivers {
	public enum ErrorIDs_t { OK, OTHER_ERROR, TAX_IN_OFF };

	public class Driver {
		public String DriverName;
	}

	public class Result {
		public ErrorIDs_t ErrorID;
		public Driver driver;
	}

	public Result GetLoggedDriver() {
		Result result = new Result();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}

	public Result SetCurrentDriver(String DriverName, int BirthYear) {
		Result result = new Result();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}

	public Result LogoutDriver() {
		Result result = new Result();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}
}
