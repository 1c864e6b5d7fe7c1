package com.pritavel.mpt5lib;

public class Lists {
	public enum DiscountsOrSupplementsUserList_t { ABSOLUTE_DISCOUNTS, RELATIVE_DISCOUNTS, SUPPLEMENTS };
	public enum ErrorIDs_t { OK, OTHER_ERROR, TAX_IN_OFF };

	public class DiscountsOrSupplementsUserListResult {
		public ErrorIDs_t ErrorID;
	}

	public class SmartTariffListResult {
		public ErrorIDs_t ErrorID;
		public GeneralTypes.SmartTariffList List;
	}

	public class SmartTariffGroupListResult {
		public ErrorIDs_t ErrorID;
		public GeneralTypes.SmartTariffGroupList List;
	}

	public DiscountsOrSupplementsUserListResult GetDiscountsOrSupplementsList(DiscountsOrSupplementsUserList_t ListID) {
		DiscountsOrSupplementsUserListResult result = new DiscountsOrSupplementsUserListResult();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}

	public SmartTariffListResult GetSmartTariffList() {
		SmartTariffListResult result = new SmartTariffListResult();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}

	public SmartTariffGroupListResult GetSmartTariffGroupList() {
		SmartTariffGroupListResult result = new SmartTariffGroupListResult();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}
}
