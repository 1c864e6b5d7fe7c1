package com.pritavel.mpt5lib;

/**
 * Parametry jizdy: zmena stavu taxametru (TYP_PAK_ZMENA_STAVU 32/33), konfigurace jizdy - tarif,
 * priplatek a slevy (TYP_PAK_KONF_JIZDY 26/27) a probuzeni taxametru (SYSTEM_WAKEUP_REQ/EVENT).
 * Device error codes map to ErrorIDs_t ordinals; the last two entries are OTHER_ERROR and TAX_IN_OFF.
 */
public class ParameterOfDrive {
	public enum TaxiState { OFF, FREE, HIRED, KASA, UNKNOWN };
	public enum ErrorIDs_t { OK, BLOCKED_BY_TAXIMETER_STATE, INVALID_VALUE, OTHER_ERROR, TAX_IN_OFF };
	public enum ParameterType { TARIFF, SUPPLEMENT, DISCOUNT_ABSOLUTE, DISCOUNT_PERCENT };
	public enum TaximeterWakeUpErrorIDs_t { OK_IS_WAKEN_UP, OTHER_ERROR, TAX_IN_OFF };

	// kody stavu taxametru (jako v TaximeterState)
	static final byte STAV_VOLNO = 0x02;
	static final byte STAV_OBSAZENO = 0x0a;
	static final byte STAV_KASA = 0x0b;
	// delka textoveho popisu v paketu
	static final int DELKA_TEXTU = 11;

	public class Result {
		public ErrorIDs_t ErrorID;
	}

	public class ResultTaximeterWakeUp {
		public TaximeterWakeUpErrorIDs_t ErrorID;
	}

	// Zmena stavu: FREE -> HIRED -> KASA -> FREE; co stav nedovoli, taxametr odmitne
	public Result SetChangeState(TaxiState TaxiState) {
		byte kod;
		switch(TaxiState) {
			case FREE: kod = STAV_VOLNO; break;
			case HIRED: kod = STAV_OBSAZENO; break;
			case KASA: kod = STAV_KASA; break;
			default: kod = 0; break;
		}
		if(kod == 0) {
			Result navr = new Result();
			navr.ErrorID = ErrorIDs_t.INVALID_VALUE;
			return navr;
		}
		return PosliTaximetru(ZakladKomunikace.Cmd_TypPak_taximeter.TYP_PAK_ZMENA_STAVU_DOTAZ, ZakladKomunikace.Cmd_TypPak_taximeter.TYP_PAK_ZMENA_STAVU_ODP, new byte[]{kod});
	}

	// TARIFF a DISCOUNT_PERCENT jsou cela cisla (cislo tarifu, procenta), SUPPLEMENT a DISCOUNT_ABSOLUTE castky
	public Result SetParameter(ParameterType ParameterType, int Value, String TextDescription) {
		if(ParameterType == ParameterOfDrive.ParameterType.SUPPLEMENT || ParameterType == ParameterOfDrive.ParameterType.DISCOUNT_ABSOLUTE)
			return SetParameter(ParameterType, (double)Value, TextDescription);
		return NastavParametr(ParameterType, Value, TextDescription);
	}

	public Result SetParameter(ParameterType ParameterType, double Value, String TextDescription) {
		if(ParameterType == ParameterOfDrive.ParameterType.SUPPLEMENT || ParameterType == ParameterOfDrive.ParameterType.DISCOUNT_ABSOLUTE) {
			// castka v setinach
			if(!(Value >= 0) || Value > Integer.MAX_VALUE / 100.0) {
				Result navr = new Result();
				navr.ErrorID = ErrorIDs_t.INVALID_VALUE;
				return navr;
			}
			return NastavParametr(ParameterType, (int)Math.round(Value * 100), TextDescription);
		}
		if(Value != Math.rint(Value) || Math.abs(Value) > Integer.MAX_VALUE) {
			Result navr = new Result();
			navr.ErrorID = ErrorIDs_t.INVALID_VALUE;
			return navr;
		}
		return NastavParametr(ParameterType, (int)Value, TextDescription);
	}

	// paket: typ parametru(1), hodnota(4), text(11)
	Result NastavParametr(ParameterType ParameterType, int Value, String TextDescription) {
		if(Value < 0 || (ParameterType == ParameterOfDrive.ParameterType.DISCOUNT_PERCENT && Value > 100)) {
			Result navr = new Result();
			navr.ErrorID = ErrorIDs_t.INVALID_VALUE;
			return navr;
		}
		byte[] data = new byte[5 + DELKA_TEXTU];
		data[0] = (byte)ParameterType.ordinal();
		Utils.Zapis4BMSBLSB(Value, data, 1);
		ZapisText(TextDescription, data, 5);
		return PosliTaximetru(ZakladKomunikace.Cmd_TypPak_taximeter.TYP_PAK_KONF_JIZDY_DOTAZ, ZakladKomunikace.Cmd_TypPak_taximeter.TYP_PAK_KONF_JIZDY_ODP, data);
	}

	// text do taxametru: prekodovany, nejvyse DELKA_TEXTU bajtu, zbytek nuly
	static void ZapisText(String Text, byte[] data, int poz) {
		if(Text == null)
			return;
		byte[] text = Utils.PrekodujTtext(Text);
		System.arraycopy(text, 0, data, poz, Math.min(text.length, DELKA_TEXTU));
	}

	Result PosliTaximetru(byte cmd, byte cmdOdp, byte[] data) {
		Result navr = new Result();
		MPT5 teren = MPT5.GetMPT5Instance();
		if(teren == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		if(teren.GetCommunicationProblemState() != null) { navr.ErrorID = ErrorIDs_t.TAX_IN_OFF; return navr; }

		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] ret = komModul.s8_SendRequestToTaximeter(cmd, cmdOdp, data);
		if(ret == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		navr.ErrorID = (ErrorIDs_t)Utils.ErrorIDs_tEnumConvertor.GetEnum(ErrorIDs_t.values(), ret[komModul.GetPozDataTaximeterPacket()] & 0xff);
		return navr;
	}

	// Probuzeni: taxametr odpovi SYSTEM_WAKEUP_EVENT; spici taxametr se tim vzbudi, proto se stav predem nekontroluje
	public ResultTaximeterWakeUp WakeUpTaximeter() {
		ResultTaximeterWakeUp navr = new ResultTaximeterWakeUp();
		MPT5 teren = MPT5.GetMPT5Instance();
		if(teren == null) { navr.ErrorID = TaximeterWakeUpErrorIDs_t.OTHER_ERROR; return navr; }

		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] ret = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.SYSTEM_WAKEUP_REQ, ZakladKomunikace.Cmd_IDs_t.SYSTEM_WAKEUP_EVENT, null);
		if(ret == null) {
			navr.ErrorID = teren.GetCommunicationProblemState() != null ? TaximeterWakeUpErrorIDs_t.TAX_IN_OFF : TaximeterWakeUpErrorIDs_t.OTHER_ERROR;
			return navr;
		}
		navr.ErrorID = (TaximeterWakeUpErrorIDs_t)Utils.ErrorIDs_tEnumConvertor.GetResultEnumFromValidPacket(ret, komModul, TaximeterWakeUpErrorIDs_t.values());
		return navr;
	}
}
