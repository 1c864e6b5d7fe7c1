/*
 * Reads one stored workshift, or the range of stored workshift numbers, from list 10 on the
 * device. GetWorkshift asks for the list's row count, then walks the head rows from row 0. At each
 * head it reads the workshift number and jumps over that workshift's payment and journey rows
 * using the two counts stored in the head. On a match, ParseWorkshift decodes the head and reads
 * the following payment rows and then the journey rows one by one through ReadPartRow.
 * ParsePayment and ParseJourney decode those rows, and the shared TariffListModule decodes each
 * journey's tariff history. Every request uses a new ZakladKomunikace, whose data position anchors
 * the field offsets.
 */
package com.pritavel.mpt5lib;

public class Workshifts {
	public enum ErrorIDs_t { OK, NO_SUCH_WORKSHIFT, OTHER_ERROR, TAX_IN_OFF };
	/**
	 * A journey row's payment type byte is used directly as an index into values(), so the order
	 * of these constants is the order of the device's codes.
	 */
	public enum PaymentTypeIDs { CASH, CARD, INVOICE };

	public class TaxiCompanyIdentification {
		public String Name;
		public String Address1;
		public String Address2;
		public String Address3;
		public String ServiceOrganisationNumber;
	}

	public class SealDestroyInformation {
		public boolean ServiceOperationIsRegistered;
		public GeneralTypes.T_TimeDate LastDestroyDate;
	}

	/**
	 * Filled from GeneralTypes.Totalizers. Distances kept there in tens of metres are divided by
	 * 100 to give km.
	 */
	public class EndTotalizers {
		public int CountOfJourneys;
		public double DistanceForRent_km;
		public double DistanceInHired_km;
		public double FareRevenue_SEK;
		public double SupplementRevenue_SEK;
		public double TotalDistance_km;
	}

	public class MOMSInPayment {
		public String Caption;
		public double MOMS_Result_SEK;
	}

	public class Payment {
		public String SummaryCaption;
		public double TotalPayment_SEK;
		public MOMSInPayment[] MOMSinSummary;
	}

	public class JourneyItem {
		public class MomsinformationItem {
			public String Caption;
			public double Price_SEK;
			public double MOMS_Result_SEK;
		}

		public class TariffInformationItem {
			public byte TariffID;
			public double InitialCharge_SEK;
			public double PricePerDistance_SEK;
			public double PricePerTime_SEK;
		}

		public int JourneyNumber;
		public GeneralTypes.T_TimeDate PaymentDate;
		public GeneralTypes.T_TimeDate BeginJourney;
		public GeneralTypes.T_TimeDate EndJourney;
		public boolean IsStorno;
		public double Distance_km;
		public int CustomerNumber;
		public double Fare_SEK;
		public double Extras_SEK;
		public MomsinformationItem[] Momsinformation;
		public TariffInformationItem[] TariffInformation;
		public PaymentTypeIDs paymentType;

		/**
		 * An inner class needs an enclosing JourneyItem, so code outside this journey creates
		 * tariff history items through this method.
		 */
		public TariffInformationItem CreateTariffHistoryInstance() {
			return new TariffInformationItem();
		}
	}

	public class Workshift {
		public int WorkshiftNumber;
		public GeneralTypes.T_TimeDate BeginWorkshift;
		public GeneralTypes.T_TimeDate EndWorkshift;
		public String CarRegistrationNumber;
		public TaxiCompanyIdentification CompanyIdentification;
		public int DriverNumber;
		public int TaximeterSerialNumber;
		public double TotalDistance_km;
		public double DistanceInHired_km;
		public double DistanceInStopped_km;
		public double DistanceForHire_km;
		public SealDestroyInformation SealDestroyInfo;
		public double FareRevenue_SEK;
		public double SupplementRevenue_SEK;
		public EndTotalizers endTotalizers;
		public Payment[] SummariesPayments;
		public int JourneysCount;
		public JourneyItem[] JourneyItems;
	}

	/**
	 * MinIDMaxIDisValid, MinID and MaxID are filled only for ID 0. WorkshiftResult is filled only
	 * when a matching workshift was read.
	 */
	public class Result {
		public ErrorIDs_t ErrorID;
		public boolean MinIDMaxIDisValid;
		public int MinID;
		public int MaxID;
		public Workshift WorkshiftResult;
	}

	// List 10 holds each workshift as a head row followed by its payment rows and journey rows (the
	// head gives both counts); layouts at ParseWorkshift, ParsePayment and ParseJourney.
	static final int WORKSHIFT_LIST_ID = 10;

