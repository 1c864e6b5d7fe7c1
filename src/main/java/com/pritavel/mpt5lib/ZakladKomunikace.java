/*
 * Sends command packets through the MPT5 instance and blocks the caller until a matching reply
 * arrives or a timeout, counted in 100 ms steps, runs out. Each request takes a fresh telegram id,
 * registers its object in the shared static list AktivniModuly and queues the packet. The static
 * ProvedZpracovaniDat, called for each received packet, walks that list and hands matching bytes
 * to the waiting object through PrijBajty, TypPak, PozData and Prijato. Taximeter commands travel
 * inside TAXIMETER_REQUEST with a two-byte prefix, and the sKontrolou helpers accept a reply only
 * if its status byte is zero and it echoes the parameter ID. An asynchronous mode feeds a stream
 * of one packet type to ZpracujAsynchroAVratJestliJeKonecOK while
 * ZiskejNactenyVsechnyAsynchroPakety waits for the end.
 */
package com.pritavel.mpt5lib;

import java.util.ArrayList;
import java.util.List;

class ZakladKomunikace {
	/**
	 * Taximeter sub-command type bytes, sent as the first payload byte of a TAXIMETER_REQUEST;
	 * each answer code is its request code plus one, and the answer code is matched against the
	 * byte at PozData of a TAXAMETER_ANSWER.
	 */
	static class Cmd_TypPak_taximeter {
		final static byte TYP_PAK_KONF_PAR_NASTAV_DOTAZ	= 2;		//Dotaz na nastaveni parametru
		final static byte TYP_PAK_KONF_PAR_NASTAV_ODP = 3;			//Odpoved na nastaveni parametru
		final static byte TYP_PAK_KONF_PAR_NACTI_DOTAZ = 4;			//Dotaz na nacteni parametru
		final static byte TYP_PAK_KONF_PAR_NACTI_ODP = 5;				//Odpoved na nacteni parametru
		final static byte TYP_PAK_ZMENA_STAVU_DOTAZ = 32;				//Aplikace dotazu na provedeni akce
		final static byte TYP_PAK_ZMENA_STAVU_ODP = 33;				//Informace o vysledku provedeni akce
		final static byte TYP_PAK_NACTI_SAZ_DOTAZ = 20;				//Dotaz na nacteni sazeb
		final static byte TYP_PAK_NACTI_SAZ_ODP = 21;					//Zobrazeni zakladnich sazeb
		final static byte TYP_PKT_AUTOR_KOD_REQ	= 24;				//Test autorizacniho kodu
		final static byte TYP_PKT_AUTOR_KOD_ANSWER	= 25;			//Test autorizacniho kodu - odpoved
		final static byte TYP_PAK_NACTI_SYS_PAR_DOTAZ = 36;			//Dotaz na nacteni systemovych parametru
		final static byte TYP_PAK_NACTI_SYS_PAR_ODP = 37;				//Zobrazeni systemovych parametru
		final static byte NASTAV_CAS_REQ = 38;						//Dotaz na nastaveni casu
		final static byte NASTAV_CAS_ANSWER = 39;						//Odpoved na nastaveni casu
		final static byte TYP_PAK_KONF_JIZDY_DOTAZ = 26;
		final static byte TYP_PAK_KONF_JIZDY_ODP = 27;
	}
	
	/**
	 * Timeouts in 100 ms units, the unit of timeoutMsx100 and DobaCekani: 100 is about 10 s, 10
	 * about 1 s, 30 about 3 s.
	 */
	protected static final int TIMEOUT_10SEC = 100;
	protected static final int TIMEOUT_1SEC = 10;
	protected static final int TIMEOUT_3SEC = 30;
	protected static final int TIMEOUT_MSx100_DEFAULT = 20;		//2s
	
	protected final int TIMEOUT_MSx100_LONG 		= 100;			//10s
	
	/**
	 * Length of one sleep in ZiskejNactenyVsechnyAsynchroPakety, so each DobaCekani unit there
	 * lasts this many milliseconds.
	 */
	protected final int TIMEOUT__MS_ASYNC_SLEEP= 100;		//ms

