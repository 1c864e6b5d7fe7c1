/*
 * Keeps one library instance that talks to a taximeter over Bluetooth through two background
 * threads. The Bluetooth thread opens and reopens the socket, flushes queued outgoing data and
 * reads; its read callback appends bytes to a shared static queue. The processing thread drains
 * that queue every 10 ms into a working buffer, drops bytes before the packet ID byte, checks
 * length and CRC, dispatches each valid packet and trims it off. Each valid packet refreshes a
 * shared timestamp; after 5 s without one the meter counts as off, its state is pushed to a
 * handler about once a second, and the Bluetooth thread reports a socket error to
 * MyBluetoothSocket so the link can be restarted. InitAPI builds the modules and the handler
 * before starting both threads, and Exit shuts the modules down, waits for the threads and clears
 * the instance.
 */
package com.pritavel.mpt5lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.io.InputStream;
import java.util.ArrayList;

public class MPT5
{
  public enum StavTax { VOLNY, JIZDA, KASA, VYP, NEZJISTEN };

  /**
   * Single live instance, set by InitAPI and cleared by Exit; the threads copy it into a local
   * each pass so one pass sees one value.
   */
  static volatile MPT5 Instance = null;

  interface IReadBytes
  {
    void ReadBytes(final byte[] PrijateBajty, final int delka);
  }

  Message msg; //zprava v hlavnim vlakne
  Handler handler;
  Context context;

  private enum REZIM_APP{BT };
  private REZIM_APP rezimApp;

  //jak se ma komunikovat s taxametrem
  IReadBytes precteniBT = new IReadBytes() {
    @Override
    public void ReadBytes(final byte[] PrijateBajty, final int delka) {
      // Locks the same static queue the processing thread drains, so a batch is never half moved;
      // only the first delka bytes of the array are taken.
      synchronized (FrontaPrichozichBajtu) {
        //ZPRACOVANI PRICHOZICH BAJTU
          for(int i = 0; i < delka;i++){FrontaPrichozichBajtu.add(PrijateBajty[i]);}
      }
    }
  };
  IReadBytes precteniFTDI;

  /**
   * Static, so it is shared with the read callback and the processing thread; it is guarded by
   * synchronizing on the list itself.
   */
  static ArrayList<Byte> FrontaPrichozichBajtu = new ArrayList<Byte>();
  /**
   * Working buffer read, validated and trimmed by the processing thread; the first byte should be
   * ID_PAKETU before a packet check.
   */
  ArrayList<Byte> PrichoziBajty = new ArrayList<Byte>();
  /**
   * Once set it is not cleared here, so both thread loops end for good; a new instance gets its
   * own field.
   */
  volatile boolean setexit = false; //signalizuje ze chceme ukoncit thread, ktery neco zpracovava
  boolean bt_connected;
  static Object bt_tax_connected_lock = new Object();


  void SetBtConnected(boolean value) {
    synchronized (bt_tax_connected_lock) {
      bt_connected = value;
    }
  }

  boolean GetBtConnected() {
    synchronized (bt_tax_connected_lock) {
      return bt_connected;
    }
  }

  String btName = "";
  String btMac = null;
  String LastBTMac = null;
  MyBluetoothSocket bluetoothSocket = null;
  /**
   * Time of the last valid packet (or of the last connect). Together with Vypnuto it is read and
   * written only under zamekDtPoslPrijData.
   */
  static long dtPoslPrijData = SystemClock.elapsedRealtime();
  static Object zamekDtPoslPrijData = new Object();

  static boolean Vypnuto = false;

  /**
   * The default variant makes DejIDPaketu return ID_PAKETU_SE, which INIT copies into ID_PAKETU.
   */
  NationalVariantIDs_t T_TaxameterNationalVariant = NationalVariantIDs_t.SE;


  int TelID = 0;
  Object lockTelID = new Object();

  //api
  byte ID_PAKETU;

