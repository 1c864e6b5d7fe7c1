/*
 * Talks to the taximeter about GPS: reads and sets the GPS_MODE parameter, reads stored positions
 * as 11-byte T_GPS values, and sends the start and end address texts. Each public call first
 * checks the link through KontrolaSpojeni, then builds a fresh ZakladKomunikace for its request.
 * The one shared state is odesilacPolohy. NastavPoslechPolohy creates it and registers
 * posluchacPolohy when a successful SetGpsMode or GetGpsMode reports FROM_PHONE, and removes both
 * for any other mode or on ExitApi. While it exists, each phone fix is converted on the main
 * looper and sent from that executor's thread.
 */
package com.pritavel.mpt5lib;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GPS rezim taxametru, polohy zacatku a konce jizdy a texty adres. V rezimu FROM_PHONE posila
 * polohu telefonu (LocationManager) do taxametru pozadavkem SET_GPS_POSITION.
 */
public class GPS {
	/** Odkud bere taxametr polohu; ordinal = hodnota parametru GPS_MODE. */
	public enum GpsMode { OFF, FROM_TAXIMETER_GPS, FROM_PHONE };
	/** Kody chyb zarizeni jsou ordinaly (1 = hodnota neni k dispozici). */
	public enum ErrorIDs_t { OK, VALUE_NOT_AVAILABLE, UNKNOWN_MODE, TEXT_TOO_LONG, OTHER_ERROR, TAX_IN_OFF };

	/** Delka kazdeho z obou textu adres v pozadavku SET_START_END_RIDE_TEXT. */
	public static final int MAX_ADDRESS_LENGTH = 40;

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
	// posila polohy telefonu mimo UI vlakno; null = poloha telefonu se neposila
	private ExecutorService odesilacPolohy = null;

	/**
	 * Fixes arrive on the main looper; the bytes are built there and only the send is queued.
	 * Holding the GPS lock, the same one NastavPoslechPolohy takes, keeps the executor from being
	 * shut down and nulled between the null check and execute.
	 */
	private final LocationListener posluchacPolohy = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			final byte[] data = PolohaNaBajty(location.getLatitude(), location.getLongitude());
			synchronized (GPS.this) {
				if(odesilacPolohy != null)
					odesilacPolohy.execute(new Runnable() {
						public void run() {
							OdesliPolohu(data);
						}
					});
			}
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public GPS(Context context) {
		this.context = context;
	}

	void ExitApi() {
		NastavPoslechPolohy(false);
	}

	public ModeResult SetGpsMode(GpsMode NewMode) {
		ModeResult navr = new ModeResult();
		navr.ErrorID = KontrolaSpojeni();
		if(navr.ErrorID != null) return navr;
		// The link is checked first, so an offline taximeter reports TAX_IN_OFF even for a null
		// mode.
		if(NewMode == null) { navr.ErrorID = ErrorIDs_t.UNKNOWN_MODE; return navr; }

		ZakladKomunikace komModul = new ZakladKomunikace();
		// The mode goes out as one byte holding its ordinal; on failure the phone forwarding is
		// left as it was.
		if(!komModul.s8_SendRequestPARAM_VALUE_SET_REQsKontrolou(Parameters.Individual_t.GPS_MODE.ordinal(), (byte)NewMode.ordinal())) {
			navr.ErrorID = ErrorIDs_t.OTHER_ERROR;
			return navr;
		}
		navr.Mode = NewMode;
		navr.ErrorID = ErrorIDs_t.OK;
		NastavPoslechPolohy(NewMode == GpsMode.FROM_PHONE);
		return navr;
	}