	/**
	 * The ordinal of each constant is the command number on the wire (it is cast to byte when the
	 * packet is built and compared with the received TypPak), so the order must not change;
	 * RESERVED_1 and RESERVED_2 keep later numbers in place, and an ordinal above 127 would turn
	 * negative in the byte cast.
	 */
	protected enum Cmd_IDs_t {
		UNKNOW_COMMAND_ANSWER,
		PARAM_VALUE_GET_REQ,
		PARAM_VALUE_GET_ANSWER,
		PARAM_VALUE_SET_REQ,
		PARAM_VALUE_SET_ANSWER,
		PARAM_LIMITS_GET_REQ,
		PARAM_LIMITS_GET_ANSWER,
		TAXIMETER_REQUEST,
		TAXAMETER_ANSWER,
		WRITE_REC_TEMP_HEAD_REQ,
		WRITE_REC_TEMP_HEAD_ANSWER,
		STORE_REC_HEAD_REQ,
		STORE_REC_HEAD_ANSWER,
		WRITE_BMP_AND_UT_REQ,
		WRITE_BMP_AND_UT_ANSWER,
		SET_LIST_WP_FLAG_REQ,
		SET_LIST_WP_FLAG_ANSWER,
		ERASE_LIST_REQ,
		ERASE_LIST_ANSWER,
		WRITE_LIST_ROW_REQ,
		WRITE_LIST_ROW_ANSWER,
		READ_LIST_ROW_REQ,
		READ_LIST_ROW_ANSWER,
		WRITE_LIST_CELL_REQ,
		WRITE_LIST_CELL_ANSWER,
		READ_LIST_CELL_REQ,
		READ_LIST_CELL_ANSWER,
		WRITE_LIST_COLUMN_REQ,
		WRITE_LIST_COLUMN_ANSWER,
		READ_LIST_COLUMN_REQ,
		READ_LIST_COLUMN_ANSWER,
		WRITE_LIST_NAME_REQ,
		WRITE_LIST_NAME_ANSWER,
		READ_LIST_NAME_REQ,
		READ_LIST_NAME_ANSWER,
		GET_LIST_INFO_REQ,
		GET_LIST_INFO_ANSWER,
		READ_LIST_ROW_RANGE_REQ,
		READ_LIST_ROW_RANGE_ANSWER,
		READ_LIST_ROW_RANGE_EVENT,
		GET_DYNAMIC_DATA_ARRAY_INFO_REQ,
		GET_DYNAMIC_DATA_ARRAY_ANSWER,
		READ_DYNAMIC_DATA_ARRAY_ITEMS_REQ,
		READ_DYNAMIC_DATA_ARRAY_ITEMS_ANSWER,
		READ_DYNAMIC_DATA_ARRAY_ITEMS_DATA_EVENT,
		PRINT_SELECTED_PRINT_TASK_TO_FILE_REQ,
		PRINT_SELECTED_PRINT_TASK_TO_FILE_ANSWER,
		PRINT_TASK_FILE_DATA_EVENT,
		DRIVER_LOGIN_REQ,
		DRIVER_LOGIN_ANSWER,
		DRIVER_LOGOUT_REQ,
		DRIVER_LOGOUT_ANSWER,
		INVENTORY_RESET_REQ,
		INVENTORY_RESET_ANSWER,
		RESERVED_1,
		RESERVED_2,
		PRINT_EXTERNAL_PRINT_MEMORY_REQ,
		PRINT_EXTERNAL_PRINT_MEMORY_ANWER,
		RESTORE_FACTORY_SETTINGS_REQ,
		RESTORE_FACTORY_SETTINGS_ANSWER,
		REGIME_PRIVATE_CHANGE_STATUS_REQ,
		REGIME_PRIVATE_CHANGE_STATUS_ANSWER,
		GET_IDENTIFICATION_REQ,
		GET_IDENTIFICATION_ANSWER,
		READ_REC_SPECIFIC_HEAD_REQ,
		READ_REC_SPECIFIC_HEAD_ANSWER,
		READ_BMP_AND_UT_REQ,
		READ_BMP_AND_UT_ANSWER,
		FP5_RESET_REQ,
		FP5_RESET_ANSWER,
		AUTHORIZE_GET_PASWORD_REQ,
		AUTHORIZE_GET_PASWORD_ANSWER,
		AUTHORIZE_KEY_REQ,
		AUTHORIZE_KEY_ANSWER,
		SET_GPS_POSITION_REQ,
		SET_GPS_POSITION_ANSWER,
		SET_START_END_RIDE_TEXT_REQ,
		SET_START_END_RIDE_TEXT_ANSWER,
		SYSTEM_WAKEUP_REQ,
		SYSTEM_WAKEUP_EVENT,
		SYSTEM_OFF_EVENT,
		READ_LIST_ROW_EVENT,
		SYSTEM_ERROR_EVENT,
		PRINT_INTERNAL_PRINT_SET_REQ,
		PRINT_INTERNAL_PRINT_SET_ANSWER,
		OTHER_EVENT,
		START_CONTRACT_JOURNEY_REQ,
		START_CONTRACT_JOURNEY_ANSWER,
		SET_ACTUAL_TARIFF_REQ,
		SET_ACTUAL_TARIFF_ANSWER,
		PRINT_EXTERNAL_PRINT_MEMORY_WITH_HEAD_REQ,
		PRINT_EXTERNAL_PRINT_MEMORY_WITH_HEAD_ANSWER,
		START_TARIFF_JOURNEY_REQ,
		START_TARIFF_JOURNEY_ANSWER,
		ERASE_MEMORY_MODULE_REQ,
		ERASE_MEMORY_MODULE_ANSWER;
	};
	