  FiltrRozbitychPaketu filtrRozbitychPaketu = new FiltrRozbitychPaketu();

  //api taxi tarify
  ITaxiTariffsListener TaxiTariffsListener = null;
  public interface ITaxiTariffsListener {
		/** Vysledek ulozeni taxi tarifu ze serveru do taxametru.
		 * @param ResultOK - uspech
		 * @param ErrorCode - kod chyby
		 * @param ErrorDescription - popis chyby
		 */
		void OnResultSaveTaxiTariffsFromServerToTaximeter(boolean ResultOK, int ErrorCode, String ErrorDescription);

		/** Novy seznam taxi tarifu
		 * @param TaxiTariffs - pole udaju o taxi tarifu
		 */
		void OnNewTaxiTariffs(TariffListItem[] TaxiTariffs);
	}


  /**
   * The length field is one byte read as &0xff, so 255 is the largest length it can express.
   */
  final int MAX_DELKA_PAKETU = 255;
  /**
   * Buffer size above which the processing thread handles a packet early or drops the whole
   * buffer.
   */
  final int MAX_DELKA_PRIJATYCH_BAJTU = 2000;
  final byte ID_PAKETU_CZ = (byte)(0xA6 & 0xff);
  final byte ID_PAKETU_SE = (byte)(0xA7 & 0xff);
  /**
   * Both variants are covered by the switch; the initial CZ value is only the fallback.
   */
  private byte DejIDPaketu(){
    byte vys=ID_PAKETU_CZ;
    switch(T_TaxameterNationalVariant){
      case CZ: vys = ID_PAKETU_CZ; break;
      case SE: vys = ID_PAKETU_SE; break;
    }
    return vys;
  }
  /**
   * Wraps 255 back to 0 and skips any value equal to the start byte, so a telegram ID never looks
   * like a packet start. Example with SE: TelID 166 becomes 167, which matches 0xA7, so 168 is
   * returned.
   */
  byte IncTelIDAndGet(){
    synchronized (lockTelID) {
      if(++TelID == 256)TelID = 0;
      if((byte)(TelID&0xff) == DejIDPaketu())TelID++;
      return (byte)(TelID&0xff);
    }
  }
  /**
   * Returns the current ID without advancing it or taking the lock.
   */
  byte GetTelID(){
    return (byte)(TelID&0xff);
  }
  final byte API_ADDRESS_FP5_PROTOCOL = 0x06; //adresa FP5 protokolu v obalce paketu

