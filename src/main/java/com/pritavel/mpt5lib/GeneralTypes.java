package com.pritavel.mpt5lib;

/**
 * Общие типы библиотеки.
 */
public class GeneralTypes {
    /**
     * Структура содержит набор тотализаторов.
     */
    public class Totalizers {

        /**
         * Весь пробег. Десятки метров.
         */
        public int TotalDistance_x10m;
        /**
         * Пробег в арендованных поездках. Километры.
         */
        public double DistanceForRent_km;
        /**
         * Сумма, начисленная за все поездки.
         */
        public double FareRevenue_Kr;
        /**
         * Общее количество поездок.
         */
        public int CountOfJourneys;
        /**
         * Сумма, начисленная за все надбавки.
         */
        public double SupplementRevenue_Kr;
        /**
         * Сумма, начисленная за все скидки.
         */
        public double Discount_Kr;
        /**
         * Пробег во всех арендованных состояниях. Десятки метров.
         */
        public int DistanceInHired_x10m;
        /**
         * Пробег во всех состояний простаивания. Десятки метров.
         */
        public int DistanceInStopped_x10m;
        /**
         * Пробег во всех частных поездках. Километры.
         */
        public double Private_Km;

        /**
         * Пробег в сторнированных поездках. Километры.
         */
        public double Storno_TotalDistance_km;
        /** Арендованный пробег в сторнированных поездках. Километры */
        public double Storno_DistanceForRent_km;
        /** Часть суммы, начисленной за тариф по счетчику, в сторнированных поездках. */
        public double Storno_FareRevenue_Kr;
        /** Часть общего количества в сторнированных поездках. */
        public int Storno_CountOfJourneys;
        /** Часть суммы, начисленной за все надбавки в сторнированных поездках. */
        public double Storno_SupplementRevenue_Kr;
        /** Часть суммы, начисленной за все скидки в сторнированных поездках. */
        public double Storno_Discount_Kr;

        /** Сумма НДС (MOMS). */
        public double MOMS_Kr;

        /**
         * Конструктор по умолчанию.
         * Сбрасывает все поля структуры в нулевое значение.
         */
        public Totalizers() {
            // Totalizers, like the other non-static nested classes here, can only be created with
            // an enclosing GeneralTypes instance (outer.new Totalizers()). T_GPS is static and
            // needs none.
            Clear();
        }

        /**
         * Конструктор с явной передачей данных.
         *
         * @param InitData Массив с данными, которыми будет инициализирована структура.
         * @param Index    Смещение в массиве данных для начала чтения.
         */
        public Totalizers(byte[] InitData, int Index) {
            // The record is sixteen four-byte values read back to back from Index, in field
            // declaration order, so it spans Index to Index+63. Changing the order or width of any
            // read shifts every later field. Index is a local copy, so the caller's offset does
            // not move.
            TotalDistance_x10m = Utils.getMSBLSB(InitData, Index, 4);
            Index += 4;
            // Fields ending in _km or _Kr arrive in hundredths and are divided by 100, so raw
            // 12345 becomes 123.45. The _x10m and count fields keep the raw integer, so raw 250 in
            // an _x10m field means 2500 m.
            DistanceForRent_km = Utils.getMSBLSB(InitData, Index, 4) / (double) 100;
            Index += 4;
            FareRevenue_Kr = Utils.getMSBLSB(InitData, Index, 4) / (double) 100;
            Index += 4;
            CountOfJourneys = Utils.getMSBLSB(InitData, Index, 4);
            Index += 4;
            SupplementRevenue_Kr = Utils.getMSBLSB(InitData, Index, 4) / (double) 100;
            Index += 4;
            Discount_Kr = Utils.getMSBLSB(InitData, Index, 4) / (double) 100;
            Index += 4;
            DistanceInHired_x10m = Utils.getMSBLSB(InitData, Index, 4);
            Index += 4;
            DistanceInStopped_x10m = Utils.getMSBLSB(InitData, Index, 4);
            Index += 4;
            Private_Km = Utils.getMSBLSB(InitData, Index, 4) / (double) 100;
            Index += 4;
            Storno_TotalDistance_km = Utils.getMSBLSB(InitData, Index, 4) / (double) 100;
            Index += 4;
            Storno_DistanceForRent_km = Utils.getMSBLSB(InitData, Index, 4) / (double) 100;
            Index += 4;
            Storno_FareRevenue_Kr = Utils.getMSBLSB(InitData, Index, 4) / (double) 100;
            Index += 4;
            Storno_CountOfJourneys = Utils.getMSBLSB(InitData, Index, 4);
            Index += 4;
            Storno_SupplementRevenue_Kr = Utils.getMSBLSB(InitData, Index, 4) / (double) 100;
            Index += 4;
            Storno_Discount_Kr = Utils.getMSBLSB(InitData, Index, 4) / (double) 100;
            Index += 4;
            // This is the last field, so Index is not advanced after it.
            MOMS_Kr = Utils.getMSBLSB(InitData, Index, 4) / (double) 100;
        }