	/**
	 * Expected reply code and the telegram id sent with the request; the dispatcher matches an
	 * incoming packet only if both agree.
	 */
	Cmd_IDs_t t_CommandIDResponse;
	byte tel_id_odes;
	byte tel_id;
	/**
	 * Expected taximeter answer type, checked only when the incoming packet is a TAXAMETER_ANSWER.
	 */
	byte tax_cmd_response;
	/**
	 * TypPak, PozData, tel_id, DelkaPak and PrijBajty are filled by ProvedZpracovaniDat from the
	 * last matching packet; PozData indexes the first data byte inside PrijBajty.
	 */
	protected int TypPak;
	protected int PozData;
	/**
	 * KonecOk and DobaCekani are read and written under ZamekAsynchro; Prijato is read and written
	 * under the AktivniModuly lock.
	 */
	boolean KonecOk;
	Object ZamekAsynchro;
	byte[] PrijBajty;
	int DelkaPak;
	int TypAsynchroPaketu;
	boolean Prijato;
	int DobaCekani;

	/**
	 * Objects currently waiting for replies or running async mode; the list object also serves as
	 * the lock for Prijato and the reply fields.
	 */
	public static List<ZakladKomunikace> AktivniModuly = new ArrayList<>();
	
	public ZakladKomunikace()
	{
		ZamekAsynchro	= new Object();
	}
	
	/**
	 * Waits for a reply like the other overloads, but does not add the object to AktivniModuly,
	 * and the dispatcher only looks at listed objects.
	 */
	protected byte[] s8_SendRequestBezDetekceVysledku(Cmd_IDs_t t_CommandID, Cmd_IDs_t t_CommandIDResponse, byte[] as8_Data, int timeoutMsx100)
	{
		return s8_SendRequest(t_CommandID, t_CommandIDResponse, (byte)0, (byte)0, false, as8_Data, true, timeoutMsx100, true);
	}	
	
	protected byte[] s8_SendRequest(Cmd_IDs_t t_CommandID, Cmd_IDs_t t_CommandIDResponse, byte[] as8_Data, int timeoutMsx100)
	{		
		return s8_SendRequest(t_CommandID, t_CommandIDResponse,  (byte)0, (byte)0, false, as8_Data, true, timeoutMsx100, false);
	}	
	