  Thread ThreadBT = new Thread() {
      @Override
      public void run() {
          do {
              isExitedBTThread = false;
              final MPT5 instCopy = Instance;
              // Without a socket, waits about 2 s in 10 ms steps before trying to connect,
              // stopping early when setexit is set; this paces reconnect attempts.
              if(instCopy != null)
                if(instCopy.bluetoothSocket == null){
                  final long dtNow = SystemClock.elapsedRealtime();
                  do {
                    if (dtNow + 2000 <= SystemClock.elapsedRealtime()) break;
                    try {
                      Thread.sleep(10);
                    } catch (InterruptedException ignored) {
                    }
                  }while (!setexit);
                }

              //zjisti, zda neni treba nastavit BT spojeni
              if(instCopy != null) {
                if(instCopy.bluetoothSocket == null) {
                    //zkusit se pripojit
                    try {
                        // On success, the link is marked connected and the last-data time is reset
                        // with Vypnuto cleared, so the 5 s timeout starts fresh instead of
                        // reporting the meter off at once.
                        instCopy.bluetoothSocket = new MyBluetoothSocket(btName,
                            precteniBT);
                        instCopy.SetBtConnected(true);
                        //zajisti, aby se nehlasilo vypnuto
                        synchronized (zamekDtPoslPrijData) {
                            dtPoslPrijData = SystemClock.elapsedRealtime();
                            Vypnuto = false;
                        }
                        instCopy.T_TariffListModule.NastalNovyConnectNaBT();
                    }catch (Exception e){
                      // A failed attempt closes any partly built socket and leaves it null, so the
                      // next pass waits 2 s and tries again.
                      if(instCopy.bluetoothSocket != null)instCopy.bluetoothSocket.close();
                      instCopy.bluetoothSocket = null;
                      instCopy.SetBtConnected(false);
                    }
                }
              }

              //vyjdi z vlakna, pokud nastal dotaz na ukonceni
              if(setexit){
                  // The exit check comes after the connect attempt and before reading, so the
                  // socket is closed before the thread reports that it has ended.
                  if(instCopy != null) {
                    if (instCopy.bluetoothSocket != null)instCopy.bluetoothSocket.close();
                  }
                  isExitedBTThread = true;
                  return;
              }

              //zkus cist data z BT
              if(instCopy != null) {
                  if(instCopy.bluetoothSocket != null) {
                      // Queued outgoing data is written before reading. Read exceptions are
                      // swallowed, which leaves recovery to the error and restart checks below.
                      instCopy.bluetoothSocket.ZapisDataZFronty();
                      try {
                          final InputStream is = instCopy.bluetoothSocket.getInputStream();
                          instCopy.bluetoothSocket.DoRead(is);
                      }catch(Exception e){
                      }
                  }
              }


              //pri vypnutem taxametru se oznaci chyba BT soketu

              if(instCopy != null) {
                  // Vypnuto is copied under the lock and acted on outside it, so the socket calls
                  // do not hold zamekDtPoslPrijData.
                  boolean vyp = false;
                  synchronized (zamekDtPoslPrijData) {
                      if (Vypnuto)vyp = true;
                  }
                  if(vyp) {
                      if(instCopy.bluetoothSocket != null) {
                        MyBluetoothSocket.NastavChybaBTsoketu();
                      }
                  }
                  //kontrola, zda nedoslo k chybe, kvuli ktere je nutno BT spojeni zavrit a navazat znovu
                  if(MyBluetoothSocket.MaSeRestartovatTerminalKvuliChybeBluetooth()) {
                    if (instCopy != null) {
                      if (instCopy.bluetoothSocket != null)instCopy.bluetoothSocket.close();
                      instCopy.bluetoothSocket = null;
                    }
                    MyBluetoothSocket.ZrusRestartovatTerminalKvuliChybeBluetooth();
                  }
              }


          } while (true);
      }
  };
  /**
   * Starts true so that ExitAllThreads does not wait on a thread that never ran; the loop sets it
   * false on every pass.
   */
  private static boolean isExitedBTThread = true;