        /**
         * Сбрасывает все поля структуры в нулевое значение.
         */
        public void Clear() {
            TotalDistance_x10m = 0;
            DistanceForRent_km = 0;
            FareRevenue_Kr = 0;
            CountOfJourneys = 0;
            SupplementRevenue_Kr = 0;
            Discount_Kr = 0;
            DistanceInHired_x10m = 0;
            DistanceInStopped_x10m = 0;
            Private_Km = 0;
            Storno_TotalDistance_km = 0;
            Storno_DistanceForRent_km = 0;
            Storno_FareRevenue_Kr = 0;
            Storno_CountOfJourneys = 0;
            Storno_SupplementRevenue_Kr = 0;
            Storno_Discount_Kr = 0;
            MOMS_Kr = 0;
        }

        void Release() {

        }
    }

    /**
     * Структура, содержащая данные о проеханной дистанции и прошедшем времени в поездке.
     */
    public class TariffAccountingItem {
        /**
         * Проеханная дистанция.
         */
        public double PaiedDistance_Km;
        /**
         * Проведенное время.
         */
        public double PaiedTime_s;

        /**
         * Both values overwrite those in Destination, which must not be null. This object is left
         * unchanged.
         */
        void CopyTo(TariffAccountingItem Destination) {
            Destination.PaiedDistance_Km = this.PaiedDistance_Km;
            Destination.PaiedTime_s = this.PaiedTime_s;
        }
    }

    /**
     * Структура, описывающая список групп умных тарифов.
     */
    public class SmartTariffGroupList {
        /**
         * Список групп умных тарифов.
         */
        public SmartTariffGroupListItem[] Items;
        /**
         * Число элементов в списке.
         */
        public int ItemCount;

        /**
         * Конструктор.
         *
         * @param NewItemCount Число создаваемых элементов.
         */
        public SmartTariffGroupList(int NewItemCount) {
            // Every slot gets a fresh item, so right after construction Items holds no null and
            // ItemCount equals Items.length. A count of zero gives an empty list; a negative count
            // throws NegativeArraySizeException.
            Items = new SmartTariffGroupListItem[NewItemCount];
            ItemCount = NewItemCount;
            for (int i = 0; i < NewItemCount; i++) {
                Items[i] = new SmartTariffGroupListItem();
            }
        }
    }

    /**
     * Структура, описывающая группу умных тарифов.
     */
    public class SmartTariffGroupListItem {
        /**
         * Имя группы умных тарифов.
         */
        public String Name = "";
    }

    /**
     * Структура, описывающая список умных тарифов.
     */
    public class SmartTariffList {
        /**
         * Список умных тарифов.
         */
        public SmartTariffListItem[] Items;
        /**
         * Число элементов в списке.
         */
        public int ItemCount;

        /**
         * Конструктор.
         *
         * @param NewItemCount Число создаваемых элементов.
         */
        public SmartTariffList(int NewItemCount) {
            // Construction follows the same rules as SmartTariffGroupList: no null slots, and
            // ItemCount equals the array length.
            Items = new SmartTariffListItem[NewItemCount];
            ItemCount = NewItemCount;
            for (int i = 0; i < NewItemCount; i++) {
                Items[i] = new SmartTariffListItem();
            }
        }
    }

    /**
     * Структура, описывающая один умный тариф.
     */
    public class SmartTariffListItem {
        /**
         * Имя тарифа.
         */
        public String Name = "";
        /**
         * ID группы тарифов, к которой принадлежит данный умный тариф.
         */
        public int GroupID = 0;
        /**
         * ID обычного тарифа, используемого в умном тарифе.
         */
        public int PhysicTariffID = 0;
        /**
         * ID умного тарифа, на который будет выполнен переход после завершения текущего умного тарифа.
         */
        public int NextSmartTariffID = 0;
        /**
         * Параметр условия перехода на следующий умный тариф.
         */
        public int LimitForTariffChange = 0;
        /**
         * ID условия перехода на следующий умный тариф.
         */
        public int ConditionID = 0;
    }

    /**
     * Структура с GPS координатами.
     */
    public static class T_GPS {
        /** Latitude (1/10000 min) */
        public int Latitude_x0001min = 0;

        /**
         * Latitude polarity:
         * 0x53 (‘S’) if latitude is south
         * 0x4E (‘N’) if latitude is north
         */
        public int LatitudePolarity = 'N';