	public ModeResult GetGpsMode() {
		ModeResult navr = new ModeResult();
		navr.ErrorID = KontrolaSpojeni();
		if(navr.ErrorID != null) return navr;

		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] data = NactiParametr(komModul, Parameters.Individual_t.GPS_MODE);
		if(data == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		navr.ErrorID = (ErrorIDs_t) Utils.ErrorIDs_tEnumConvertor.GetResultEnumFromValidPacket(data, komModul, ErrorIDs_t.values());
		if(navr.ErrorID != ErrorIDs_t.OK) return navr;

		// The value sits after the result code and the 2-byte parameter ID; any number outside the
		// ordinals, such as 3 or -1, gives UNKNOWN_MODE.
		int rezim = Utils.Ziskej32bMSB_LSB(data, komModul.GetPozDataPrinterPacket() + 3);
		if(rezim < 0 || rezim >= GpsMode.values().length) { navr.ErrorID = ErrorIDs_t.UNKNOWN_MODE; return navr; }
		navr.Mode = GpsMode.values()[rezim];
		// rezim mohl byt nastaven driv (nebo na taxametru): poloha telefonu se posila podle nej
		NastavPoslechPolohy(navr.Mode == GpsMode.FROM_PHONE);
		return navr;
	}

	public PositionResult GetGpsPosition(Parameters.Individual_t Param) {
		PositionResult navr = new PositionResult();
		navr.ErrorID = KontrolaSpojeni();
		if(navr.ErrorID != null) return navr;

		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] data = NactiParametr(komModul, Param);
		if(data == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		navr.ErrorID = (ErrorIDs_t) Utils.ErrorIDs_tEnumConvertor.GetResultEnumFromValidPacket(data, komModul, ErrorIDs_t.values());
		if(navr.ErrorID != ErrorIDs_t.OK) return navr;

		// hodnota (T_GPS, 11 bajtu) je za kodem vysledku a ID parametru, pred CRC
		int poz = komModul.GetPozDataPrinterPacket() + 3;
		// Two CRC bytes close the packet, so with poz 8 the 11 value bytes at 8 to 18 need a
		// packet of at least 21 bytes.
		if(data.length - 2 < poz + 11) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		navr.Position = new GeneralTypes.T_GPS();
		navr.Position.GetGpsFromBytes(data, poz);
		return navr;
	}

