/*
 * Copies a set of taxi tariffs received from the server into the taximeter, clears its receipt and
 * workshift lists, and then confirms the write to the server. MetodaPrevUIvlakno resets the
 * result. MetodaNaPozadiVSamostatnemVlakne then builds one 14-byte record per list slot,
 * authorizes, and writes each record with retries and an echo check. It deletes both lists and
 * posts the acknowledgement. Uspech, KodChyby and ErrText are shared between the background thread
 * and MetodaUkonceniUIVlakno, which hands them to ResultListener once the background work has
 * finished.
 */
package com.pritavel.mpt5lib;

import android.os.SystemClock;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KomTaxiSazbyUloz extends KomunikacniJednotka
{
    MPT5.ITaxiTariffsListener ResultListener;
    /**
     * Written only by the background thread; read in MetodaUkonceniUIVlakno, which runs after the
     * background method has returned.
     */
    boolean Uspech;
    int KodChyby;
    String ErrText;
    final int ID_SEZ_UCTENKY_SE = 6;
    final int ID_SEZ_SMENY_SE = 10;
    final int IDPar_PovolBudSaz = 2021;

    /**
     * Positive result codes are not listed here: they are the taximeter's own error byte (0..255)
     * or a code returned by the server.
     */
    public static final int RESULT_OK = 0;
    public static final int ErrOTHER = -1;
    public static final int ErrorAUTHORIZATION = -2;
    public static final int ErrorTIMEOUT = -3;
    public static final int ErrorBadWrittenData = -4;
    public static final int ErrorServerAckAfterTransferTariff = -5;
    public static final int ErrorServerConnection = -6;
    public static final int ErrorDeleteWorkshiftsAndReceipts = -7;

    JsonNastavNaServerNoveSazbyUspesneZapsanyRequest NastavNaServerNoveSazbyUspesneZapsanyRequest = new JsonNastavNaServerNoveSazbyUspesneZapsanyRequest();
    ZakladKomunikace komModul = new ZakladKomunikace();

    KomTaxiSazbyNaServeru.JsonNactiNoveTaxiSazbyResponse DataToSend;

    public KomTaxiSazbyUloz(MPT5.ITaxiTariffsListener ResultListener, KomTaxiSazbyNaServeru.JsonNactiNoveTaxiSazbyResponse DataToSend){
        this.ResultListener = ResultListener;
        this.DataToSend = DataToSend;
    }

    @Override
    protected void MetodaPrevUIvlakno() {
        // Start from ErrOTHER so that any early exit reports a failure unless a more specific code
        // is set.
        KodChyby = ErrOTHER;
        Uspech = false;
        ErrText = "";
    }

    @Override
    protected void MetodaNaPozadiVSamostatnemVlakne() {
        // Indexed directly by TariffID, so index 0 stays unused and every TariffID from the server
        // must be in 1..LIST_ITEMS, the only slots filled below.
        byte[][] SazbyKOdeslani = new byte[100][];

        // Every slot gets a record carrying only its ID, so a slot the server did not send is
        // still written, with all other bytes, including the flag at index 1, left at 0.
        for(byte i = 1; i <= TariffListModule.LIST_ITEMS; i++){
            byte[] sazbaX = new byte[14];
            sazbaX[0] = i;
            SazbyKOdeslani[i] = sazbaX;
        }

        for(int i = 0; i < DataToSend.TaxiSazby.length; i++){
            TariffListItem sazbaServer = DataToSend.TaxiSazby[i];
            byte[] sazbaKOdeslaniPoslat = SazbyKOdeslani[sazbaServer.TariffID];
            sazbaKOdeslaniPoslat[0] = sazbaServer.TariffID;
            sazbaKOdeslaniPoslat[1] = 1;
            // Record layout: [0] ID, [1] flag, [2..5] InitialCharge, [6..7] InitialDistance_m,
            // [8..9] InitialTimeDupl_s, [10..11] PricePerDistance, [12..13] PricePerTime, filling
            // the 14 bytes exactly.
            Utils.Zapis4BMSBLSB(Utils.Vynasobx10exp(sazbaServer.InitialCharge, 2), sazbaKOdeslaniPoslat, 2);
            Utils.Zapis2BMSBLSB(sazbaServer.InitialDistance_m, sazbaKOdeslaniPoslat, 6);
            Utils.Zapis2BMSBLSB(sazbaServer.InitialTimeDupl_s, sazbaKOdeslaniPoslat, 8);
            Utils.Zapis2BMSBLSB(Utils.Vynasobx10exp(sazbaServer.PricePerDistance, 2), sazbaKOdeslaniPoslat, 10);
            Utils.Zapis2BMSBLSB(Utils.Vynasobx10exp(sazbaServer.PricePerTime, 2), sazbaKOdeslaniPoslat, 12);
        }

        // Authorization is tried twice before the whole transfer gives up with ErrorAUTHORIZATION.
        KomAutorizace komAutorizace = new KomAutorizace(DataToSend.ZiskejCisloServisu(), DataToSend.ZiskejOpravneni());
        if(!komAutorizace.ProvedAutorizaci(this)){
            //jeste jednou
            if(!komAutorizace.ProvedAutorizaci(this)) {
                KodChyby = ErrorAUTHORIZATION;
                ErrText = "Bad authorization to taximeter";
                return;
            }
        }

        // IDPar_PovolBudSaz is set to 0 before any tariff is written; the result of this call is
        // not checked.
        komModul.s8_SendRequestKonfigTaximeterPARAM_VALUE_SET_REQsKontrolou(IDPar_PovolBudSaz, 0L);

        byte[] kodChybyneuspech = new byte[1];
        boolean[] timeout = new boolean[1];
        boolean[] bad_tariff_data = new boolean[1];
        long dtAutor = SystemClock.elapsedRealtime();
        for(byte i = 1; i <= TariffListModule.LIST_ITEMS; i++){
            byte[] data = SazbyKOdeslani[i];
            // The output flags are reset for each slot so that the outcome of the previous slot
            // cannot leak into this one.
            kodChybyneuspech[0] = -1;
            timeout[0] = false;
            bad_tariff_data[0] = false;
            if(!ZapisSazbu(data, komModul, kodChybyneuspech, timeout, bad_tariff_data)){
                // Precedence: a bad echo wins over a timeout, which wins over the taximeter's
                // error code; ErrText stays empty in the last case.
                if(bad_tariff_data[0]) {
                    KodChyby = ErrorBadWrittenData;
                    ErrText = "Bad written tariffs";
                }else if(timeout[0]){
                    KodChyby = ErrorTIMEOUT;
                    ErrText = "Timeout";
                }
                else{
                    // Masking turns the signed byte into 0..255, e.g. a reply byte of -2 gives
                    // code 254.
                    KodChyby = kodChybyneuspech[0] & 255;
                }
                return;
            }

            // elapsedRealtime is monotonic, so wall-clock changes do not affect this;
            // authorization is renewed once more than 1500 ms have passed, and its result is
            // ignored.
            if((dtAutor+1500) < SystemClock.elapsedRealtime()) {
                //kazde 1,5 sekundy autorizovat
                komAutorizace.ProvedAutorizaci(this);
                dtAutor = SystemClock.elapsedRealtime();
            }
        }

        komAutorizace.ProvedAutorizaci(this);

        //na konec vymazat smeny a uctenky
        if(!VymazUctenkyASmeny()){
            KodChyby = ErrorDeleteWorkshiftsAndReceipts;
            ErrText = "Tariffs sent to taximeter but error at deleting of workshifts and receipts.";
            return;
        }

        //uspech, nyni ackujeme naserveru zapsanost
        int ackServer;
        // The code in ErrText is ErrorTIMEOUT, ErrorServerConnection or the server's own code.
        if((ackServer = NastavNaServerNoveSazbyUspesneZapsany()) != 0){
            KodChyby = ErrorServerAckAfterTransferTariff;
            ErrText = "Tariffs sent to taximeter but server communication error. Repeat write to taximeter. Error code: "+ackServer;
            Uspech = false;
            return;
        }
        KodChyby = RESULT_OK;
        Uspech = true;
    }

    private boolean VymazUctenkyASmeny() {
        // Order is: unprotect both lists, delete both, protect both again; a null reply at any
        // step returns false at once.
        if(OtherPackets.SendWriteProtectList(ID_SEZ_UCTENKY_SE, (byte)0) == null)return false;
        if(OtherPackets.SendWriteProtectList(ID_SEZ_SMENY_SE, (byte)0) == null)return false;
        if(OtherPackets.DeleteList(ID_SEZ_UCTENKY_SE) == null)return false;
        if(OtherPackets.DeleteList(ID_SEZ_SMENY_SE) == null)return false;
        if(OtherPackets.SendWriteProtectList(ID_SEZ_UCTENKY_SE, (byte)1) == null)return false;
        return !(OtherPackets.SendWriteProtectList(ID_SEZ_SMENY_SE, (byte)1) == null);
    }

    @Override
    protected void MetodaUkonceniUIVlakno() {
        // Runs on the main thread through run() in KomunikacniJednotka.
        ResultListener.OnResultSaveTaxiTariffsFromServerToTaximeter(Uspech, KodChyby, ErrText);
    }

    private boolean ZapisSazbu(byte[] dataSazby, ZakladKomunikace komModul, byte[] err_code, boolean[] timeout, boolean[] bad_tariff_data){
        // Up to three attempts; err_code and timeout describe the last attempt, but
        // bad_tariff_data stays true once any attempt set it.
        for(int i = 0; i < 3; i++){
            if(ZapisSazbuJedenPokus(dataSazby, komModul, err_code, timeout, bad_tariff_data))return true;
        }
        return false;
    }

    private boolean ZapisSazbuJedenPokus(byte[] dataSazby, ZakladKomunikace komModul, byte[] err_code, boolean[] timeout, boolean[] bad_tariff_data) {
        byte[] odp = komModul.s8_SendRequestToTaximeter((byte) 22, (byte) 23, dataSazby);
        // A null reply counts as a timeout; otherwise the error byte sits at PozData+2 and the
        // echoed record starts at PozData+3.
        timeout[0] = (odp == null);
        if(timeout[0])return false;
        byte kodChyby = odp[komModul.PozData + 2];
        err_code[0] = kodChyby;
        boolean uspech = (kodChyby == 0);
        //jeste se podivame zda data obsahuje tytez co byly
        if(uspech){
            // Success needs error code 0 and every byte of the echo equal to the record sent.
            for(int i = 0; i < dataSazby.length; i++){
                if(dataSazby[i] != odp[komModul.PozData + 3 + i]){
                    bad_tariff_data[0] = true;
                    return false;
                }
            }
        }
        return uspech;
    }

    private int NastavNaServerNoveSazbyUspesneZapsany() {
        byte[] ret;
        // The 4-byte value read from system parameter 20 is sent to the server as
        // vyrcislotaxametru together with the tariff JSON.
        ret = komModul.s8_SendRequestSystemTaximeterPARAM_VALUE_GET_REQsKontrolou(20);
        if(ret == null)return ErrorTIMEOUT;
        int nacteneVC = Utils.getMSBLSB(ret, komModul.GetPozDataTaximeterPacket() + 3, 4);
        NastavNaServerNoveSazbyUspesneZapsanyRequest.NastavHodnoty(nacteneVC, ServiceRequest.TAX_MPT_5_SE, true, DataToSend.JsonTaxiSazby);

        JsonNastavNaServerNoveSazbyUspesneZapsanyResponse response = null;
        try
        {
            // A 30 s read timeout; any IOException or JSONException, including from either server,
            // ends up as ErrorServerConnection.
            JSONObject jsonObject = ExecutePOSTQuerry("NastavNoveTaxiSazbyZapsanyPresApp", NastavNaServerNoveSazbyUspesneZapsanyRequest, 30000);
            response = new JsonNastavNaServerNoveSazbyUspesneZapsanyResponse(jsonObject);
        }
        catch (IOException | JSONException ex)
        {
            response = null;
        }


        if(response == null)return ErrorServerConnection;
        if(response.Uspech)
            return 0;
        else
            return response.KodChyby;

    }

    @Override
    protected void OnDestroy() {

    }

    /**
     * Reads kod_chyby and uspech from the server's reply.
     */
    class JsonNastavNaServerNoveSazbyUspesneZapsanyResponse extends ServiceResponse
    {
        boolean Uspech;
        int KodChyby;

        public JsonNastavNaServerNoveSazbyUspesneZapsanyResponse(JSONObject source) {
            super(source);
        }

        @Override
        protected void LoadEntityDataCore(JSONObjectAdapter source) throws JSONException
        {
            KodChyby = source.getInt("kod_chyby");
            Uspech = source.getBoolean("uspech");
        }
    }

    class JsonNastavNaServerNoveSazbyUspesneZapsanyRequest extends ServiceRequest {
        int VC;
        int TypTax;
        boolean ZapsanoDoTaxametru;
        JSONArray JsonTaxiSazby;

        public void NastavHodnoty(int VC, int TypTax, boolean ZapsanoDoTaxametru, JSONArray JsonTaxiSazby){
            this.VC = VC;
            this.TypTax = TypTax;
            this.ZapsanoDoTaxametru = ZapsanoDoTaxametru;
            this.JsonTaxiSazby = JsonTaxiSazby;
        }

        /**
         * Field names written here form the JSON body sent to NastavNoveTaxiSazbyZapsanyPresApp.
         */
        @Override
        protected void WriteValues()
        {
            WriteValue("dalsidata", "YOUR_API_SECRET");
            WriteValue("typtaxametru", TypTax);
            WriteValue("vyrcislotaxametru", VC);
            WriteValue("zapsano_do_taxametru", ZapsanoDoTaxametru);
            WriteValue("taxi_sazby", JsonTaxiSazby);
        }
    }
}