	/***
	 * Vysle pozadavek add CommandID pro dotaz
	 * @param t_CommandID
	 * @param t_CommandIDResponse - kod prichozi odpovedi pro dany pozadavek
	 * @param as8_Data
	 * @return odpoved
	 */
	protected byte[] s8_SendRequest(Cmd_IDs_t t_CommandID, Cmd_IDs_t t_CommandIDResponse, byte[] as8_Data)
	{
		return s8_SendRequest(t_CommandID, t_CommandIDResponse, as8_Data, true);
	}

	protected byte[] s8_SendRequest(Cmd_IDs_t t_CommandID, Cmd_IDs_t t_CommandIDResponse, byte[] as8_Data, boolean CekatOdpoved)
	{		
		return s8_SendRequest(t_CommandID, t_CommandIDResponse,  (byte)0, (byte)0, as8_Data, CekatOdpoved);
	}
	
	protected byte[] s8_SendRequest(Cmd_IDs_t t_CommandID, Cmd_IDs_t t_CommandIDResponse, byte tax_cmd, byte tax_cmd_response, byte[] as8_Data, boolean CekatOdpoved)
	{		
		// Uses the default timeout of 20 units (about 2 s) and no key/seed header.
		return s8_SendRequest(t_CommandID, t_CommandIDResponse, tax_cmd, tax_cmd_response, false, as8_Data, CekatOdpoved, TIMEOUT_MSx100_DEFAULT, false);
	}
	
	protected byte[] s8_SendRequest(Cmd_IDs_t t_CommandID, Cmd_IDs_t t_CommandIDResponse, byte tax_cmd, byte tax_cmd_response,boolean ZapisovatKlicTisk, byte[] as8_Data, boolean CekatOdpoved, int timeoutMsx100)
	{		
		return s8_SendRequest(t_CommandID, t_CommandIDResponse, tax_cmd, tax_cmd_response, ZapisovatKlicTisk, as8_Data, CekatOdpoved, timeoutMsx100, false);
	}

	protected byte[] s8_SendRequestToTaximeter(byte tax_cmd, byte tax_cmd_response, byte[] as8_Data)
	{
		return s8_SendRequestToTaximeter(tax_cmd, tax_cmd_response, false, as8_Data, true, TIMEOUT_MSx100_DEFAULT, false);
	}

	protected byte[] s8_SendRequestToTaximeter(byte tax_cmd, byte tax_cmd_response,boolean ZapisovatKlicTisk, byte[] as8_Data, boolean CekatOdpoved, int timeoutMsx100, boolean BezDetekceVysledku)
	{
		return s8_SendRequest(Cmd_IDs_t.TAXIMETER_REQUEST, Cmd_IDs_t.TAXAMETER_ANSWER,tax_cmd, tax_cmd_response, ZapisovatKlicTisk, as8_Data, CekatOdpoved, timeoutMsx100, BezDetekceVysledku);
	}
		