        /** Longitude (1/10000 min) */
        public int Longitude_x0001min = 0;

        /**
         * Longitude polarity:
         * 0x45 (‘E’) if longitude is east
         * 0x57 (‘W’) if longitude is west
         */
        public int LongitudePolarity = 'W';

        /**
         * Status
         */
        public int Status = 0;

        public T_GPS() {
            Latitude_x0001min = 0;
            LatitudePolarity = 'N';
            Longitude_x0001min = 0;
            LongitudePolarity = 'W';
            Status = 0;
        }

        /**
         * This reads 11 bytes from Index: latitude (4), latitude polarity (1), longitude (4),
         * longitude polarity (1) and status (1). Fewer than Index+11 bytes throws
         * ArrayIndexOutOfBoundsException.
         */
        public void GetGpsFromBytes(byte[] Bytes, int Index) {
            // The value is big-endian: the byte at the lowest index is most significant. Masking
            // with 0xFF keeps Java's signed bytes from subtracting from the sum, so bytes 01 F7 8A
            // 40 give 33000000.
            Latitude_x0001min = 256 * 256 * 256 * (Bytes[Index + 0] & 0xFF) + 256 * 256 * (Bytes[Index + 1] & 0xFF) + 256 * (Bytes[Index + 2] & 0xFF) + (Bytes[Index + 3] & 0xFF);
            // Polarity is stored as the ASCII letter itself and is compared later against 'S' and
            // 'W'.
            LatitudePolarity = Bytes[Index + 4];
            Longitude_x0001min = 256 * 256 * 256 * (Bytes[Index + 5] & 0xFF) + 256 * 256 * (Bytes[Index + 6] & 0xFF) + 256 * (Bytes[Index + 7] & 0xFF) + (Bytes[Index + 8] & 0xFF);
            LongitudePolarity = Bytes[Index + 9];
            Status = Bytes[Index + 10];
        }

        public double GetLatitudeDouble() {
            // The unit is 1/10000 minute, so one degree is 60 × 10000 = 600000 units, and 33000000
            // gives 55.0. Only 'S' makes the result negative; any other polarity byte leaves it
            // positive.
            double FinalLatitude = (Latitude_x0001min * 1.0) / 600000.0;
            if (LatitudePolarity == 'S') {
                FinalLatitude = -FinalLatitude;
            }
            return FinalLatitude;
        }

        public double GetLongitudeDouble() {
            double FinalLongitude = (Longitude_x0001min * 1.0) / 600000.0;
            // Only 'W' negates the longitude; 'E' or any other byte gives a positive value.
            if (LongitudePolarity == 'W') {
                FinalLongitude = -FinalLongitude;
            }
            return FinalLongitude;
        }

    }

    /**
     * Структура с информацией о дате и времени.
     */
    public class T_TimeDate {
        /**
         * 1-31.
         */
        public int Day;
        /**
         * 1-12.
         */
        public int Month;
        /**
         * Year has no stated range. It holds whatever the source byte carries, and the default
         * constructor sets it to 0.
         */
        public int Year;
        /**
         * 0-23.
         */
        public int Hour;
        /**
         * 0-59.
         */
        public int Minute;
        /**
         * 0-59.
         */
        public int Second;

        /**
         * Конструктор по умолчанию.
         */
        public T_TimeDate() {
            Day = 1;
            Month = 1;
            Year = 00;
            Hour = 00;
            Minute = 00;
            Second = 00;
        }

        /**
         * Конструктор с явной передачей данных.
         *
         * @param InitData Массив с данными, которыми будет инициализирован объект.
         * @param Index    Смещение в массиве данных для начала чтения.
         */
        public T_TimeDate(final byte[] InitData, int Index) {
            // Six bytes are read in the order day, month, year, hour, minute, second. Each one is
            // copied as a signed Java byte, and all the ranges listed above fit below 128.
            Day = InitData[Index++];
            Month = InitData[Index++];
            Year = InitData[Index++];
            Hour = InitData[Index++];
            Minute = InitData[Index++];
            // The last read does not advance Index, and the caller's offset never changes because
            // Index is a copy.
            Second = InitData[Index];
        }

        /**
         * Конструктор, копирующий данные из другого объекта.
         *
         * @param Source Объект, из которого будет произведено копирование.
         */
        public T_TimeDate(final T_TimeDate Source) {
            // Copying is field by field, so later changes to Source do not affect this object.
            // Source must not be null.
            Day = Source.Day;
            Month = Source.Month;
            Year = Source.Year;
            Hour = Source.Hour;
            Minute = Source.Minute;
            Second = Source.Second;
        }
    }


}
