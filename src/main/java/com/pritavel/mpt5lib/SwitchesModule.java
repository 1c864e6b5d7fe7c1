/*
 * Reads the taximeter's switch settings with one PARAM_VALUE_GET request for the SWITCHES
 * parameter and unpacks the returned 32-bit word into a Switches object of booleans. GetSwitches
 * first checks that the shared MPT5 instance exists and reports no communication problem. It then
 * sends the request and hands the word to ParseSwitches.
 */
package com.pritavel.mpt5lib;

/**
 * Reads the taximeter's switches: parameter SWITCHES (PARAM_VALUE_GET), a 4-byte bit field, MSB
 * first. Bit 0 (the least significant) is AbsoluteDiscountListEnable, then one bit per switch in
 * the order of the Switches fields, bit 14 MultidriverEnable; a set bit means on.
 */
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

	/**
	 * On a null answer the result is OTHER_ERROR and switches stays null. switches is filled only
	 * together with OK.
	 */
	public Result GetSwitches() {
		Result result = new Result();
		MPT5 mpt5 = MPT5.GetMPT5Instance();
		if(mpt5 == null) { result.ErrorID = ErrorIDs_t.OTHER_ERROR; return result; }
		if(mpt5.GetCommunicationProblemState() != null) { result.ErrorID = ErrorIDs_t.TAX_IN_OFF; return result; }

		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] data = komModul.s8_SendRequestPARAM_VALUE_GET_REQsKontrolou(Parameters.Individual_t.SWITCHES);
		if(data == null) { result.ErrorID = ErrorIDs_t.OTHER_ERROR; return result; }
		// The 32-bit word starts three bytes past the answer's data position and is read most
		// significant byte first. Bits 15 to 31 are read but are mapped to no field.
		result.switches = ParseSwitches(Utils.Ziskej32bMSB_LSB(data, komModul.GetPozDataPrinterPacket() + 3));
		result.ErrorID = ErrorIDs_t.OK;
		return result;
	}

	// bit 0 = prvni prepinac (viz hlavicka tridy)
	Switches ParseSwitches(int bits) {
		// For example, bits 0x0801 set AbsoluteDiscountListEnable (bit 0) and GpsEnable (bit 11,
		// 0x800). Every other field stays false.
		Switches s = new Switches();
		s.AbsoluteDiscountListEnable = (bits & (1 << 0)) != 0;
		s.RelativeDiscountListEnable = (bits & (1 << 1)) != 0;
		s.SupplementListEnable = (bits & (1 << 2)) != 0;
		s.FixedPriceListEnable = (bits & (1 << 3)) != 0;
		s.OwnAbsoluteDiscountEnable = (bits & (1 << 4)) != 0;
		s.OwnRelativeDiscountEnable = (bits & (1 << 5)) != 0;
		s.OwnSupplementEnable = (bits & (1 << 6)) != 0;
		s.OwnFixedPriceEnable = (bits & (1 << 7)) != 0;
		s.PrivateEnable = (bits & (1 << 8)) != 0;
		s.StornoEnable = (bits & (1 << 9)) != 0;
		s.AutomaticLampFuncEnable = (bits & (1 << 10)) != 0;
		s.GpsEnable = (bits & (1 << 11)) != 0;
		s.TextLocalizationEnable = (bits & (1 << 12)) != 0;
		s.ApiReceiptPrintAreaClearOnJourneyEnable = (bits & (1 << 13)) != 0;
		s.MultidriverEnable = (bits & (1 << 14)) != 0;
		return s;
	}
}
