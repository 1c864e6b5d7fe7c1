package com.pritavel.mpt5lib;

public class Workshifts {
	public enum ErrorIDs_t { OK, OTHER_ERROR, TAX_IN_OFF };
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

	public class Result {
		public ErrorIDs_t ErrorID;
		public boolean MinIDMaxIDisValid;
		public int MinID;
		public Workshift WorkshiftResult;
	}

	public Result GetWorkshift(int ID) {
		Result result = new Result();
		result.ErrorID = ErrorIDs_t.OTHER_ERROR;
		return result;
	}
}