  /**
   * Set to 0 when the meter goes off, so the first off report is sent on the next pass and later
   * ones only after more than 1000 ms.
   */
  long dtVypnuto = SystemClock.elapsedRealtime();
    boolean IsexitedHtread = false;
  Thread thr = new Thread(){
      @Override
      public void run(){
          //inicializuje se filtr
          filtrRozbitychPaketu.Init();

          do{
              //representuje hlavni zpracovavaci vlakno
              IsexitedHtread = false;
              try {
                  sleep(10);
              }catch (InterruptedException e){
                  e.printStackTrace();
              }

              // The whole queue is moved under the lock in one step, and the lock is released
              // before parsing.
              synchronized (FrontaPrichozichBajtu) {
                  if (FrontaPrichozichBajtu.size() > 0) {
                      PrichoziBajty.addAll(FrontaPrichozichBajtu);
                      FrontaPrichozichBajtu.clear();
                  }
              }

              synchronized (zamekDtPoslPrijData) {
                  //vypnuto po vice jak 5 vterinach
                  if (!Vypnuto && dtPoslPrijData + 5000 < SystemClock.elapsedRealtime()) {
                      Vypnuto = true;
                      dtVypnuto = 0;
                  }
                  if (Vypnuto) {
                      if (SystemClock.elapsedRealtime() - dtVypnuto > 1000) {
                          aktStav.NastavVypnuto(handler,MSG_AKT_ST);
                          dtVypnuto = SystemClock.elapsedRealtime();
                      }
                  }
              }

                  //odstraneni smeti ze zacatku
                  OdmazPokudNeniID();

                  //prilis mnoho prijatych bajtu
                  if (PrichoziBajty.size() > 0) {
                      // When more than 2000 bytes have built up, one packet is handled early if it
                      // is valid; otherwise the whole buffer is cleared.
                      if ((PrichoziBajty.get(0) == ID_PAKETU)) {
                          if (PrichoziBajty.size() > MAX_DELKA_PRIJATYCH_BAJTU) {
                              if (KontrolaPaketu(PrichoziBajty)) {
                                  synchronized(zamekDtPoslPrijData){
                                      dtPoslPrijData = SystemClock.elapsedRealtime();
                                  }
                                  ProvedZpracovaniDat();
                                  OdmazPokudNeniID();
                              } else {
                                  PrichoziBajty.clear();
                              }
                          }
                      }
                  }


                  //zpracuj nasledne data
                  if (KontrolaPaketu(PrichoziBajty)) {
                      synchronized(zamekDtPoslPrijData){
                          dtPoslPrijData = SystemClock.elapsedRealtime();
                      }
                      ProvedZpracovaniDat();
                  }

                  //odmaz nasledna data
                  OdmazPokudNeniID();

                  //provedu filtrovani rozbitych paketu
                  filtrRozbitychPaketu.OdfiltrujZbytkyPokudJsouNalezeny(PrichoziBajty);
          }while(!setexit);
          //vlakno zpracovani
          IsexitedHtread = true;
      }
  };

  /**
   * Both variants share the incoming layout: [0] ID, [1] total length, [3] type, [4] telegram ID,
   * with data starting at index 5.
   */
  private void ProvedZpracovaniDat(){
    switch(T_TaxameterNationalVariant){
      case CZ: ProvedZpracovaniDat(PrichoziBajty.get(3)&0xff,(byte)(PrichoziBajty.get(4)&0xff),PrichoziBajty.get(1)&0xff/*delka*/,5/*poz dat*/); break;
      case SE: ProvedZpracovaniDat(PrichoziBajty.get(3)&0xff,(byte)(PrichoziBajty.get(4)&0xff),PrichoziBajty.get(1)&0xff/*delka*/,5/*poz dat*/); break;
    }
  }
  /**
   * Type 8 goes first to aktStav. If aktStav does not handle it, the byte at PozData is passed as
   * the telegram ID and PozData-1 as the data position. DelkaPak covers the whole envelope
   * including the CRC, so the sublist clear removes exactly one packet.
   */
  private void ProvedZpracovaniDat(int TypPak, byte tel_id, int DelkaPak, int PozData){
    switch(TypPak){
      case 8: if(!aktStav.ZpracovanaPrichoziData(PrichoziBajty,TypPak,DelkaPak,tel_id,PozData,handler))
                ZakladKomunikace.ProvedZpracovaniDat(TypPak,PrichoziBajty.get(PozData),DelkaPak,PozData-1,PrichoziBajty);
              break;

      default: ZakladKomunikace.ProvedZpracovaniDat(TypPak,tel_id,DelkaPak,PozData,PrichoziBajty); break;
    }

    //odstran paket
    PrichoziBajty.subList(0,DelkaPak).clear();
    return;
  }
  /**
   * Bounding the loop by the starting size means get(0) is never called on an empty list; if no ID
   * byte is present, the buffer ends up empty.
   */
  private void OdmazPokudNeniID(){
      int poc = PrichoziBajty.size();
      for(int i = 0; i < poc;i++) {
          //je to na zacatku bajt urcitym? Pokud ne, zahod ho
          if(PrichoziBajty.get(0).byteValue() != ID_PAKETU)
            PrichoziBajty.remove(0);
          else
            break;
      }
  }


