package com.pritavel.mpt5lib;

/**
 * Driver login, logout and the logged driver.
 * Login: DRIVER_LOGIN_REQ, data = BirthYear (2 B), driver name (device text) -> DRIVER_LOGIN_ANSWER, result code.
 * Logout: DRIVER_LOGOUT_REQ, no data -> DRIVER_LOGOUT_ANSWER, result code.
 * Logged driver: PARAM_VALUE_GET of Parameters.Individual_t.DRIVER_NAME -> result, ID (2 B), name (empty = nobody logged in).
 * Result codes of the device are the ordinals of ErrorIDs_t.
 */
public class Drivers {
	public enum ErrorIDs_t {
		OK,
		NO_DRIVER_LOGGED_IN,
		INVALID_DRIVER_NAME,
		OTHER_ERROR,
		TAX_IN_OFF
	};

	public class Driver {
		public String DriverName;
	}

	public class Result {
		public ErrorIDs_t ErrorID;
		public Driver driver;
	}

	// Funkce precte jmeno prihlaseneho ridice
	public Result GetLoggedDriver() {
		Result navr = new Result();
		MPT5 teren = MPT5.GetMPT5Instance();
		if(teren == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		if(teren.GetCommunicationProblemState() != null) { navr.ErrorID = ErrorIDs_t.TAX_IN_OFF; return navr; }

		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] data = komModul.s8_SendRequestPARAM_VALUE_GET_REQsKontrolou(Parameters.Individual_t.DRIVER_NAME);
		if(data == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		// jmeno lezi za vysledkem a ID parametru, az po CRC
		int poz = komModul.GetPozDataPrinterPacket() + 3;
		String jmeno = Utils.PrekodujTtext(data, poz, data.length - 2 - poz);
		if(jmeno.isEmpty()) { navr.ErrorID = ErrorIDs_t.NO_DRIVER_LOGGED_IN; return navr; }
		navr.driver = new Driver();
		navr.driver.DriverName = jmeno;
		navr.ErrorID = ErrorIDs_t.OK;
		return navr;
	}

	// Funkce prihlasi ridice, rok narozeni se posila spolu se jmenem
	public Result SetCurrentDriver(String DriverName, int BirthYear) {
		byte[] jmeno = Utils.PrekodujTtext(DriverName);
		byte[] data = new byte[2 + jmeno.length];
		Utils.Zapis2BMSBLSB(BirthYear, data, 0);
		System.arraycopy(jmeno, 0, data, 2, jmeno.length);
		return PosliPozadavek(ZakladKomunikace.Cmd_IDs_t.DRIVER_LOGIN_REQ, ZakladKomunikace.Cmd_IDs_t.DRIVER_LOGIN_ANSWER, data);
	}

	// Funkce odhlasi ridice
	public Result LogoutDriver() {
		return PosliPozadavek(ZakladKomunikace.Cmd_IDs_t.DRIVER_LOGOUT_REQ, ZakladKomunikace.Cmd_IDs_t.DRIVER_LOGOUT_ANSWER, null);
	}

	private Result PosliPozadavek(ZakladKomunikace.Cmd_IDs_t pozadavek, ZakladKomunikace.Cmd_IDs_t odpoved, byte[] data) {
		Result navr = new Result();
		MPT5 teren = MPT5.GetMPT5Instance();
		if(teren == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		if(teren.GetCommunicationProblemState() != null) { navr.ErrorID = ErrorIDs_t.TAX_IN_OFF; return navr; }

		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] ret = komModul.s8_SendRequest(pozadavek, odpoved, data);
		if(ret == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		navr.ErrorID = (ErrorIDs_t) Utils.ErrorIDs_tEnumConvertor.GetResultEnumFromValidPacket(ret, komModul, ErrorIDs_t.values());
		return navr;
	}
}