	/***
	 * Vysle pozadavek add CommandID pro dotaz
	 * @param t_CommandID
	 * @param t_CommandIDResponse - kod prichozi odpovedi pro dany pozadavek
	 * @param as8_DataParam
	 * @param CekatOdpoved zda se ma cekat na odpoved
	 * @param timeoutMsx100 doba cekani v nasobcich 100 ms
	 * @param BezDetekceVysledku nema se pridavat do aktivnich - je jen jednorazovy nema detekovat prijeti odpovedi
	 * @return odpoved
	 */
	protected byte[] s8_SendRequest(Cmd_IDs_t t_CommandID, Cmd_IDs_t t_CommandIDResponse, byte tax_cmd, byte tax_cmd_response,boolean ZapisovatKlicTisk, byte[] as8_DataParam, boolean CekatOdpoved, int timeoutMsx100, boolean BezDetekceVysledku)
	{
		int data_Length;
		//kontrola
		MPT5 mpt5 = MPT5.GetMPT5Instance();
		if(mpt5 == null)
			return null;
		
		if(as8_DataParam == null)
			data_Length = 0;
		else
			data_Length = as8_DataParam.length;
		
		tel_id_odes = mpt5.IncTelIDAndGet();
		// Header length before the caller's data: 2 for taximeter requests (command byte, telegram
		// id, with ZapisovatKlicTisk ignored), otherwise 1 (telegram id) or 7 when a 4-byte key
		// and 2-byte seed follow. Example: a 2-byte parameter ID with key/seed gives a 9-byte
		// payload.
		int PocetBPovinne, PocetBPovinneTisk = ZapisovatKlicTisk?7:1;

		if(t_CommandID == Cmd_IDs_t.TAXIMETER_REQUEST)
			PocetBPovinne = 2;
		else
			PocetBPovinne = PocetBPovinneTisk; 
		
		byte[] au8_DataWithID = new byte[data_Length + PocetBPovinne];
			
		if(t_CommandID == Cmd_IDs_t.TAXIMETER_REQUEST)
		{
			au8_DataWithID[0] = tax_cmd;
			au8_DataWithID[1] = tel_id_odes;
			// Stored before sending so the dispatcher can tell this answer from other taximeter
			// answers carrying the same telegram id.
			this.tax_cmd_response = tax_cmd_response;
		}
		else
		{
			au8_DataWithID[0] = tel_id_odes;
			if(ZapisovatKlicTisk)
			{
				//k tisku se musi vlozit seed
				ZapisKlicSeed(au8_DataWithID, 1);			
			}
		}
			
		//data
		for(int i=0; i<data_Length; i++)
			au8_DataWithID[PocetBPovinne + i] = as8_DataParam[i];
		
		// Set before the packet is queued so a fast reply already finds the expected code.
		this.t_CommandIDResponse = t_CommandIDResponse;
		byte[] as8_Packet = mpt5.Vytvor_paket_s_obalkou2_3SE((byte)t_CommandID.ordinal(), au8_DataWithID);
		
		// Prijato is cleared and the object registered before queuing, so a flag left by an
		// earlier request cannot end this wait and a quick reply is not missed.
		synchronized (AktivniModuly) {
			Prijato = false;
			if(!BezDetekceVysledku)
			{
				if(!AktivniModuly.contains(this))
					AktivniModuly.add(this);
			}
		}
		mpt5.PridejDoFrontyKOdeslani(as8_Packet);
		
		//cekani na odpoved
		if(!CekatOdpoved)
			return null;
		
		// Each outer pass is ten 10 ms sleeps, about 100 ms, and passes run while the counter goes
		// from N down to 0, so N+1 passes; the default 20 waits about 2.1 s. On a reply the
		// counter is set to -1, the decrement makes it -2 and the loop ends.
		cekani:
		while(timeoutMsx100 >= 0)
		{
			for(int i=0;i<10;i++)
			{
				try {
					Thread.sleep(10);
					synchronized (AktivniModuly) {
						if(Prijato)
						{
							// An object still in async mode stays registered so later async
							// packets keep reaching it.
							if(TypAsynchroPaketu == 0)
								AktivniModuly.remove(this);
							//vyvola konec cekani na odpoved
							timeoutMsx100 = -1;
							break;
						}
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
					//pri preruseni se cekani opakuje bez snizeni citace
					continue cekani;
				}
			}
			timeoutMsx100--;
		}
		
		// Removal is repeated here for the timeout path; PrijBajty is cleared so a later call
		// cannot return this reply again.
		byte[] ret = null;
		synchronized (AktivniModuly) {
			if(TypAsynchroPaketu == 0)
				AktivniModuly.remove(this);
			if(Prijato)
			{
				ret = PrijBajty;
				PrijBajty = null;
			}
		}
		return ret;		
	}
	
	/**
	 * Writes a 4-byte key and then a 2-byte seed into six bytes starting at poz_key; with poz_key
	 * 1 this fills bytes 1 to 6, which is why the key/seed header is 7 bytes long.
	 */
	protected void ZapisKlicSeed(byte[] Data, int poz_key)
	{
		int seed = 0;
		long key = 0;
		Utils.Zapis4BMSBLSB((int)key, Data, poz_key);
		Utils.Zapis2BMSBLSB(seed, Data, poz_key + 4);  //Seed      
	}
	
	protected byte[] s8_SendRequestPARAM_VALUE_GET_REQsKontrolou(Parameters.Individual_t Param)
	{
		return s8_SendRequestPARAM_VALUE_GET_REQsKontrolou(Param, TIMEOUT_MSx100_DEFAULT);
	}
	
	protected byte[] s8_SendRequestPARAM_VALUE_GET_REQsKontrolou(Parameters.Individual_t Param, int timeoutMsx100)
	{
		int PocetBPovinne = 0;
		// The enum ordinal is the parameter ID, sent high byte first: ordinal 300 goes out as
		// 0x01, 0x2C.
		int IDParam = Param.ordinal();
		byte[] ret = s8_SendRequest(Cmd_IDs_t.PARAM_VALUE_GET_REQ, Cmd_IDs_t.PARAM_VALUE_GET_ANSWER, new byte[]{(byte)(IDParam>>8), (byte)IDParam}, timeoutMsx100);
		
		// The reply is accepted only if it is a PARAM_VALUE_GET_ANSWER, its first data byte
		// (status) is 0 and the next two bytes repeat the requested ID; any failure, including a
		// timeout, gives null.
		if(ret == null)
			return null;
		else
			if(TypPak != Cmd_IDs_t.PARAM_VALUE_GET_ANSWER.ordinal())
				return null;
			else
				if(ret[PozData + PocetBPovinne] != 0)
					return null;
				else
					if(Utils.Ziskej16bMSB_LSB(ret, PozData + PocetBPovinne + 1) != IDParam)
						return null;
			
		return ret;
	}
	
	protected byte[] s8_SendRequestSystemTaximeterPARAM_VALUE_GET_REQsKontrolou(int IDParam)
	{
		byte[] ret = s8_SendRequestToTaximeter(Cmd_TypPak_taximeter.TYP_PAK_NACTI_SYS_PAR_DOTAZ, Cmd_TypPak_taximeter.TYP_PAK_NACTI_SYS_PAR_ODP, new byte[]{(byte)(IDParam>>8), (byte)IDParam});
		
		if(ret == null)
			return null;
		
		// Taximeter data starts two bytes after PozData, past the answer type and telegram id;
		// there byte 0 is the status and bytes 1 to 2 the echoed parameter ID.
		int poz_data = GetPozDataTaximeterPacket();
		if(ret[poz_data] != 0)
			return null;
		else
			if(Utils.Ziskej16bMSB_LSB(ret, poz_data+1) != IDParam)
				return null;
			
		return ret;
	}

	protected byte[] s8_SendRequestKonfigTaximeterPARAM_VALUE_GET_REQsKontrolou(int IDParam)
	{
		return s8_SendRequestKonfigTaximeterPARAM_VALUE_GET_REQsKontrolou(IDParam, TIMEOUT_MSx100_DEFAULT);
	}

	protected byte[] s8_SendRequestKonfigTaximeterPARAM_VALUE_GET_REQsKontrolou(int IDParam, int timeoutMsx100)
	{
		byte[] ret = s8_SendRequestToTaximeter(Cmd_TypPak_taximeter.TYP_PAK_KONF_PAR_NACTI_DOTAZ, Cmd_TypPak_taximeter.TYP_PAK_KONF_PAR_NACTI_ODP,false, new byte[]{(byte)(IDParam>>8), (byte)IDParam}, true, timeoutMsx100, false);
		
		if(ret == null)
			return null;
		
		int poz_dataTax = GetPozDataTaximeterPacket();		
		if(ret[poz_dataTax] != 0)
			return null;
		else
			if(Utils.Ziskej16bMSB_LSB(ret, poz_dataTax + 1) != IDParam)
				return null;
			
		return ret;
	}
	
	protected byte[] s8_SendRequestKonfigTaximeterPARAM_VALUE_SET_REQsKontrolou(int IDParam, long Cislo4B)
	{
		return s8_SendRequestKonfigTaximeterPARAM_VALUE_SET_REQsKontrolou(IDParam, Cislo4B, TIMEOUT_MSx100_DEFAULT);
	}
	
	protected byte[] s8_SendRequestKonfigTaximeterPARAM_VALUE_SET_REQsKontrolou(int IDParam, long Cislo4B, int timeoutMsx100)
	{
		// The int cast keeps the low 32 bits of Cislo4B, so 0x100000005 would be sent as 5.
		int value = (int) (Cislo4B & 0xFFFFFFFF);//odstran vsechny pritele bity
		// Payload layout: parameter ID in bytes 0 to 1, value in bytes 2 to 5.
		byte[] data = new byte[6];
		Utils.Zapis2BMSBLSB(IDParam, data, 0);
		Utils.Zapis4BMSBLSB(value, data, 2);

		byte[] ret = s8_SendRequestToTaximeter(Cmd_TypPak_taximeter.TYP_PAK_KONF_PAR_NASTAV_DOTAZ, Cmd_TypPak_taximeter.TYP_PAK_KONF_PAR_NASTAV_ODP,false, data, true, timeoutMsx100, false);
		
		if(ret == null)
			return null;
		
		int poz_dataTax = GetPozDataTaximeterPacket();		
		if(ret[poz_dataTax] != 0)
			return null;
		else
			if(Utils.Ziskej16bMSB_LSB(ret, poz_dataTax + 1) != IDParam)
				return null;
			else
				if(Utils.Ziskej32bMSB_LSB_Long(ret, poz_dataTax + 3) != Cislo4B)
					return null;
			
		return ret;
	}
	
	//zapisuje klic a seed (pro tisk)
	protected boolean s8_SendRequestPARAM_VALUE_SET_REQsKontrolou(int IDParam, byte value)
	{
		// The single byte becomes the lowest byte of a 4-byte value, e.g. 7 is sent as 0, 0, 0, 7.
		byte[] ret = s8_SendRequestPARAM_VALUE_SET_REQsKontrolou(IDParam, new byte[]{0, 0, 0, value});		
		return ret!=null;
	}
	
	//zapisuje klic a seed (pro tisk)
	protected byte[] s8_SendRequestPARAM_VALUE_SET_REQsKontrolou(int IDParam, byte[] buffer)
	{
		// Parameter ID is written high byte first, followed by the caller's bytes unchanged; the
		// request itself adds the telegram id and key/seed header in front.
		byte[] data = new byte[buffer.length + 2];
		data[0] = (byte) ((IDParam>>8) & 0xFF);
		data[1] = (byte) (IDParam & 0xFF);
		System.arraycopy(buffer, 0, data, 2, buffer.length);
		
		byte[] ret = s8_SendRequest(Cmd_IDs_t.PARAM_VALUE_SET_REQ, Cmd_IDs_t.PARAM_VALUE_SET_ANSWER, (byte)0, (byte)0,true, data, true, TIMEOUT_MSx100_DEFAULT);
		
		if(ret == null)
			return null;
		else
			if(TypPak != Cmd_IDs_t.PARAM_VALUE_SET_ANSWER.ordinal())
				return null;
			else
				if(ret[PozData] != 0)
					return null;
			
		return ret;
	}
	
	/**
	 * Resets the end flag and gives the wait about 2 s, then registers the object so packets of
	 * type TypAsynchroPaketu are routed to ZpracujAsynchroAVratJestliJeKonecOK; this must run
	 * before the request that starts the stream.
	 */
	protected void SpustAsynchroRezim(int TypAsynchroPaketu)
	{
		synchronized (ZamekAsynchro) {
			DobaCekani = TIMEOUT_MSx100_DEFAULT;
			KonecOk = false;
		}

		synchronized (AktivniModuly) {
			this.TypAsynchroPaketu = TypAsynchroPaketu;
			if(!AktivniModuly.contains(this))
				AktivniModuly.add(this);
		}
	}

	/**
	 * Clearing the type to 0 also lets s8_SendRequest remove the object after its next reply.
	 */
	protected void StopAsynchroRezim()
	{
		synchronized (AktivniModuly) {
			TypAsynchroPaketu = 0;
			if(AktivniModuly.contains(this))
				AktivniModuly.remove(this);
		}
	}
	
	/**
	 * Sleeps 100 ms per step and counts DobaCekani down until the handler reports the end or the
	 * counter goes below zero; a start value of 20 with no packets gives about 21 steps, roughly
	 * 2.1 s. Returns whether the end was reported rather than timed out.
	 */
	protected boolean ZiskejNactenyVsechnyAsynchroPakety() {
		while(true)
		{
			try {
				Thread.sleep(TIMEOUT__MS_ASYNC_SLEEP);
				synchronized (ZamekAsynchro) {
					DobaCekani--;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
			synchronized (ZamekAsynchro) {
				if(KonecOk || DobaCekani < 0)
					break;
			}
		}
		
		synchronized (ZamekAsynchro) {
			return KonecOk;
		}
	}
	/**
	 * The base version reports not finished for every packet, so with it the async wait ends only
	 * when DobaCekani runs out.
	 */
	protected boolean ZpracujAsynchroAVratJestliJeKonecOK(Paket paket) {		
		return false;
	}

	
	public int GetPozDataPrinterPacket()
	{
		return PozData;
	}
	
	public int GetPozDataTaximeterPacket()
	{
		return PozData + 2;
	}
	
	//tato metoda je volana pokazdy kdyz se prijme paket
	public static void ProvedZpracovaniDat(int TypPak, byte tel_id, int DelkaPak, int PozData, ArrayList<Byte> PrichoziBajty)
	{
		synchronized (AktivniModuly) {
			//testuj jestli se nekteremu pozadavkovymu objektu - ZakladKomunikace nastavi prijato na true
			for(int i=0;i<AktivniModuly.size(); i++)
			{
				ZakladKomunikace modul = AktivniModuly.get(i);
					
				// A module matches its own reply by code and telegram id, or any packet of its
				// async type; for taximeter answers the byte at PozData must also equal the
				// expected answer type. The loop does not stop at the first match, so several
				// modules can receive one packet.
				if(((modul.t_CommandIDResponse != null && modul.tel_id_odes == tel_id && modul.t_CommandIDResponse.ordinal() == TypPak)
						|| TypPak == modul.TypAsynchroPaketu)
						&& (TypPak != Cmd_IDs_t.TAXAMETER_ANSWER.ordinal() || PrichoziBajty.get(PozData) == modul.tax_cmd_response))//pro taximeter kontroluj z paketu jeho navratovy typ pro ktery ovocuje
						{
					
					// Copies the whole packet of DelkaPak bytes, header included, so PozData still
					// indexes the data inside the copy.
					byte [] DataPaket = new byte[DelkaPak];
					for(int ib=0; ib < DataPaket.length; ib++)
						DataPaket[ib] = PrichoziBajty.get(ib);
				
					// An async match takes precedence over an ordinary reply, so such a packet
					// never sets Prijato.
					if(TypPak == modul.TypAsynchroPaketu)
					{
						Paket paket = new Paket();
						paket.Data = DataPaket;
						paket.TypPak = TypPak;
						paket.tel_id = tel_id;
						paket.DelkaPak = DelkaPak;
						paket.PozData = PozData;
						
						//resetuj asynchronni cas
						synchronized (modul.ZamekAsynchro) {
							modul.DobaCekani = modul.TIMEOUT_MSx100_LONG;
						}

						// Runs the handler while both AktivniModuly and ZamekAsynchro are held;
						// afterwards DobaCekani is 0 on the final packet, otherwise 20, giving the
						// waiter another 2 s for each packet.
						synchronized (modul.ZamekAsynchro) {
							modul.KonecOk = modul.ZpracujAsynchroAVratJestliJeKonecOK(paket);
							if(modul.KonecOk)
								modul.DobaCekani = 0;
							else
								modul.DobaCekani = TIMEOUT_MSx100_DEFAULT;
						}
					}
					else
					{
						modul.PrijBajty = DataPaket;
						modul.TypPak = TypPak;
						modul.tel_id = tel_id;
						modul.DelkaPak = DelkaPak;
						modul.PozData = PozData;						
						// Set last, under the same lock the waiting loop reads it with, so the
						// fields above are already filled when the waiter sees it.
						modul.Prijato = true;
					}
				}
			}
		}
	}
}
