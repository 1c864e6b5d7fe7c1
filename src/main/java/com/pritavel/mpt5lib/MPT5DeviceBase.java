package com.pritavel.mpt5lib;

//! \brief Verejne API pro praci s taxametrem MPT5
public class MPT5DeviceBase {

    //! \brief Nastaveni listeneru aktualniho stavu taxametru
    public static void SetOnCurrentStateListener(TaximeterState.OnCurrentStateListener  OnCurrentStateListener_in)throws Exception{
        // Every call in this class throws a plain Exception when InitAPI has not run or Exit has
        // cleared the instance.
        MPT5 Api = MPT5.GetMPT5Instance();
        if(Api == null){
            throw new Exception();
        }

        // Stored on the current TaximeterState. Each InitAPI creates a new one, so the listener
        // has to be set again after re-initialising.
        Api.aktStav.CurrentStateListener = OnCurrentStateListener_in;
    }

    // \brief Nastaveni listeneru, ktery bude o stazeni taxi tarifu ze serveru a zmene nastaveni taxi tarifu zde na taxametru
    public static void SetTaxiTariffsListener(MPT5.ITaxiTariffsListener TaxiTariffsListener) throws Exception{
        MPT5 Api = MPT5.GetMPT5Instance();
        if(Api == null){
            throw new Exception();
        }

        // Null is allowed and stops delivery of new tariff lists. Exit also clears this listener.
        Api.TaxiTariffsListener = TaxiTariffsListener;
    }

    //! \brief Stahnuti taxi tarifu ze serveru a zmenu nastaveni tarifu na taxametru.
    public static void SaveTaxiTariffsFromServerToTaximeter(MPT5.ITaxiTariffsListener TaxiTariffsListener)throws Exception{
        MPT5 api = MPT5.GetMPT5Instance();
        if(api == null){
            throw new Exception();
        }

        // Checked separately because Exit sets this to null before it clears Instance.
        if(api.KjTaxiSazbyNaServeru == null){
            throw new Exception();
        }

        api.KjTaxiSazbyNaServeru.SaveTaxiTariffsFromServerToTaximeter(TaxiTariffsListener);
    }

    /**
     * Zmena stavu taximetru
     * @param TaxiState pozadovany novy stav taximetru
     * @return vysledek zmeny stavu
     * @throws Exception Instance is null
     */
    public static ParameterOfDrive.Result SetChangeState(ParameterOfDrive.TaxiState TaxiState) throws Exception{
        MPT5 Api = MPT5.GetMPT5Instance();
        if(Api == null){
            throw new Exception();
        }
        return  Api.parameterOfDrive.SetChangeState(TaxiState);
    }

    /**
     * Nastaveni parametru jizdy
     * @param Value hodnota
     * @param ParameterType typ parametru
     * @param TextDescription textovy popis zmeny
     * @return vysledek nastaveni
     * @throws Exception Instance is null
     */
    public static ParameterOfDrive.Result SetParameterOfDrive(int Value, ParameterOfDrive.ParameterType ParameterType, String TextDescription) throws Exception{
        MPT5 Api = MPT5.GetMPT5Instance();
        if(Api == null){
            throw new Exception();
        }
        return Api.parameterOfDrive.SetParameter(ParameterType, Value, TextDescription);
    }

    /**
     * Nastaveni parametru jizdy
     * @param Value hodnota
     * @param ParameterType typ parametru
     * @param TextDescription textovy popis zmeny
     * @return vysledek nastaveni
     * @throws Exception Instance is null
     */
    public static ParameterOfDrive.Result SetParameterOfDrive(double Value, ParameterOfDrive.ParameterType ParameterType, String TextDescription) throws Exception{
        MPT5 Api = MPT5.GetMPT5Instance();
        if(Api == null){
            throw new Exception();
        }
        return Api.parameterOfDrive.SetParameter(ParameterType, Value, TextDescription);
    }


    public static ParameterOfDrive.ResultTaximeterWakeUp WakeUpTaximeter() throws Exception{
        MPT5 Api = MPT5.GetMPT5Instance();
        if(Api == null){
            throw new Exception();
        }
        return Api.parameterOfDrive.WakeUpTaximeter();
    }

    /**
     * Zadost o identifikaci
     * @return informace o identifikaci
     * @throws Exception Instance is null
     */
    public static Identification.Result GetIdentification() throws Exception{
        MPT5 Api = MPT5.GetMPT5Instance();
        if(Api == null){
            throw new Exception();
        }
        return Api.T_Identification.GetIdentificationMPT5();
    }

    /**
     * Zadost o seznam tarifu
     * @return seznam tarifu
     * @throws Exception Instance is null
     */
    public static TariffListModule.Result GetTariffList() throws Exception{
        MPT5 Api = MPT5.GetMPT5Instance();
        if(Api == null){
            throw new Exception();
        }
        return Api.T_TariffListModule.GetListAPI();
    }
}
