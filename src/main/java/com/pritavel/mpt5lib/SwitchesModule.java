package com.pritavel.mpt5lib;

public class SwitchesModule {
	public enum ErrorIDs_t { OK, OTHER_ERROR, TAX_IN_OFF };

	public class Switches {
		public boolean AbsoluteDiscountListEnable;
		public boolean RelativeDiscountListEnable;
		public boolean SupplementListEnable;
		public boolean FixedPriceListEnable;
		public boolean OwnAbsoluteDiscountEnable;
		public boolean OwnRelativeDiscountEnable;
		public boolean OwnSupplementEnable;
		public boolean OwnFixedPriceEnable;
		public boolean PrivateEnable;
		public boolean StornoEnable;
		public boolean AutomaticLampFuncEnable;
		public boolean GpsEnable;
		public boolean TextLocalizationEnable;
		public boolean ApiReceiptPrintAreaClearOnJourneyEnable;
		public boolean MultidriverEnable;
	}

	public class Result {
		public ErrorIDs_t ErrorID;
		public Switches switches;
	}

	public Result GetSwitches() {
		Result result = new Result();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}
}