	/**
	 * ID 0 only finds the range of stored workshift numbers (MinID..MaxID); any other ID reads that
	 * workshift. The heads are walked from row 0, each jump skipping its payment and journey rows.
	 */
	public Result GetWorkshift(int ID) {
		Result result = new Result();
		MPT5 mpt5 = MPT5.GetMPT5Instance();
		if(mpt5 == null) { result.ErrorID = ErrorIDs_t.OTHER_ERROR; return result; }
		if(mpt5.GetCommunicationProblemState() != null) { result.ErrorID = ErrorIDs_t.TAX_IN_OFF; return result; }
		// Reading a workshift needs the tariff list loaded, because each journey's tariff history
		// is decoded by TariffListModule. Finding the range with ID 0 does not need it.
		if(ID != 0 && !mpt5.T_TariffListModule.IsTariffListAPILoaded()) { result.ErrorID = ErrorIDs_t.OTHER_ERROR; return result; }

		ZakladKomunikace komModul = new ZakladKomunikace();
		// The list ID goes as two bytes, high byte first: {0, 10}.
		byte[] info = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.GET_LIST_INFO_REQ, ZakladKomunikace.Cmd_IDs_t.GET_LIST_INFO_ANSWER,
				new byte[] {0, (byte)WORKSHIFT_LIST_ID});
		if(info == null) { result.ErrorID = ErrorIDs_t.OTHER_ERROR; return result; }
		result.ErrorID = (ErrorIDs_t) Utils.ErrorIDs_tEnumConvertor.GetResultEnumFromValidPacket(info, komModul, ErrorIDs_t.values());
		if(result.ErrorID != ErrorIDs_t.OK)
			return result;
		int pocetRadku = Utils.Ziskej16bMSB_LSB(info, komModul.GetPozDataPrinterPacket() + 3);

