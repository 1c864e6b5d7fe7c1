/*
 * Keeps a cached copy of the taximeter's 99-entry tariff list and refreshes it in the background.
 * The constructor starts a watcher thread that wakes every second. While connect events counted by
 * NastalNovyConnectNaBT are pending, the thread calls NactiNovyTariffList, which reads two
 * taximeter parameters and fetches the whole list through GetList only when those parameters
 * changed or nothing is cached. The list reference is swapped and read under the zamek lock.
 * GetListAPI gives callers newly built item objects, and GetWorkshiftTariffHistoryInformation maps
 * a tariff bit field onto cached entries.
 */
package com.pritavel.mpt5lib;

import com.pritavel.mpt5lib.NationalSpecific.NationalParameters;

import java.util.ArrayList;

public class TariffListModule extends NationalParameters {
    /**
     * Replaced as a whole under zamek and never changed in place, so a reader that takes the
     * reference sees either the old or the new complete list. It stays null until the first
     * successful GetList.
     */
    TariffList tariffListAPI = null;
    Object zamek = new Object();

    /**
     * Field initializers such as Spusteno and NovyConnectBT run before this constructor body, so
     * the thread started here already sees their starting values.
     */
    public TariffListModule() {
                Thread watch_thread = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        // Sleeping first keeps attempts one second apart, and this includes
                        // retries after a failed load.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    int NovyConn;
                    synchronized (zamek) {
                        NovyConn = NovyConnectBT;
                    }

                    if (NovyConn > 0) //jakmile se připojíme, zkus rovnou načíst
                    {
                        // The counter drops by one only after a successful load. On failure it
                        // stays positive and the load is retried on the next pass, so two queued
                        // events cause two successful loads.
                        if (NactiNovyTariffList())
                            synchronized (zamek) {
                                NovyConnectBT--;
                            }
                    }

                    boolean sp;
                    synchronized (zamek) {
                        // The flag is checked after the load attempt, so after Exit the current
                        // pass still finishes, including any load it started.
                        sp = Spusteno;
                    }
                    if (sp == false)
                        return;
                }
            }
        });

        watch_thread.start();
    }

    boolean Spusteno = true;
    /**
     * Only clears the flag. The watcher notices it within about one second and then returns from
     * run.
     */
    void Exit() {
        synchronized (zamek) {
            Spusteno = false;
        }
    }

    int NovyConnectBT = 0;
    /**
     * Each call queues one more load attempt for the watcher thread.
     */
    void NastalNovyConnectNaBT() {
        synchronized (zamek) {
            NovyConnectBT++;
        }
    }

    boolean IsTariffListAPILoaded() {
        synchronized (zamek) {
            return tariffListAPI != null;
        }
    }

    /**
     * Baselines from the last successful NactiNovyTariffList: the 4-byte value of parameter 20 and
     * the 10 bytes of parameter 14. A change in either forces a full reload.
     */
    int PosledniNacteneVC = 0;
    byte[] PoslBajtyZmenaSazeb = new byte[10];

    /**
     * Returns true only when both parameters were read and the cached list is current. Returns
     * false if there is no MPT5 instance, a communication problem is reported, a parameter read
     * fails or the reload fails.
     */
    boolean NactiNovyTariffList() {
        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null)
            return false;
        if (mpt5.GetCommunicationProblemState() != null)
            return false;

        // A new ZakladKomunikace is built for each request, and its GetPozDataTaximeterPacket
        // gives the offset where payload data starts in the returned packet.
        ZakladKomunikace komModul = new ZakladKomunikace();
        byte[] ret = komModul.s8_SendRequestSystemTaximeterPARAM_VALUE_GET_REQsKontrolou(20);
        if (ret == null)
            return false;
        // The value starts 3 bytes into the payload and spans 4 bytes.
        int NacteneVC = Utils.getMSBLSB(ret, komModul.GetPozDataTaximeterPacket() + 3, 4);

        komModul = new ZakladKomunikace();
        ret = komModul.s8_SendRequestSystemTaximeterPARAM_VALUE_GET_REQsKontrolou(14);
        if (ret == null)
            return false;

        byte[] ZmenaSazeb = new byte[10];
        // Copies 10 bytes starting 3 bytes into the payload. A reply shorter than that makes
        // arraycopy throw.
        System.arraycopy(ret, komModul.GetPozDataTaximeterPacket()+3, ZmenaSazeb, 0, 10);

        boolean jineSazby = false;
        // The loop does not stop at the first difference; any one of the ten bytes differing marks
        // the rates as changed.
        for (int i=0; i < 10; i++) {
            if (ZmenaSazeb[i] != PoslBajtyZmenaSazeb[i])
                jineSazby = true;
        }

        // Any difference, or no list loaded yet, reloads all 99 items; otherwise the cached list is
        // kept. A failed reload returns before the baselines are updated, so it is tried again.
        if ((NacteneVC != PosledniNacteneVC) || (jineSazby == true) || !IsTariffListAPILoaded())
        {
            //změnilo se VC nebo sazby - načti znovu celý seznam
            Result result = GetList();
            if (result.ErrorID != TariffListModule.ErrorIDs_t.OK)
                return false;
            synchronized (zamek) {
                tariffListAPI = result.tariffList;
            }
        }

        // Reached either after a successful reload or when nothing changed, so the baselines
        // always describe the list now cached.
        PoslBajtyZmenaSazeb = ZmenaSazeb;
        PosledniNacteneVC = NacteneVC;

        return true;
    }

    /**
     * Reads the reference once under zamek and then works outside the lock, which holds because
     * the list is never changed in place. Builds a list of the same length whose items are new
     * TariffListItem objects filled by CopyTo. It expects a list to be loaded.
     */
    private TariffList CopyTariffListAPI() {
        TariffList ret = new TariffList();

        TariffList pom;
        synchronized (zamek) {
            pom = tariffListAPI;
        }

        ret.Items = new TariffListItem[pom.Items.length];
        for (int i=0; i < ret.Items.length; i++) {
            ret.Items[i] = new TariffListItem();
            pom.Items[i].CopyTo(ret.Items[i]);
        }

        return ret;
    }

    /**
     * Treats tariffHistory as a bit field read most significant bit first, in which a set bit n
     * means tariff index n was used. Covering 99 tariffs reads 13 bytes. Each set bit adds an item
     * created by journeyItem and filled with that cached entry's ID and prices, in ascending
     * tariff order.
     */
    public Workshifts.JourneyItem.TariffInformationItem[] GetWorkshiftTariffHistoryInformation(byte[] tariffHistory, Workshifts.JourneyItem journeyItem)
    {
        ArrayList<Workshifts.JourneyItem.TariffInformationItem> retList = new ArrayList<>();

        TariffList tariffList;
        synchronized (zamek) {
            tariffList = tariffListAPI;
        }

        //přebereme historii tarifů, projdu je jeden po druhém
        for (int tariff=0; tariff < LIST_ITEMS; tariff++)
        {
            // Example: for tariff 10 this gives byte 1, shift 5 and mask 0x20, so bit 0x20 of byte
            // 1 selects Items[10], whose TariffID is 11 because GetList stores ID i+1 at index i.
            int PosHist = tariff / 8;   //byte řady
            int shift_left = 7 - (tariff % 8); //bit v bytu, shift_left=0 je nejméně významný bit [0] byte, shift_left - 7 je nejvýznamnější bit MSB
            int mask = 1 << shift_left;
            byte bajtHist = tariffHistory[PosHist];
            int masked_bajt = (0xff & bajtHist) & mask;
            if (masked_bajt > 0) {  //je tam 1 (jsme ve výkladu MSB left first
                //je tam sazba cislo tariff - přidám ji do historie
                Workshifts.JourneyItem.TariffInformationItem dest = journeyItem.CreateTariffHistoryInstance();
                TariffListItem src = tariffList.Items[tariff];
                dest.TariffID = src.TariffID;
                dest.InitialCharge_SEK = src.InitialCharge;
                dest.PricePerDistance_SEK = src.PricePerDistance;
                dest.PricePerTime_SEK = src.PricePerTime;

                retList.add(dest);
            }
        }

        Workshifts.JourneyItem.TariffInformationItem[] ret = new Workshifts.JourneyItem.TariffInformationItem[retList.size()];
        for (int i=0; i < retList.size(); i++)
            ret[i] = retList.get(i);

        return ret;
    }

    /**
     * OTHER_ERROR means there is no MPT5 instance or an item failed. TAX_IN_OFF means a
     * communication problem is set. API_PARAMETERS_NOT_YET_READY means the cache is still empty.
     */
    public enum ErrorIDs_t {OK, API_PARAMETERS_NOT_YET_READY, OTHER_ERROR, TAX_IN_OFF };
    public class Result
    {
        public ErrorIDs_t ErrorID;
        public TariffList tariffList;
    }
    
    /**
     * Answers from the cache only, without contacting the taximeter. It checks the loaded flag of
     * the module held by the MPT5 instance and then copies this module's list.
     */
    Result GetListAPI()
    {
        Result result = new Result();

        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null)
        {
            result.ErrorID = ErrorIDs_t.OTHER_ERROR;
            return result;
        }

        if (mpt5.GetCommunicationProblemState() != null)
        {
            result.ErrorID = ErrorIDs_t.TAX_IN_OFF;
            return result;
        }

        if (mpt5.T_TariffListModule.IsTariffListAPILoaded() == false)
        {
            result.ErrorID = ErrorIDs_t.API_PARAMETERS_NOT_YET_READY;
            return result;
        }

        result.tariffList = CopyTariffListAPI();
        result.ErrorID = ErrorIDs_t.OK;

        return result;


    }

    public class TariffList {
        public TariffListItem[] Items;
    }

    /**
     * Tariff IDs run from 1 to 99 and are stored at indexes 0 to 98.
     */
    static final int LIST_ITEMS = 99;

    //procedura nacte cely list;
    Result GetList() {
        // Requests IDs 1 to 99 one at a time and tries each at most twice. The first item that
        // fails both times aborts with OTHER_ERROR and no partial list, so the caller keeps the
        // previously cached list.
        Result result = new Result();

        MPT5 mpt5 = MPT5.GetMPT5Instance();
        if (mpt5 == null) {
            result.ErrorID = ErrorIDs_t.OTHER_ERROR;
            return result;
        }

        if (mpt5.GetCommunicationProblemState() != null) {
            result.ErrorID = ErrorIDs_t.TAX_IN_OFF;
            return result;
        }

        TariffListItem[] Data = new TariffListItem[LIST_ITEMS];
        for (int i = 0; i < Data.length; i++)
        {
            TariffListItem item = GetItemReceivedBytes((byte) (i + 1));
            if (item == null)
                item = GetItemReceivedBytes((byte) (i + 1));    //znovu pro jistotu
            if (item == null)
            {
                result.ErrorID = ErrorIDs_t.OTHER_ERROR;
                return result;
            }
            Data[i] = item;
        }

        result.tariffList = new TariffList();
        result.tariffList.Items = Data;
        result.ErrorID = ErrorIDs_t.OK;

        return result;
    }

    TariffListItem GetItemReceivedBytes(byte TariffID)
    {
        ZakladKomunikace komModul = new ZakladKomunikace();
        // Sends the tariff read request with the ID as its only data byte and expects the matching
        // reply type.
        byte[] ret = komModul.s8_SendRequestToTaximeter(ZakladKomunikace.Cmd_TypPak_taximeter.TYP_PAK_NACTI_SAZ_DOTAZ, ZakladKomunikace.Cmd_TypPak_taximeter.TYP_PAK_NACTI_SAZ_ODP, new byte[] {TariffID});
        if (ret == null)
            return null;
        int poz_data = komModul.GetPozDataTaximeterPacket();

        // The reply payload holds a status byte, where any nonzero value rejects the reply, then
        // the echoed ID, then the item fields up to the end of the packet.
        byte exception = ret[poz_data];
        if (exception != 0)
            return null;

        // A reply that echoes a different ID is rejected, so it is never stored under this tariff.
        int ID = ret[poz_data+1];
        if (ID != TariffID)
            return null;

        byte[] ItemData = new byte[ret.length - (poz_data+2)];
        System.arraycopy(ret, poz_data+2, ItemData, 0, ItemData.length);

        return ParseListItem(ItemData,TariffID);
    }

    /**
     * The fields sit at fixed offsets across 13 bytes: 0 is the enabled flag, 1-4 the initial
     * charge, 5-6 the initial distance, 7-8 the initial time, 9-10 the price per distance and
     * 11-12 the price per time. Prices are in hundredths, so 2500 becomes 25.00.
     */
    TariffListItem ParseListItem(byte[] ItemData, byte TariffID) {
        TariffListItem ReceivedItem = new TariffListItem();

        ReceivedItem.TariffID = TariffID;
        ReceivedItem.Enabled = (Utils.getMSBLSB(ItemData, 0, 1) == 0) ? false : true;
        ReceivedItem.InitialCharge = Utils.getMSBLSB(ItemData, 1, 4) / 100.0;
        // The same 2-byte field is stored twice, once as kilometres and once as raw metres, so
        // 1500 gives 1.5 km and 1500 m.
        ReceivedItem.InitialDistance_Km = Utils.getMSBLSB(ItemData, 5, 2) / 1000.0;
        ReceivedItem.InitialDistance_m = Utils.getMSBLSB(ItemData, 5, 2);
        ReceivedItem.InitialTime_s = Utils.getMSBLSB(ItemData, 7, 2);
        // Receives the same 2-byte value as InitialTime_s.
        ReceivedItem.InitialTimeDupl_s = Utils.getMSBLSB(ItemData, 7, 2);
        ReceivedItem.PricePerDistance = Utils.getMSBLSB(ItemData, 9, 2) / 100.0;
        ReceivedItem.PricePerTime = Utils.getMSBLSB(ItemData, 11, 2) / 100.0;

        return ReceivedItem;
    }

}