  public enum ConnectionState {OK,DISCONNECTED,TAXIMETER_OFF };
  final String ERR_BT = "BT connection problem";
  final String ERR_TAX_OFF = "Taximeter not ready";

  /**
   * Returns null when the connection is fine; otherwise returns the text for a missing Bluetooth
   * link or for a meter that is not ready.
   */
  String GetCommunicationProblemState(){
    ConnectionState vysledek;
    if(GetBtConnected()){
      if(aktStav.GetTaximeterOn())vysledek = ConnectionState.OK;else vysledek = ConnectionState.TAXIMETER_OFF;
    }else vysledek = ConnectionState.DISCONNECTED;

    switch(vysledek){
      case OK: return null;
      case TAXIMETER_OFF: return ERR_TAX_OFF;
      case DISCONNECTED : return ERR_BT;
    }
    return null;
  }

  //api
  private void INIT(Context ctxMain){
    // ID_PAKETU must be set here, before the threads start, because both the packet checks and the
    // byte trimming compare against it.
    SetBtConnected(false);
    ID_PAKETU = DejIDPaketu();

    //api
    drivers = new Drivers();
    aktStav = new TaximeterState(this);
    parameterOfDrive = new ParameterOfDrive();
    T_FixedPriceJourney = new FixedPriceJourney();
    tariffJourney = new TariffJourney();
    T_PrintSets = new PrintSets();
    T_Parameters = new Parameters();
    T_UtAndBmpMemories = new UtAndBmpMemories();
    T_PrintUserTask = new PrintUserTask();
    gps = new GPS(ctxMain);
    T_Identification = new Identification();
    T_TariffListModule = new TariffListModule();
    T_SwitchesModule = new SwitchesModule();
    T_fp5Lists = new Lists();
    T_workshifts = new Workshifts();
    paymentInKasa = new PaymentInKasa();

    //komunikace taxi sazeb se serverem
    KjTaxiSazbyNaServeru = new KomTaxiSazbyNaServeru(this);
    // Posted to HlavniThread, so the constructor must create HlavniThread before calling INIT.
    HlavniThread.post(KjTaxiSazbyNaServeru.GetRunnable());

    //handler aktualnich dat od taxametru
    handler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        //zprava v hlavnim vlakne
        switch (msg.what) {
          case MSG_AKT_ST:
            // For MSG_AKT_ST, obj carries the raw byte array to be parsed.
            aktStav.Parse((byte[]) msg.obj);
            break;
          case MSG_NOVE_TAXI_SAZ:
            //pokud existuje listener, predej mu nove tarify
            if(TaxiTariffsListener != null)
              TaxiTariffsListener.OnNewTaxiTariffs((TariffListItem[])msg.obj);
            break;
        }
      }
    };
  }



  //handler hlavniho vlakna
  public static Handler HlavniThread;

  //komunikace taxi sazeb se serverem
  KomTaxiSazbyNaServeru KjTaxiSazbyNaServeru;



  /**
   * The threads are started last so that every module, the handler and btName are set before
   * either loop reads them.
   */
  private MPT5(final String BTname, Context context){
    HlavniThread = new Handler(Looper.getMainLooper());
    INIT(context); //inicializace modulu
    rezimApp=REZIM_APP.BT;
    btName = BTname; //jmeno BT modulu
    ThreadBT.start();
    thr.start();
  }


  final int MSG_AKT_ST = 1;
  final int MSG_NOVE_TAXI_SAZ = 2;

  static MPT5 GetMPT5Instance(){return Instance;}

  //pridani dat do fronty k odeslani
  boolean PridejDoFrontyKOdeslani(byte[] paket){
    if(Instance == null) return false;
    if(Instance.rezimApp == REZIM_APP.BT){
      MyBluetoothSocket socket = Instance.bluetoothSocket;
      if(socket != null)socket.PridejDataDoFrontyKOdeslani(paket);
      return true;
    }else
      return false; //metoda zatim nepodporovana
  }

  /**
   * Builds the outgoing envelope: ID, total length, protocol address, type, data, then the CRC
   * high and low bytes. Example: 3 data bytes give a 9-byte packet with [1]=9, and the CRC over
   * bytes 0..6 is stored in bytes 7 and 8.
   */
  byte[] Vytvor_paket_s_obalkou2_3SE(byte TypPaketu, byte data[]){
    int dataLength = data == null ? 0 : data.length;

    byte paket[] = new byte[6 + dataLength]; //6 je konstantni cast obalky

    paket[0] = ID_PAKETU;
    paket[1] = (byte) (paket.length & 255);
    paket[2] = API_ADDRESS_FP5_PROTOCOL;
    paket[3] = TypPaketu;

    //prenese data do paketu
    for (int k = 0; k < dataLength; k++)
      paket[4 + k] = data[k];

    //nastavi crc k paketu
    //1) zjisti crc
    int pom = this.get_crc(paket, dataLength + 4);

    //2) uloz crc do paketu
    paket[dataLength + 4] = (byte) ((pom >> 8) & 0xff); //CRC_HI
    paket[dataLength + 4 + 1] = (byte) (pom & 0xff); //CRC_LOW

    return paket;
  }



  /**
   * Only CZ and SE are recognised; any other variant always fails the check.
   */
  private boolean KontrolaPaketu(ArrayList<Byte> PrijPaket){
    switch(T_TaxameterNationalVariant){
      case CZ:
      case SE: return KontrolaPaketuCZSE(PrijPaket);
    }
    return false;
  }
  private boolean KontrolaPaketuCZSE(ArrayList<Byte> PrijPaket){
    int delkaPak;

    // Fewer than 7 bytes means false even when the length field is 5 or 6, so such a packet waits
    // until 7 bytes are present.
    if(PrijPaket.size() < 7)return false; //nemaji cenu data kratsi jak 7 bajtu
    //paket musi byt pozicionovan na zacatku na ID_PAKETU
    if(PrijPaket.get(0) != ID_PAKETU)return false;

    //filtrace rozbitych paketu
    filtrRozbitychPaketu.PoPrijetiIDPaketu();

    if(( delkaPak = PrijPaket.get(1).byteValue()&0xff)<5)
      return false;
    if(delkaPak>5000){PrijPaket.remove(0);return false;}
    // A packet that is not complete yet returns false and keeps its bytes for a later pass.
    if(PrijPaket.size() < delkaPak)return false;

    if(delkaPak > MAX_DELKA_PAKETU)return false; //paket je moc velky

    //kontrola CRC
    int crc_vypoct, crcPrij;
    // The CRC covers everything except the last two bytes. Example: with delkaPak 9 it covers
    // bytes 0..6 and is compared with byte 7 as the high byte and byte 8 as the low byte.
    crc_vypoct = this.get_crc(PrijPaket, delkaPak-2, 0xffff);

    //vytahne k nemu puvodni crc
    crcPrij  = ((PrijPaket.get(delkaPak-2).byteValue()& 0xff & 0xffff)<<8);
    crcPrij &= 0xffff;
    crcPrij = crcPrij|(PrijPaket.get(delkaPak-1).byteValue()& 0xff&0xffff);
    crcPrij &= 0xffff;
	
    //a porovna je se zjistenym CRC
    if(crc_vypoct==crcPrij) {
      filtrRozbitychPaketu.PoKontroleCRCok();
      return true;
    } else
      return false;
  }

  /** funkce pro vypocet CRC (polynom 0x1021) pres zadane bajty */
  int get_crc(byte buff[], int pocet){
    return get_crc(buff,pocet, 0xffff);
  }
  /**
   * Copies only the first pocet bytes into a list, then uses the list version.
   */
  int get_crc(byte buff[], int pocet, int crc_ini)
  {
    //prevedu na ArrayList
    ArrayList<Byte> al = new ArrayList<Byte>();
    for(int i=0;i<pocet;i++)al.add(buff[i]);
    return get_crc(al,pocet,crc_ini);
  }
  /** funkce pro vypocet CRC (polynom 0x1021) pres zadane bajty */
  int get_crc(ArrayList<Byte> buff, int pocet, int crc_ini)
  {
    // Works most significant bit first: each byte is moved into the high 8 bits, then shifted
    // through 8 steps, with the 0x1021 polynomial applied whenever the top bit of crc XOR data is
    // set. Every step is masked to 16 bits.
    int crc;

    crc=crc_ini;
    int pom_w,poly;
    poly=0x1021;
    for(int i=0;i<pocet;i++)
    {
      pom_w=((buff.get(i).byteValue()&0xff&0xffff)<<8)&0xffff;
      for(int a=0;a<8;a++)
      {
        if(((crc^pom_w)&0x8000)>0)
          crc=((crc<<1)^poly)&0xffff;
        else
          crc=(crc<<1)&0xffff;
        pom_w=(pom_w<<1)&0xffff;  //posun
      }                                          
    }
    return crc;
  }

  /**
   * Any existing instance is shut down first, so only one pair of threads is left running; the
   * module name is fixed.
   */
  public static void InitAPI(Activity activity) {
    if(Instance!=null)//pokud existuje pred init API
      Exit(); //ukonci api

    if (Instance == null) {
      Instance = new MPT5("BT-MPT5", activity);
    }
  }

	//! \brief Ukonceni api, pricemz se pocka na ukonceni vlaken
	//! \return void
	public static void Exit(){
    // The instance is copied once. Instance is cleared only at the end, so during shutdown the
    // threads can still see the old object.
    final MPT5 instCopy = Instance;
    if(instCopy== null)return; //neexistuje instance

    //ukonci gps api
    instCopy.gps.ExitApi();

		//ukonci listu tarifu
    instCopy.T_TariffListModule.Exit();

    //ukonci vlakna
    instCopy.ExitAllThreads();

    instCopy.SetBtConnected(false);

    //komunikace taxi sazeb se serverem
    instCopy.KjTaxiSazbyNaServeru.Destroy();
    instCopy.KjTaxiSazbyNaServeru = null;
    instCopy.TaxiTariffsListener = null;

    Instance = null;
	}

  /**
   * Polls every 20 ms and gives up after 5 s, so it can return while a thread is still blocked,
   * for example in a read.
   */
  private void ExitAllThreads(){
    final long dt = SystemClock.elapsedRealtime();
    setexit = true;

    //cekej az 5 sekund na ukonceni vlaken
    do {
      if(IsexitedHtread&&isExitedBTThread)break;
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if(Utils.Timeout(dt, 5000))break;
    }while(true);
  }


	enum NationalVariantIDs_t {
    /** Czech */
    CZ,
    /** Sweden */
    SE };


  /**
   * All the module fields below are created in INIT before the threads start, and are null before
   * that.
   */
  TaximeterState aktStav;

  com.pritavel.mpt5lib.Drivers drivers;

  com.pritavel.mpt5lib.ParameterOfDrive parameterOfDrive;

  FixedPriceJourney T_FixedPriceJourney; //pro pevne ceny

   //pro tarifovane jizdy
    TariffJourney tariffJourney;

  com.pritavel.mpt5lib.PrintSets T_PrintSets;

  com.pritavel.mpt5lib.Parameters T_Parameters;

  UtAndBmpMemories T_UtAndBmpMemories;

  PrintUserTask T_PrintUserTask; //pro printuserTask - text printer

  GPS gps;

  com.pritavel.mpt5lib.Identification T_Identification;
  TariffListModule T_TariffListModule;

  SwitchesModule T_SwitchesModule;
  Lists T_fp5Lists;
  Workshifts T_workshifts;

  PaymentInKasa paymentInKasa;
}