	public AddressResult SetBeginEndJourneyAddress(String TextStartRide, String TextEndRide) {
		AddressResult navr = new AddressResult();
		navr.ErrorID = KontrolaSpojeni();
		if(navr.ErrorID != null) return navr;
		// null se posle jako prazdny text
		if(TextStartRide == null) TextStartRide = "";
		if(TextEndRide == null) TextEndRide = "";
		if(TextStartRide.length() > MAX_ADDRESS_LENGTH || TextEndRide.length() > MAX_ADDRESS_LENGTH) {
			navr.ErrorID = ErrorIDs_t.TEXT_TOO_LONG;
			return navr;
		}

		// oba texty na pevne delce, doplnene nulami
		byte[] data = new byte[2 * MAX_ADDRESS_LENGTH];
		// The start text fills the slot at 0 and the end text the slot at 40; a 9-character start
		// text leaves bytes 9 to 39 zero.
		System.arraycopy(Utils.PrekodujTtext(TextStartRide), 0, data, 0, TextStartRide.length());
		System.arraycopy(Utils.PrekodujTtext(TextEndRide), 0, data, MAX_ADDRESS_LENGTH, TextEndRide.length());
		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] ret = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.SET_START_END_RIDE_TEXT_REQ, ZakladKomunikace.Cmd_IDs_t.SET_START_END_RIDE_TEXT_ANSWER, data, ZakladKomunikace.TIMEOUT_MSx100_DEFAULT);
		if(ret == null) { navr.ErrorID = ErrorIDs_t.OTHER_ERROR; return navr; }
		navr.ErrorID = (ErrorIDs_t) Utils.ErrorIDs_tEnumConvertor.GetResultEnumFromValidPacket(ret, komModul, ErrorIDs_t.values());
		return navr;
	}

	// null = lze komunikovat, jinak chyba
	private ErrorIDs_t KontrolaSpojeni() {
		// No MPT5 instance gives OTHER_ERROR and a reported link problem gives TAX_IN_OFF; callers
		// store a non-null value in ErrorID and return before sending anything.
		MPT5 mpt5 = MPT5.GetMPT5Instance();
		if(mpt5 == null) return ErrorIDs_t.OTHER_ERROR;
		if(mpt5.GetCommunicationProblemState() != null) return ErrorIDs_t.TAX_IN_OFF;
		return null;
	}

	// PARAM_VALUE_GET s kodem vysledku v odpovedi; null = zadna nebo cizi odpoved
	private byte[] NactiParametr(ZakladKomunikace komModul, Parameters.Individual_t Param) {
		int IDParam = Param.ordinal();
		// The parameter ID goes out as two bytes, high byte first, e.g. ordinal 300 as 0x01 0x2C.
		byte[] data = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.PARAM_VALUE_GET_REQ, ZakladKomunikace.Cmd_IDs_t.PARAM_VALUE_GET_ANSWER, new byte[]{(byte)(IDParam>>8), (byte)IDParam}, ZakladKomunikace.TIMEOUT_MSx100_DEFAULT);
		// The answer must be a PARAM_VALUE_GET_ANSWER that echoes the same ID after the result
		// byte; the result code itself is left to the caller.
		if(data == null || komModul.TypPak != ZakladKomunikace.Cmd_IDs_t.PARAM_VALUE_GET_ANSWER.ordinal())
			return null;
		int poz = komModul.GetPozDataPrinterPacket();
		if(Utils.Ziskej16bMSB_LSB(data, poz + 1) != IDParam)
			return null;
		return data;
	}

	/** Poloha ve stupnich jako T_GPS (11 bajtu): sirka v 1/10000 min, 'N'/'S', delka, 'E'/'W', status 1. */
	static byte[] PolohaNaBajty(double Latitude, double Longitude) {
		// Degrees times 600000 gives ten-thousandths of a minute: 59.33 becomes 35598000 with 'N',
		// and -18.07 becomes 10842000 with 'W'.
		byte[] data = new byte[11];
		Utils.Zapis4BMSBLSB((int) Math.round(Math.abs(Latitude) * 600000), data, 0);
		data[4] = (byte) (Latitude < 0 ? 'S' : 'N');
		Utils.Zapis4BMSBLSB((int) Math.round(Math.abs(Longitude) * 600000), data, 5);
		data[9] = (byte) (Longitude < 0 ? 'W' : 'E');
		data[10] = 1;
		return data;
	}

	private void OdesliPolohu(byte[] data) {
		// Runs on the executor thread; with no link the fix is dropped, and the device's answer is
		// not read.
		if(KontrolaSpojeni() != null)
			return;
		new ZakladKomunikace().s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.SET_GPS_POSITION_REQ, ZakladKomunikace.Cmd_IDs_t.SET_GPS_POSITION_ANSWER, data, ZakladKomunikace.TIMEOUT_MSx100_DEFAULT);
	}

	// zapne nebo vypne posilani polohy telefonu
	private synchronized void NastavPoslechPolohy(boolean zapnout) {
		// Returns when the state already matches, so repeated mode reads neither register the
		// listener twice nor create extra executors.
		if(zapnout == (odesilacPolohy != null))
			return;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if(zapnout) {
			odesilacPolohy = Executors.newSingleThreadExecutor();
			try {
				// Fixes are requested with a 1000 ms minimum interval and no minimum distance. If
				// registering throws, the executor stays set, so the state still counts as on and
				// a later switch-off clears it.
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, posluchacPolohy, Looper.getMainLooper());
			} catch(SecurityException | IllegalArgumentException e) {
				// bez povoleni nebo bez GPS v telefonu se poloha neposila
				e.printStackTrace();
			}
		} else {
			lm.removeUpdates(posluchacPolohy);
			odesilacPolohy.shutdownNow();
			odesilacPolohy = null;
		}
	}
}
