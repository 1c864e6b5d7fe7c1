/*
 * Drives a demo screen for a taximeter library. onCreate initialises the MPT5 API and registers a
 * state listener. That listener writes each new state to a label and forwards it to MyDialog.
 * onCreate also registers this activity for new tariff lists, then blocks the screen with a
 * non-cancelable dialog while it polls GetTariffList every 200 ms until the result is OK. onResume
 * wires each button to build and show its own dialog. A single progress dialog held in commDialog
 * is shared through the show/hide helpers, and a back press detaches the state listener and calls
 * MPT5.Exit.
 */
package com.pritavel.demoapi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pritavel.mpt5lib.MPT5;
import com.pritavel.mpt5lib.NationalSpecific.MPT5Device;
import com.pritavel.mpt5lib.ParameterOfDrive;
import com.pritavel.mpt5lib.TariffListItem;
import com.pritavel.mpt5lib.TariffListModule;
import com.pritavel.mpt5lib.TaximeterState;

public class MainActivity extends AppCompatActivity implements MPT5.ITaxiTariffsListener {

    /**
     * Appears only in the window title, so a value of 11 gives a title ending in v.SE-11.
     */
    int AppVersion = 11;

    /**
     * One shared progress dialog, null while none is showing; the show helpers create it only when
     * null and hideCommunicationDialog resets it to null.
     */
    ProgressDialog commDialog;
    boolean comDialogPojistka = false;