		int radek = 0;
		// With an empty list the loop is skipped. ID 0 then gives NO_SUCH_WORKSHIFT, because no
		// head set the range.
		while(radek < pocetRadku) {
			komModul = new ZakladKomunikace();
			byte[] hlava = ReadRow(komModul, radek);
			if(hlava == null) { result.ErrorID = ErrorIDs_t.OTHER_ERROR; return result; }
			result.ErrorID = (ErrorIDs_t) Utils.ErrorIDs_tEnumConvertor.GetResultEnumFromValidPacket(hlava, komModul, ErrorIDs_t.values());
			if(result.ErrorID != ErrorIDs_t.OK)
				return result;
			// poz skips the result byte, the echoed list ID and the row number (1 + 2 + 2) to
			// reach the row bytes, as described at ReadRow.
			int poz = komModul.GetPozDataPrinterPacket() + 5;
			int cislo = Utils.Ziskej32bMSB_LSB(hlava, poz);
			// MinID keeps the first head's number and MaxID the last head's number. They form the
			// range only if heads are stored in ascending order.
			if(ID == 0) {
				if(!result.MinIDMaxIDisValid)
					result.MinID = cislo;
				result.MaxID = cislo;
				result.MinIDMaxIDisValid = true;
			} else if(cislo == ID) {
				result.WorkshiftResult = ParseWorkshift(hlava, poz, radek, mpt5.T_TariffListModule);
				result.ErrorID = result.WorkshiftResult == null ? ErrorIDs_t.OTHER_ERROR : ErrorIDs_t.OK;
				return result;
			}
			// Example: a head at row 0 with 2 payments and 5 journeys puts the next head at 0 + 1
			// + 2 + 5 = 8. The counts are read unsigned (0..255), and the step is always at least
			// 1, so the walk ends.
			radek += 1 + (hlava[poz + 221] & 0xff) + (hlava[poz + 222] & 0xff);
		}
		// The walk has passed the last row. For ID 0, any head found makes the result OK. For any
		// other ID, no head matched.
		result.ErrorID = (ID == 0 && result.MinIDMaxIDisValid) ? ErrorIDs_t.OK : ErrorIDs_t.NO_SUCH_WORKSHIFT;
		return result;
	}

	/** READ_LIST_ROW: list ID(2), row(2) -> result, list ID(2), row(2), the row bytes. */
	byte[] ReadRow(ZakladKomunikace komModul, int radek) {
		// The row number goes as two bytes, high byte first, so only rows 0..65535 can be
		// addressed.
		return komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.READ_LIST_ROW_REQ, ZakladKomunikace.Cmd_IDs_t.READ_LIST_ROW_ANSWER,
				new byte[] {0, (byte)WORKSHIFT_LIST_ID, (byte)(radek >> 8), (byte)radek});
	}

	/** The row bytes of one payment or journey row, or null when the read fails. */
	byte[] ReadPartRow(int radek) {
		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] ret = ReadRow(komModul, radek);
		// A nonzero result byte is treated like a missing answer, so callers cannot tell a device
		// refusal from a failed exchange.
		if(ret == null || ret[komModul.GetPozDataPrinterPacket()] != 0)
			return null;
		int poz = komModul.GetPozDataPrinterPacket() + 5;
		// The row bytes run from poz up to two bytes before the end of the answer. The last two
		// bytes are left out.
		byte[] data = new byte[ret.length - 2 - poz];
		System.arraycopy(ret, poz, data, 0, data.length);
		return data;
	}

	static String Text(byte[] d, int poz, int delka) {
		String s = Utils.PrekodujTtext(d, poz, delka);
		// An empty decoded text becomes null, so blank company lines read as null rather than "".
		return s.length() == 0 ? null : s;
	}

	static double Hundredths(byte[] d, int poz) {
		// A signed 32-bit value in hundredths: 12345 gives 123.45.
		return Utils.Ziskej32bMSB_LSB(d, poz) / 100.0;
	}

	/**
	 * Head row: number(4), begin(6), end(6), registration(10), company name, address 1-3 (20 each),
	 * organisation number(12), driver(4), serial number(4), total, hired, stopped and for-hire
	 * distance (4 each, hundredths of km), seal broken(1), its date(6), fare(4), supplement(4)
	 * (money in hundredths), end totalizers (GeneralTypes.Totalizers, 64), payment count(1),
	 * journey count(1). The payment rows and then the journey rows follow the head.
	 */
	Workshift ParseWorkshift(byte[] d, int poz, int radek, TariffListModule tariffs) {
		GeneralTypes gt = new GeneralTypes();
		Workshift w = new Workshift();
		// Offsets are relative to poz, the first row byte. The field widths in the layout above
		// add up to 221, which is where the two counts sit.
		w.WorkshiftNumber = Utils.Ziskej32bMSB_LSB(d, poz);
		w.BeginWorkshift = gt.new T_TimeDate(d, poz + 4);
		w.EndWorkshift = gt.new T_TimeDate(d, poz + 10);
		// The registration is decoded without Text, so an empty registration stays "" instead of
		// null.
		w.CarRegistrationNumber = Utils.PrekodujTtext(d, poz + 16, 10);
		w.CompanyIdentification = new TaxiCompanyIdentification();
		w.CompanyIdentification.Name = Text(d, poz + 26, 20);
		w.CompanyIdentification.Address1 = Text(d, poz + 46, 20);
		w.CompanyIdentification.Address2 = Text(d, poz + 66, 20);
		w.CompanyIdentification.Address3 = Text(d, poz + 86, 20);
		w.CompanyIdentification.ServiceOrganisationNumber = Text(d, poz + 106, 12);
		w.DriverNumber = Utils.Ziskej32bMSB_LSB(d, poz + 118);
		w.TaximeterSerialNumber = Utils.Ziskej32bMSB_LSB(d, poz + 122);
		w.TotalDistance_km = Hundredths(d, poz + 126);
		w.DistanceInHired_km = Hundredths(d, poz + 130);
		w.DistanceInStopped_km = Hundredths(d, poz + 134);
		w.DistanceForHire_km = Hundredths(d, poz + 138);
		w.SealDestroyInfo = new SealDestroyInformation();
		w.SealDestroyInfo.ServiceOperationIsRegistered = d[poz + 142] != 0;
		w.SealDestroyInfo.LastDestroyDate = gt.new T_TimeDate(d, poz + 143);
		w.FareRevenue_SEK = Hundredths(d, poz + 149);
		w.SupplementRevenue_SEK = Hundredths(d, poz + 153);
		GeneralTypes.Totalizers tot = gt.new Totalizers(d, poz + 157);
		w.endTotalizers = new EndTotalizers();
		w.endTotalizers.CountOfJourneys = tot.CountOfJourneys;
		w.endTotalizers.DistanceForRent_km = tot.DistanceForRent_km;
		// Totalizer distances are in tens of metres: 12345 gives 123.45 km.
		w.endTotalizers.DistanceInHired_km = tot.DistanceInHired_x10m / 100.0;
		w.endTotalizers.FareRevenue_SEK = tot.FareRevenue_Kr;
		w.endTotalizers.SupplementRevenue_SEK = tot.SupplementRevenue_Kr;
		w.endTotalizers.TotalDistance_km = tot.TotalDistance_x10m / 100.0;

		w.SummariesPayments = new Payment[d[poz + 221] & 0xff];
		w.JourneysCount = d[poz + 222] & 0xff;
		w.JourneyItems = new JourneyItem[w.JourneysCount];
		// Payment rows follow the head directly and journey rows follow the payments, so radek is
		// pre-incremented across both loops. One failed row makes the whole workshift null, which
		// GetWorkshift reports as OTHER_ERROR.
		for(int i = 0; i < w.SummariesPayments.length; i++) {
			byte[] p = ReadPartRow(++radek);
			if(p == null)
				return null;
			w.SummariesPayments[i] = ParsePayment(p);
		}
		for(int i = 0; i < w.JourneysCount; i++) {
			byte[] j = ReadPartRow(++radek);
			if(j == null)
				return null;
			w.JourneyItems[i] = ParseJourney(j, tariffs);
		}
		return w;
	}

	/** Payment row: caption(16), total(4), MOMS count(1), then per MOMS caption(16), amount(4). */
	Payment ParsePayment(byte[] d) {
		Payment p = new Payment();
		p.SummaryCaption = Utils.PrekodujTtext(d, 0, 16);
		p.TotalPayment_SEK = Hundredths(d, 16);
		// MOMS entries are 20 bytes each starting at byte 21. Entry 1's caption is at 41 and its
		// amount at 57.
		p.MOMSinSummary = new MOMSInPayment[d[20] & 0xff];
		for(int m = 0; m < p.MOMSinSummary.length; m++) {
			p.MOMSinSummary[m] = new MOMSInPayment();
			p.MOMSinSummary[m].Caption = Utils.PrekodujTtext(d, 21 + 20 * m, 16);
			p.MOMSinSummary[m].MOMS_Result_SEK = Hundredths(d, 37 + 20 * m);
		}
		return p;
	}

	/**
	 * Journey row: number(4), payment date, begin, end (6 each), storno(1), distance(4, hundredths of
	 * km), customer number(4, -1 none), fare(4), extras(4), payment type(1, PaymentTypeIDs ordinal),
	 * tariff history(13, see TariffListModule.GetWorkshiftTariffHistoryInformation), MOMS count(1),
	 * then per MOMS caption(16), price(4), MOMS(4).
	 */
	JourneyItem ParseJourney(byte[] d, TariffListModule tariffs) {
		GeneralTypes gt = new GeneralTypes();
		JourneyItem j = new JourneyItem();
		j.JourneyNumber = Utils.Ziskej32bMSB_LSB(d, 0);
		j.PaymentDate = gt.new T_TimeDate(d, 4);
		j.BeginJourney = gt.new T_TimeDate(d, 10);
		j.EndJourney = gt.new T_TimeDate(d, 16);
		j.IsStorno = d[22] != 0;
		j.Distance_km = Hundredths(d, 23);
		j.CustomerNumber = Utils.Ziskej32bMSB_LSB(d, 27);
		j.Fare_SEK = Hundredths(d, 31);
		j.Extras_SEK = Hundredths(d, 35);
		// The byte is taken directly as the ordinal: 0 CASH, 1 CARD, 2 INVOICE.
		j.paymentType = PaymentTypeIDs.values()[d[39]];
		// The 13 tariff history bytes are copied out and decoded by the tariff list module
		// together with this journey.
		byte[] historie = new byte[13];
		System.arraycopy(d, 40, historie, 0, 13);
		j.TariffInformation = tariffs.GetWorkshiftTariffHistoryInformation(historie, j);
		// MOMS entries are 24 bytes each starting at byte 54 (caption 16, price 4, MOMS 4), so
		// entry 1 starts at 78.
		j.Momsinformation = new JourneyItem.MomsinformationItem[d[53] & 0xff];
		for(int m = 0; m < j.Momsinformation.length; m++) {
			j.Momsinformation[m] = j.new MomsinformationItem();
			j.Momsinformation[m].Caption = Utils.PrekodujTtext(d, 54 + 24 * m, 16);
			j.Momsinformation[m].Price_SEK = Hundredths(d, 70 + 24 * m);
			j.Momsinformation[m].MOMS_Result_SEK = Hundredths(d, 74 + 24 * m);
		}
		return j;
	}
}
