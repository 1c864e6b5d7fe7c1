/*
 * Static entry points for the device library: each method fetches the MPT5 instance anew on every
 * call and hands its arguments straight to one of that instance's sub-objects (drivers, journeys,
 * printing, GPS, memories, switches, lists, workshifts, payment). Every method throws a bare
 * Exception when no instance is available; otherwise the sub-object's result object is returned
 * unchanged. The class keeps no state of its own, so any order of calls, and any rule on valid
 * arguments, is set by MPT5 and its sub-objects rather than here.
 */
package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.PrintSetTypes;
import com.pritavel.mpt5lib.NationalSpecific.UtAndBmpMemoryTypes;

/**
 * Has no fields, and every method is static, so callers use the class without creating it; the
 * instance is looked up on each call instead of cached, so a call made before MPT5 is ready fails
 * rather than touching an old instance.
 */
public class FP5DeviceBase {

    /**
     * Получить информацию о текущем зарегистрированном водителе.
     */
    public static Drivers.Result GetLoggedDriver() throws Exception {
        // Same lookup-and-check pattern as every method below: a null instance turns into an
        // exception before any sub-object is touched.
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            // The exception carries no message or cause, so a caller can only tell from where it
            // is thrown that the MPT5 instance was missing.
            throw new Exception();
        }
        // The driver calls here and below report failures through Drivers.Result rather than by
        // throwing from this class.
        return mpt5.drivers.GetLoggedDriver();
    }

    /**
     * Зарегистрировать нового водителя.
     */
    public static Drivers.Result SetCurrentDriver(final String DriverName, final int BirthYear) throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // Name and birth year go through without any check here; any validation happens in the
        // drivers object.
        return mpt5.drivers.SetCurrentDriver(DriverName, BirthYear);
    }

    /**
     * Разлогинить водителя.
     */
    public static Drivers.Result LogoutDriver() throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        return mpt5.drivers.LogoutDriver();
    }

    /**
     * Начать поездку по фикс. тарифу.
     */
    public static FixedPriceJourney.Result StartFixedPriceJourney(double Price, String TextDescription) throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // Price is passed as a double and the description as given; null or negative values are
        // not filtered here.
        return mpt5.T_FixedPriceJourney.StartFixedPriceJourney(Price, TextDescription);
    }

    /**
     * Начать поездку по стандартному тарифу.
     */
    public static TariffJourney.Result StartTariffJourney(byte TariffID) throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // The tariff ID is a byte, so callers can only pass values in the signed byte range, −128
        // to 127.
        return mpt5.tariffJourney.StartTariffJourney(TariffID);
    }

    /**
     * Напечатать стандартный (фиксированный) отчёт.
     */
    public static PrintSets.Result PrintStandardPrintout(PrintSetTypes.PrintSetIDs_t t_PrintSetID) throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // Calls Print with the print set ID alone; the overload below adds a numeric ID for
        // printouts that need one.
        return mpt5.T_PrintSets.Print(t_PrintSetID);
    }

    /**
     * Напечатать стандартный (фиксированный) отчёт с указанным ID.
     */
    public static PrintSets.Result PrintStandardPrintout(PrintSetTypes.PrintSetIDs_t t_PrintSetID, int u32_ID) throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // u32_ID is a Java int, so a value above 2147483647 arrives here as a negative number; how
        // it is sent depends on Print.
        return mpt5.T_PrintSets.Print(t_PrintSetID, u32_ID);
    }

    /**
     * Напечатать пользовательский отчёт.
     */
    public static PrintUserTask.Result PrintUserTask(UtAndBmpElement[] at_ElementArray) throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // Fixes the variant to WITHOUT_HEAD_AND_HEEL; use PrintUserTask_Extended to choose another
        // variant.
        return mpt5.T_PrintUserTask.PrintUserTask(at_ElementArray, PrintUserTask.ExternalPrintVariant.WITHOUT_HEAD_AND_HEEL);
    }

    /**
     * Напечатать пользовательский отчёт.
     * Расширенная версия функции с параметром внешнего варианта печати.
     */
    public static PrintUserTask.Result PrintUserTask_Extended(UtAndBmpElement[] at_ElementArray, PrintUserTask.ExternalPrintVariant Variant) throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // Identical to PrintUserTask apart from passing the caller's Variant through instead of
        // the fixed one.
        return mpt5.T_PrintUserTask.PrintUserTask(at_ElementArray, Variant);
    }

    /**
     * Установить режим работы GPS.
     */
    public static GPS.ModeResult SetGpsMode(GPS.GpsMode NewMode) throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        return mpt5.gps.SetGpsMode(NewMode);
    }

    /**
     * Получить установленный режим работы GPS.
     */
    public static GPS.ModeResult GetGpsMode() throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        return mpt5.gps.GetGpsMode();
    }

    /**
     * Получить GPS координаты фиксации начала поездки или ошибку.
     */
    public static GPS.PositionResult GetGpsStartRide() throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // Start and end positions use the same GetGpsPosition call and differ only in the
        // Parameters.Individual_t value: START_RIDE_GPS here, END_RIDE_GPS below.
        return mpt5.gps.GetGpsPosition(Parameters.Individual_t.START_RIDE_GPS);
    }

    /**
     * Получить GPS координаты фиксации окончания поездки или ошибку.
     */
    public static GPS.PositionResult GetGpsEndRide() throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // Errors come back inside GPS.PositionResult, not as an exception from this method.
        return mpt5.gps.GetGpsPosition(Parameters.Individual_t.END_RIDE_GPS);
    }

    /**
     * Засетить адреса начала и окончания поездки.
     */
    public static GPS.AddressResult SetBeginEndJourneyAddress(String TextStartRide, String TextEndRide) throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // Both address strings are sent in one call, so the start and end addresses are set
        // together rather than one at a time.
        return mpt5.gps.SetBeginEndJourneyAddress(TextStartRide, TextEndRide);
    }

    /**
     * Записать массив элементов в указанную память пользовательских шаблонов и изображений.
     */
    public static UtAndBmpMemories.Result WriteUtAndBitmapMemory(UtAndBmpMemoryTypes.BmpUtMemoryIDs t_MemoryType,
                                                                 UtAndBmpElement[] at_ElementArray) throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // Uses WriteUtBmpWithResult so the outcome of the memory write comes back as a
        // UtAndBmpMemories.Result object.
        return mpt5.T_UtAndBmpMemories.WriteUtBmpWithResult(t_MemoryType, at_ElementArray);
    }

    /**
     * Получить значения физических ключей.
     */
    public static SwitchesModule.Result GetSwitches() throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        return mpt5.T_SwitchesModule.GetSwitches();
    }

    /**
     * Получить содержимое списка скидок или надбавок.
     */
    public static Lists.DiscountsOrSupplementsUserListResult GetDiscountsOrSupplementsList(Lists.DiscountsOrSupplementsUserList_t ListID) throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // The ListID argument selects between the discounts list and the supplements list; both
        // come from the same T_fp5Lists object as the smart tariff lists below.
        return mpt5.T_fp5Lists.GetDiscountsOrSupplementsList(ListID);
    }

    /**
     * Получить содержимое списка умных тарифов.
     */
    public static Lists.SmartTariffListResult GetSmartTariffList() throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        return mpt5.T_fp5Lists.GetSmartTariffList();
    }

    /**
     * Получить содержимое списка групп умных тарифов.
     */
    public static Lists.SmartTariffGroupListResult GetSmartTariffGroupList() throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        return mpt5.T_fp5Lists.GetSmartTariffGroupList();
    }

    /**
     * Получить информацию о смене.
     */
    public static Workshifts.Result GetWorkshift(int ID) throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // The workshift ID is passed through without a range check.
        return mpt5.T_workshifts.GetWorkshift(ID);
    }

    /**
     * Установить способ оплаты в кассе.
     *
     * @param customerNumberIfInvoice Номер заказчика (задействован, только если выбрана оплата по счёту).
     */
    public static PaymentInKasa.SetPaymentTypeResult SetPaymentTypeInKasa(Workshifts.PaymentTypeIDs paymentType, int customerNumberIfInvoice) throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // customerNumberIfInvoice is always passed on, whatever paymentType is; deciding whether
        // to use it is left to paymentInKasa.
        return mpt5.paymentInKasa.SetPaymentType(paymentType, customerNumberIfInvoice);
    }

    /**
     * Получить установленный способ оплаты в кассе.
     */
    public static PaymentInKasa.GetPaymentTypeResult GetPaymentTypeInKasa() throws Exception {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            throw new Exception();
        }
        // Reads back what SetPaymentTypeInKasa stored through the same paymentInKasa object.
        return mpt5.paymentInKasa.GetPaymentType();
    }
}