    /**
     * Built once in onCreate and shown on every Work shifts click, unlike the other buttons, which
     * construct a new dialog per click.
     */
    WorkshiftsDialog NextWorkshiftDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);

        setTitle("MPT5 Funktionstest v.SE-" + AppVersion);

        // The placeholder fragment is added only on a fresh start; after recreation the fragment
        // manager restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
        // Called before any of the MPT5Device calls below.
        MPT5.InitAPI(this);

        // Listen for taximeter state changes
        try {
            // Exceptions from registration are swallowed, so the screen still opens; in that case
            // nothing from here writes to tvMainState.
            MPT5Device.SetOnCurrentStateListener(new TaximeterState.OnCurrentStateListener() {
                @Override
                public void OnReceive(TaximeterState.TaxiCurrentState taxiCurrentState) {
                    // Receive actual state
                    TextView tv = (TextView) findViewById(R.id.tvMainState);
                    tv.setText(taxiCurrentState.State.toString());

                    // Passes the same state on to the MyDialog constructed most recently, and only
                    // while that dialog is shown.
                    MyDialog.LastDialogOnReceiveTaxiState(taxiCurrentState);
                }
            });
        } catch (Exception ex) {
        }

        // Listen for new taxi tariffs
        try {
            // Works because this activity implements ITaxiTariffsListener, so incoming tariff
            // lists arrive in OnNewTaxiTariffs.
            MPT5Device.SetTaxiTariffsListener(this);
        } catch (Exception ex) {

        }

        NextWorkshiftDialog = new WorkshiftsDialog(this);

        // The dialog is not cancelable, so back and outside touches do not close it; only an OK
        // result in the polling runnable dismisses it.
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setMessage("Hämtar tariffer... Anslut taxameter...");
        builder.setCancelable(false);

        final Dialog dlg=builder.create();
        dlg.show();

        // Created on the UI thread in onCreate, so the polling runnable and its dismiss call run
        // on that thread.
        final Handler h=new Handler();
        // Poll the tariff list until the taximeter answers
        Runnable tarifyRun=new Runnable() {
            @Override
            public void run() {
                // Stays false both for a non-OK ErrorID and for a thrown exception, and either
                // case schedules another attempt.
                boolean ok = false;
                try {
                    TariffListModule.Result result=MPT5Device.GetTariffList();
                    if (result.ErrorID== TariffListModule.ErrorIDs_t.OK){
                        dlg.dismiss();
                        ok=true;
                    }
                }catch (Exception exc){
                    exc.printStackTrace();
                }

                // Retries every 200 ms for as long as the result is not OK or the call throws,
                // until this activity is destroyed. There is no attempt limit.
                if (!ok && !isDestroyed()){
                    // Reposts the same runnable, so each failed attempt queues exactly one next
                    // attempt.
                    h.postDelayed(this,200);
                }
            }
        };

        // The first attempt is posted rather than run inline, so the first device call happens
        // after onCreate returns.
        h.postDelayed(tarifyRun,200);

        // Static fields outlive the activity instance, so this is reset on every creation,
        // including recreation after a configuration change.
        TariffListToWriteDialog.LastTariffListToWriteDialog=null;

    }

    /**
     * Returns this; the anonymous listeners need it because inside them this refers to the
     * listener.
     */
    MainActivity getActivity(){
        return this;
    }

    /**
     * Listeners are assigned on every resume; setOnClickListener replaces the earlier one, so each
     * click still opens a single dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Button btnDrivers = (Button)findViewById(R.id.buttonRidic);
        btnDrivers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog for drivers control
                DriversDialog drivers = new DriversDialog(getActivity());
                drivers.ShowDialog();
            }
        });


        // Current taxi state button
        Button btnTaxiState = (Button)findViewById(R.id.buttonCurrentTaxiState);
        btnTaxiState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display taxi current state
                TaxiStateDialog taxiStateDialog = new TaxiStateDialog(getActivity());
                taxiStateDialog.ShowDialog();

            }
        });

        // Parameters of drive
        Button btnParametersOfDrive = (Button)findViewById(R.id.buttonParametersOfDrive);
        btnParametersOfDrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DriveDialog driveDialog = new DriveDialog(getActivity());
                driveDialog.ShowDialog();
            }
        });

        // GPS data
        Button btnGPS = (Button)findViewById(R.id.buttonGPS);
        btnGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               GPSDialog gpsDialog = new GPSDialog(getActivity());
               gpsDialog.ShowDialog();
            }
        });

        // External print task
        Button btnExternalPrintTaskDialog = (Button)findViewById(R.id.buttonExternalPrintTask);
        btnExternalPrintTaskDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalPrintTaskDialog externalPrintTaskDialog = new ExternalPrintTaskDialog(getActivity());
                externalPrintTaskDialog.ShowDialog();
            }
        });

        // Receipt advertising
        Button btnReceiptAdvertisingTaskDialog = (Button)findViewById(R.id.buttonReceiptAdvertising);
        btnReceiptAdvertisingTaskDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReceiptAdvertisingDialog receiptAdvertisingDialog = new ReceiptAdvertisingDialog(getActivity());
                receiptAdvertisingDialog.ShowDialog();
            }
        });

        // Identification
        Button btnIdentificationTaskDialog = (Button)findViewById(R.id.buttonIdentification);
        btnIdentificationTaskDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdentificationDialog identificationDialog = new IdentificationDialog(getActivity());
                identificationDialog.ShowDialog();
            }
        });

        // Tariff list
        Button btnTariffListTaskDialog = (Button)findViewById(R.id.buttonTariffList);
        btnTariffListTaskDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TariffListDialog tariffListDialog = new TariffListDialog(getActivity());
                tariffListDialog.ShowDialog();
            }
        });

        // Start tariff journey
        Button btnStartTariffJourneyDialog = (Button)findViewById(R.id.buttonStartTariffJourney);
        btnStartTariffJourneyDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartTariffJourneyDialog startTariffJourneyDialog = new StartTariffJourneyDialog(getActivity());
                startTariffJourneyDialog.ShowDialog();
            }
        });

        // Switches
        Button btnSettingsDialog = (Button)findViewById(R.id.buttonSwitches);
        btnSettingsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchesDialog switchesListDialog = new SwitchesDialog(getActivity());
                switchesListDialog.ShowDialog();
            }
        });

        Button btnWorkShifts = (Button)findViewById(R.id.buttonWorkShifts);
        btnWorkShifts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the same WorkshiftsDialog object that onCreate built, rather than a new
                // one.
                NextWorkshiftDialog.ShowDialog();
            }
        });

        Button buttonWakeUp = (Button)findViewById(R.id.buttonWakeUp);
        buttonWakeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the waiting dialog first, then posts the wake-up call 200 ms later on the
                // UI thread, so the call runs after this click handler returns.
                final AlertDialog ad=new AlertDialog.Builder(getActivity()).create();
                ad.setTitle("Aktiverar...");
                ad.show();

                final Handler h=new Handler();
                Runnable r=new Runnable() {
                    @Override
                    public void run() {
                        boolean isWakenUp=false;
                        try {
                            // A thrown exception leaves isWakenUp false, just like any ErrorID
                            // other than OK_IS_WAKEN_UP, and leads to the error dialog.
                            ParameterOfDrive.ResultTaximeterWakeUp result=MPT5Device.WakeUpTaximeter();

                            if (result.ErrorID==ParameterOfDrive.TaximeterWakeUpErrorIDs_t.OK_IS_WAKEN_UP){
                                isWakenUp=true;
                            }

                        }catch (Exception exc){
                            exc.printStackTrace();
                        }
                        // Dismissed on both outcomes, before the result dialog is shown.
                        ad.dismiss();

                        if (isWakenUp){
                            final AlertDialog d=new AlertDialog.Builder(getActivity()).create();
                            d.setTitle("Taxameter aktiv!");
                            d.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    d.dismiss();
                                }
                            });
                            d.show();
                        }
                        else{
                            final AlertDialog d=new AlertDialog.Builder(getActivity()).create();
                            d.setTitle("Fel!");
                            d.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    d.dismiss();
                                }
                            });
                            d.show();
                        }
                    }
                };

                h.postDelayed(r,200);
            }
        });

    }

    /**
     * Uses the platform android.app.AlertDialog, not the AppCompat one used elsewhere; a null
     * onClickListener makes OK just close the dialog.
     */
    public void showMessageBox(String message,DialogInterface.OnClickListener onClickListener){
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("OK", onClickListener);
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns the shown dialog so callers can dismiss it themselves; the negative button has no
     * listener and only closes it.
     */
    public android.app.AlertDialog showMessageBoxYesNo(String message,DialogInterface.OnClickListener YesListener){
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("JA", YesListener);
        alertDialogBuilder.setNegativeButton("NEJ", null);
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Each overload chains to the two-argument form, which ends up with an indeterminate progress
     * dialog.
     */
    public void  showCommunicationDialog() {
        showCommunicationDialog("Načítám data");

    }

    /**
     * Restores the default message on a dialog that is already showing, for example after a caller
     * changed it through GetCommDialog; does nothing when commDialog is null.
     */
    public void setCommunicationDialogDefaultNadpis(){
        if (commDialog!=null) {
            commDialog.setMessage("Načítám data");
        }
    }

    public void showCommunicationDialog(String Nadpis) {
        showCommunicationDialog(Nadpis,true);
    }

    /**
     * When a dialog already exists, both arguments are ignored, so a caller must hide it before it
     * can show a new message or mode.
     */
    public void showCommunicationDialog(String Nadpis,boolean Indeterminate) {
        if (commDialog == null)
        {
            comDialogPojistka=false;
            commDialog = new ProgressDialog(this);

            commDialog.setIndeterminate(Indeterminate);
            commDialog.setCanceledOnTouchOutside(false);
            commDialog.setMessage(Nadpis);
            commDialog.setCancelable(false);
            commDialog.show();

        }

    }

    /**
     * Returns null when no dialog is showing, otherwise the live dialog, whose message or progress
     * callers may change directly.
     */
    public ProgressDialog GetCommDialog(){
        return commDialog;
    }
    /**
     * Works when no dialog exists, and the null reset lets the next show call create a fresh
     * dialog.
     */
    public void hideCommunicationDialog() {
        if (commDialog!=null)
         commDialog.dismiss();
        commDialog=null;
    }

    /**
     * Only inflates fragment_main; the fragment manager needs the public no-argument constructor
     * to recreate it.
     */
    public static class PlaceholderFragment extends Fragment {

        public PlaceholderFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);

            return rootView;
        }
    }

    /**
     * Each call from the library opens a new TariffListToWriteDialog holding the received tariffs.
     */
    @Override
    public void OnNewTaxiTariffs(TariffListItem[] tariffListItems) {
        TariffListToWriteDialog tariffListToWriteDialog=new TariffListToWriteDialog(getActivity(),tariffListItems);
        tariffListToWriteDialog.ShowDialog();
    }

    @Override
    public void OnResultSaveTaxiTariffsFromServerToTaximeter(boolean ResultOK, int ErrorCode, String ErrorDescription) {

    }

    /**
     * super.onBackPressed runs first. Then the state listener is cleared so it stops writing to
     * this activity's views, and the library is shut down. Leaving the activity any other way
     * skips this cleanup.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // stop listening to current taxi state
        try {
            MPT5Device.SetOnCurrentStateListener(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        MPT5.Exit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


    }
}
