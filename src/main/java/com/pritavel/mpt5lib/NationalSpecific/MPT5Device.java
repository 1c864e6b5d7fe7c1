/*
 * Exposes the taximeter device calls in this package by forwarding each static method, with its
 * arguments unchanged, to the same-named static method of MPT5DeviceBase. Results and exceptions
 * come back from the base as they are, and the class keeps no fields, so whatever state the calls
 * share is held by the base class.
 */
package com.pritavel.mpt5lib.NationalSpecific;

import com.pritavel.mpt5lib.Identification;
import com.pritavel.mpt5lib.MPT5;
import com.pritavel.mpt5lib.MPT5DeviceBase;
import com.pritavel.mpt5lib.ParameterOfDrive;
import com.pritavel.mpt5lib.TariffListModule;
import com.pritavel.mpt5lib.TaximeterState;

public class MPT5Device extends MPT5DeviceBase {
    public MPT5Device() {
    }

    /**
     * Being static, this hides the base method rather than overriding it.
     */
    public static void SetOnCurrentStateListener(TaximeterState.OnCurrentStateListener OnCurrentStateListener) throws Exception {
        MPT5DeviceBase.SetOnCurrentStateListener(OnCurrentStateListener);
    }

    public static void SetTaxiTariffsListener(MPT5.ITaxiTariffsListener TaxiTariffsListener) throws Exception {
        MPT5DeviceBase.SetTaxiTariffsListener(TaxiTariffsListener);
    }

    public static ParameterOfDrive.Result SetChangeState(ParameterOfDrive.TaxiState TaxiState) throws Exception {
        return MPT5DeviceBase.SetChangeState(TaxiState);
    }

    /**
     * Java picks this overload for int arguments; a literal 5 lands here, while 5.0 selects the
     * double overload below.
     */
    public static ParameterOfDrive.Result SetParameterOfDrive(int Value, ParameterOfDrive.ParameterType ParameterType, String TextDescription) throws Exception {
        return MPT5DeviceBase.SetParameterOfDrive(Value, ParameterType, TextDescription);
    }

    public static ParameterOfDrive.Result SetParameterOfDrive(double Value, ParameterOfDrive.ParameterType ParameterType, String TextDescription) throws Exception {
        return MPT5DeviceBase.SetParameterOfDrive(Value, ParameterType, TextDescription);
    }

    public static Identification.Result GetIdentification() throws Exception {
        return MPT5DeviceBase.GetIdentification();
    }

    public static TariffListModule.Result GetTariffList() throws Exception {
        return MPT5DeviceBase.GetTariffList();
    }
}
