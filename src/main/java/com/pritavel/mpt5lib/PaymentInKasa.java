/*
 * Sets and reads the taximeter's payment type, and allows this only while the meter reports the
 * KASA state. Both methods run the same checks in order. No MPT5 instance or no current state
 * gives OTHER_ERROR, a communication problem gives TAX_IN_OFF, and any state other than KASA gives
 * TAX_NOT_IN_KASA. Values travel as individual parameters through ZakladKomunikace, with the
 * payment type sent as its enum ordinal. For INVOICE a customer number is also written before the
 * type on set and read after it on get. Outcomes are returned as ErrorIDs_t inside small result
 * objects instead of exceptions.
 */
package com.pritavel.mpt5lib;

public class PaymentInKasa {
	public enum ErrorIDs_t {
		OK,
		TAX_NOT_IN_KASA,
		UNKNOWN_PAYMENT_TYPE,
		CUSTOMER_NUMBER_OUT_OF_RANGE,
		OTHER_ERROR,
		TAX_IN_OFF
	};

	// Funkce nastaví druh platby
	public SetPaymentTypeResult SetPaymentType(Workshifts.PaymentTypeIDs PaymentType, int CustomerNumberIfInvoice) { 
		SetPaymentTypeResult navr = new SetPaymentTypeResult();
		MPT5 teren = MPT5.GetMPT5Instance();
		if(teren == null) {
			navr.ErrorID = ErrorIDs_t.OTHER_ERROR;
			return navr;
		}

		if(teren.GetCommunicationProblemState() != null) { navr.ErrorID = ErrorIDs_t.TAX_IN_OFF; return navr; }
		TaximeterState aktSt = teren.aktStav;
		if(aktSt == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		//  zjisti akt stav
		ParameterOfDrive.TaxiState aktState = aktSt.GetActualTaxiState();
		// kontrola ze je v KASA
		if(aktState != ParameterOfDrive.TaxiState.KASA) { navr.ErrorID = ErrorIDs_t.TAX_NOT_IN_KASA; return navr; }
		// pokud je vybran typ faktura, nastavi se pred typem platby cislo zakaznika
		if(PaymentType == Workshifts.PaymentTypeIDs.INVOICE) {
			// Checked before anything is sent; for example 10000000 returns
			// CUSTOMER_NUMBER_OUT_OF_RANGE and leaves the meter untouched.
			if(CustomerNumberIfInvoice < 0 || CustomerNumberIfInvoice > 9999999) { navr.ErrorID = ErrorIDs_t.CUSTOMER_NUMBER_OUT_OF_RANGE; return navr; } 
			ZakladKomunikace komModul = new ZakladKomunikace();
			byte data[] = new byte[4];
			Utils.Zapis4BMSBLSB(CustomerNumberIfInvoice, data, 0);
			// If the customer number cannot be written, the payment type is not sent at all.
			if(komModul.s8_SendRequestPARAM_VALUE_SET_REQsKontrolou(Parameters.Individual_t.CUSTOMER_NUMBER.ordinal(), data) == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		}
		// nastavit

		ZakladKomunikace komModul = new ZakladKomunikace();

		// The type goes out as its ordinal cast to a byte, so the order of PaymentTypeIDs must
		// match the meter's numbering.
		if(komModul.s8_SendRequestPARAM_VALUE_SET_REQsKontrolou(Parameters.Individual_t.PAYMENT_TYPE.ordinal(), (byte)PaymentType.ordinal())) {
			navr.ErrorID = ErrorIDs_t.OK;
			return navr;
		} else {
			navr.ErrorID = ErrorIDs_t.OTHER_ERROR;
			return navr;
		}
	}		
	public class SetPaymentTypeResult {
		public ErrorIDs_t ErrorID;
	}
	// Funkce precte druh platby z kasy a pripadne i cislo zakaznika
	public GetPaymentTypeResult GetPaymentType() { 
		GetPaymentTypeResult navr = new GetPaymentTypeResult();
		// Keeps -1 unless the type is INVOICE and the customer number was read successfully.
		navr.CustomerNumberIfInvoice = -1;
		MPT5 teren = MPT5.GetMPT5Instance();
		if(teren == null) {
			navr.ErrorID = ErrorIDs_t.OTHER_ERROR;
			return navr;
		}
		if(teren.GetCommunicationProblemState() != null) { navr.ErrorID = ErrorIDs_t.TAX_IN_OFF; return navr; }
		TaximeterState aktSt = teren.aktStav;
		if(aktSt == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		//  zjisti akt stav
		ParameterOfDrive.TaxiState aktState = aktSt.GetActualTaxiState();
		// kontrola ze je v KASA
		if(aktState != ParameterOfDrive.TaxiState.KASA) { navr.ErrorID = ErrorIDs_t.TAX_NOT_IN_KASA; return navr; }
				
		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] data = komModul.s8_SendRequestPARAM_VALUE_GET_REQsKontrolou(Parameters.Individual_t.PAYMENT_TYPE);
		if(data == null) {
			navr.ErrorID = ErrorIDs_t.OTHER_ERROR;
			return navr;
		}
		// The 32-bit value sits three bytes past this instance's printer-packet data position.
		int typPlatby = Utils.Ziskej32bMSB_LSB(data, komModul.GetPozDataPrinterPacket() + 3);
		// A stored value at or beyond the number of PaymentTypeIDs constants yields
		// UNKNOWN_PAYMENT_TYPE.
		if(typPlatby < Workshifts.PaymentTypeIDs.values().length) {
			Workshifts.PaymentTypeIDs typ = Workshifts.PaymentTypeIDs.values()[typPlatby];
			if(typ == Workshifts.PaymentTypeIDs.INVOICE) {
				// A fresh module is used for the second request, and the data offset below is
				// taken from that same instance.
				komModul = new ZakladKomunikace();
				data = komModul.s8_SendRequestPARAM_VALUE_GET_REQsKontrolou(Parameters.Individual_t.CUSTOMER_NUMBER);
				if(data == null) {
					navr.ErrorID = ErrorIDs_t.OTHER_ERROR;
					return navr;
				}
				navr.CustomerNumberIfInvoice = Utils.Ziskej32bMSB_LSB(data, komModul.GetPozDataPrinterPacket() + 3);
			}
			navr.PaymentTypeID = typ;
			navr.ErrorID = ErrorIDs_t.OK;
			return navr;
		}
		navr.ErrorID = ErrorIDs_t.UNKNOWN_PAYMENT_TYPE;
		return navr;
	}		
	public class GetPaymentTypeResult {
		public ErrorIDs_t ErrorID;
		public Workshifts.PaymentTypeIDs PaymentTypeID;
		public int CustomerNumberIfInvoice;
	}	
}
