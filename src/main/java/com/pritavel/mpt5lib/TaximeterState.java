/*
 * Turns the taximeter's status packets into a decoded TaxiCurrentState. ZpracovanaPrichoziData
 * accepts a matching packet and posts a 133-byte copy of its data to an Android Handler, and
 * NastavVypnuto posts a block of the same size that marks the meter as off. Parse decodes such a
 * block at fixed offsets, records the on/off flag, replaces the stored state under Lock and
 * notifies the listener. The getters read that stored state under the same lock.
 */
package com.pritavel.mpt5lib;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class TaximeterState {

    MPT5 mpt5;
    public TaximeterState(MPT5 mpt5)
    {
        this.mpt5 = mpt5;
    }

    /**
     * Claims only type 8 packets whose byte just before the data equals 1, and returns false to
     * leave any other packet unhandled. The forwarded block starts one byte past PozData.
     */
    public boolean ZpracovanaPrichoziData(ArrayList<Byte> PrichoziBajty, int typ, int delka, byte tel_id, int PozData, Handler handler)
    {
        if (typ != 8)
            return false;
        if (PrichoziBajty.get(PozData-1) != 1)
            return false;

        SendMessage(handler, mpt5.MSG_AKT_ST, PrichoziBajty, PozData+1);

        return true;
    }

    /**
     * 0x85 is 133, which matches the highest offset Parse reads, 132.
     */
    int pocetB = 0x85;
    int POZ_StavTax = 10;

    /**
     * Copies pocetB bytes starting at PozData. ArrayList.get throws if fewer remain. The Handler
     * then delivers the message on its own looper thread.
     */
    void SendMessage(Handler handler, int MSG_TYPE, ArrayList<Byte> PrichoziBajty, int PozData) {
        byte[] sendB = new byte[pocetB];
        for (int i=0; i < sendB.length; i++)
            sendB[i] = PrichoziBajty.get(PozData + i);

        Message msg = new Message();
        msg.what = MSG_TYPE;
        msg.obj = sendB;
        handler.sendMessage(msg);
    }

    final int STAV_Tax_Sleep = 0x01;
    final int STAV_Tax_Vyp = 0x03;

    /**
     * Every byte stays zero except the status byte at offset 10, which is set to 3. Decoded by
     * Parse, this block yields state OFF, taximeter_on false and zero amounts.
     */
    public void NastavVypnuto(Handler handler, int MSG_TYPE)
    {
        byte[] sendB = new byte[pocetB];

        //Vyplň pouze tyhle buňky
        sendB[POZ_StavTax] = STAV_Tax_Vyp;

        Message msg = new Message();
        msg.what = MSG_TYPE;
        msg.obj = sendB;
        handler.sendMessage(msg);
    }

    /**
     * Třída vyjadřuje aktuální stav taxametru
     */
    public class TaxiCurrentState
    {
        public int Day;
        public int Month;
        public int Year;
        public int Hour;
        public int Minute;
        public int Second;
        public int SerialNumber;
        public boolean IsFixedrice;

        public ParameterOfDrive.TaxiState State;

        public GeneralTypes.T_TimeDate BeginJourney;
        public GeneralTypes.T_TimeDate EndJourney;
        public int JourneyDistance_m;

        public double InitialCharge;
        public double Fare;
        public String FareName;
        public double Supplement;
        public String SupplementName;
        public int CurrentTariff;
        public String CurrentTariffName;

        public double DiscountAbsolute;
        public String DiscountAbsoluteName;
        public double DiscountPercent;
        public byte DiscountPercentInPercent;
        public String DiscountPercentName;

        public int VehicleSpeedInJourney_kmh;
        public CalculationMethod_t CalculationMethod;
    }

    public enum CalculationMethod_t { NO_CALCULATION, BASED_ON_TIME, BASED_ON_DISTANCE, DOUBLE };

    public interface OnCurrentStateListener {
        void OnReceive(TaxiCurrentState CurrentState);
    };

    /**
     * Starts as an empty object whose State is null. Each Parse replaces the whole object instead
     * of editing it.
     */
    protected TaxiCurrentState ActualTaxiState = new TaxiCurrentState();
    OnCurrentStateListener CurrentStateListener = null;

    Object Lock = new Object();
    boolean taximeter_on;
    /**
     * Static, so a single lock serves every instance, while taximeter_on belongs to each instance.
     */
    static Object tax_connected_lock = new Object();

    void SetTaximeterOn(boolean value) {
        synchronized (tax_connected_lock) {
            taximeter_on = value;
        }
    }
    public boolean GetTaximeterOn() {
        boolean ret;
        synchronized (tax_connected_lock) {
            ret = taximeter_on;
        }
        return ret;
    }

    /**
     * Expects at least 133 bytes, as built by SendMessage or NastavVypnuto. It fills a new object
     * before storing it, so readers never see a half-filled state.
     */
    public void Parse(byte[] data)
    {
        TaxiCurrentState ts = new TaxiCurrentState();

        // Masking with 0xff reads each byte as unsigned, from 0 to 255.
        ts.Day = data[0] & 0xff;
        ts.Month = data[1] & 0xff;
        ts.Year = data[2] & 0xff;
        ts.Hour = data[3] & 0xff;
        ts.Minute = data[4] & 0xff;
        ts.Second = data[5] & 0xff;
        ts.SerialNumber = Utils.getMSBLSB(data, 6, 4);

        byte funkce = data[POZ_StavTax];
        switch (funkce) {   //todo vyřešit stavy
            case STAV_Tax_Sleep: {        //SLEEP
                ts.State = ParameterOfDrive.TaxiState.OFF;
                break;
            }
            case 0x02: {        //FREE_RIDE
                ts.State = ParameterOfDrive.TaxiState.FREE;
                break;
            }
            case STAV_Tax_Vyp: {        //Vypnuto
                ts.State = ParameterOfDrive.TaxiState.OFF;
                break;
            }
            // IsFixedrice becomes true only for 0x14. It is set false here and left at its default
            // false for every other code.
            case 0x0a: {
                ts.IsFixedrice = false;
                ts.State = ParameterOfDrive.TaxiState.HIRED;
                break;
            }

            case 0x14:    //fixní cena
            {
                ts.IsFixedrice = true;
                ts.State = ParameterOfDrive.TaxiState.HIRED;
                break;
            }
            case 0x0b:
            case 0x0c:
            case 0x15:
            case 0x16:
            {
                ts.State = ParameterOfDrive.TaxiState.KASA;
                break;
            }
            default: {
                ts.State = ParameterOfDrive.TaxiState.UNKNOWN;
                break;
            }
        }
        // The meter counts as on for every status except 0x01 and 0x03, including codes decoded as
        // UNKNOWN.
        SetTaximeterOn(((data[POZ_StavTax] == STAV_Tax_Vyp) || (data[POZ_StavTax] == STAV_Tax_Sleep)) ? false : true); //0x03 je vypnuto, 0x01 spánek

        // The start and end timestamps are decoded by T_TimeDate from offsets 13 and 19.
        ts.BeginJourney = new GeneralTypes().new T_TimeDate(data, 13);
        ts.EndJourney = new GeneralTypes().new T_TimeDate(data, 19);

        ts.JourneyDistance_m = Utils.getMSBLSB(data,42,4);
        // Amounts are in hundredths, so 1250 becomes 12.50.
        ts.InitialCharge = Utils.getMSBLSB(data,66,4) / 100.0;
        ts.Fare = Utils.getMSBLSB(data,70,4) / 100.0;
        ts.CurrentTariff = Utils.getMSBLSB(data,54,1);
        // Text fields are 11 bytes long and are converted by PrekodujTtext.
        ts.CurrentTariffName = Utils.PrekodujTtext(data,55, 11);
        ts.FareName = Utils.PrekodujTtext(data,74, 11);
        ts.Supplement = Utils.getMSBLSB(data,85,4) / 100.0;
        ts.SupplementName = Utils.PrekodujTtext(data,89, 11);

        ts.DiscountAbsolute = Utils.getMSBLSB(data,100,4) / 100.0;
        ts.DiscountAbsoluteName = Utils.PrekodujTtext(data,104, 11);
        ts.DiscountPercent = Utils.getMSBLSB(data,115,4) / 100.0;
        ts.DiscountPercentInPercent = data[119];
        ts.DiscountPercentName = Utils.PrekodujTtext(data,120, 11);

        ts.VehicleSpeedInJourney_kmh = data[131] & 0xff;

        // bity 4-5 bajtu 132 určují způsob výpočtu
        if (((data[132] & 0x30) >> 4) == 0)
            ts.CalculationMethod = CalculationMethod_t.NO_CALCULATION;
        // Example: with data[132] = 0x25, masking gives 0x20 and shifting gives 2, so the method
        // is BASED_ON_DISTANCE. All four possible values are covered, so the field is always set.
        if (((data[132] & 0x30) >> 4) == 1)
            ts.CalculationMethod = CalculationMethod_t.BASED_ON_TIME;
        if (((data[132] & 0x30) >> 4) == 2)
            ts.CalculationMethod = CalculationMethod_t.BASED_ON_DISTANCE;
        if (((data[132] & 0x30) >> 4) == 3)
            ts.CalculationMethod = CalculationMethod_t.DOUBLE;

        synchronized (Lock) {
            this.ActualTaxiState = ts;
        }

        // The listener runs after the lock is released, on the thread that called Parse, and
        // receives the same object the getters now return.
        if (CurrentStateListener != null)
            CurrentStateListener.OnReceive(ts);
    }

    ParameterOfDrive.TaxiState GetActualTaxiState()
    {
        synchronized(Lock) {
            // This branch runs only if the field itself is null. Before the first Parse the
            // initial object is present, so its unset State, null, is returned.
            if (ActualTaxiState == null)
                return ParameterOfDrive.TaxiState.UNKNOWN;
            else
                return ActualTaxiState.State;
        }
    }

    int GetSerialNumber()
    {
        synchronized(Lock) {
            return ActualTaxiState.SerialNumber;
        }
    }

    boolean IsFixedPrice() {
        synchronized (Lock) {
            return ActualTaxiState.IsFixedrice;
        }
    }
}
