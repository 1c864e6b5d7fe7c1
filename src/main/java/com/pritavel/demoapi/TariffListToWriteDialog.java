/*
 * Previews a tariff list passed in by the caller and lets the user write it to the taximeter. On
 * attach it sets the layout and title, hides any earlier instance held in the static
 * LastTariffListToWriteDialog, and records itself there. Load then wires the write button, shows
 * the first enabled item and wires left and right navigation, bounded by the array length. The
 * write button asks for confirmation, opens a communication dialog and calls
 * MPT5Device.SaveTaxiTariffsFromServerToTaximeter with this dialog as the listener.
 * OnResultSaveTaxiTariffsFromServerToTaximeter then closes the communication dialog and shows a
 * message box whose button closes this dialog.
 */
package com.pritavel.demoapi;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritavel.mpt5lib.KomTaxiSazbyUloz;
import com.pritavel.mpt5lib.MPT5;
import com.pritavel.mpt5lib.NationalSpecific.MPT5Device;
import com.pritavel.mpt5lib.TariffListItem;

public class TariffListToWriteDialog extends MyDialog implements MPT5.ITaxiTariffsListener {
    /**
     * Index into MyTariffListItems of the entry on screen; stays 0 when no enabled entry exists.
     */
    byte ShowedTariffListItemID = 0;
    /**
     * Load reads this array's length without a null check, so it must be non-null by the time the
     * dialog is attached.
     */
    TariffListItem[] MyTariffListItems = null;
    /**
     * Used for the confirmation box, the communication dialog and the result message boxes.
     */
    MainActivity mainActivity;

    public TariffListToWriteDialog(MainActivity mainActivity, TariffListItem[] TariffListItems) {
        super(mainActivity);

        this.mainActivity = mainActivity;
        this.MyTariffListItems = TariffListItems;
    }

    public void ShowDialog() {
        show();
    }

    public void ShowSpecificTariff(byte TariffListItemID) {
        try {
            TextView tv = (TextView) findViewById(R.id.tvTariffNr);
            tv.setText("" + MyTariffListItems[TariffListItemID].TariffID);

            tv = (TextView) findViewById(R.id.tvInitialCharge);
            tv.setText(MyTariffListItems[TariffListItemID].InitialCharge + " kr");

            tv = (TextView) findViewById(R.id.tvInitialDistance);
            tv.setText(MyTariffListItems[TariffListItemID].InitialDistance_Km + " km");

            tv = (TextView) findViewById(R.id.tvInitialTime);
            tv.setText(MyTariffListItems[TariffListItemID].InitialTime_s + " s");

            tv = (TextView) findViewById(R.id.tvPricePerKm);
            tv.setText(MyTariffListItems[TariffListItemID].PricePerDistance + " kr");

            tv = (TextView) findViewById(R.id.tvPricePerMin);
            tv.setText(MyTariffListItems[TariffListItemID].PricePerTime + " kr");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    // END OF onCreate


    public static TariffListToWriteDialog LastTariffListToWriteDialog = null;

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setContentView(R.layout.tariff_list_to_write_dialog);
        setTitle("Nya tariffer från server!");

        // Only the newest attached instance stays visible: the earlier one is hidden, not
        // dismissed, and the static field is pointed at this one.
        if (LastTariffListToWriteDialog != null) {
            LastTariffListToWriteDialog.hide();
            LastTariffListToWriteDialog = null;
        }
        LastTariffListToWriteDialog = this;

        Load();
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the field on detach means a later instance finds no dialog to hide.
        LastTariffListToWriteDialog = null;
    }

    @Override
    public void OnNewTaxiTariffs(TariffListItem[] tariffListItems) {

    }

    @Override
    public void OnResultSaveTaxiTariffsFromServerToTaximeter(final boolean IsSuccess, int ErrorCode, final String ErrorText) {

        // The communication dialog is hidden first in both outcomes, and both message boxes call
        // KonecZPET on click, so this dialog closes after success or failure alike.
        mainActivity.hideCommunicationDialog();

        if (IsSuccess)
            mainActivity.showMessageBox("Nya tariffer har laddats i taxametern.",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            KonecZPET();
                        } });
        else
            mainActivity.showMessageBox("Fel: Tariffer sparades EJ i taxametern.\nError code: "+ErrorCode+"\n"+ErrorText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            KonecZPET();
                        } });
    }

    private boolean Load() {
        final Button BtnLeft = (Button) findViewById(R.id.btnLeft);
        final Button BtnRight = (Button) findViewById(R.id.btnRight);
        final Button BtnWriteToTaximeter = (Button)findViewById(R.id.btnWriteToTaximeter);

        BtnWriteToTaximeter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mainActivity.showMessageBoxYesNo("Vill du ladda de nya tarifferna i taxametern?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This progress dialog stays open until the result callback hides
                                // it.
                                mainActivity.showCommunicationDialog("Saving data...");

                                try {
                                    // hideCommunicationDialog is called only from the result
                                    // callback, so a save that throws reports its failure there.
                                    MPT5Device.SaveTaxiTariffsFromServerToTaximeter(TariffListToWriteDialog.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Passes the exception text as ErrorText, so it appears in the
                                    // error message box under the ErrOTHER code.
                                    OnResultSaveTaxiTariffsFromServerToTaximeter(false, KomTaxiSazbyUloz.ErrOTHER, e.toString());
                                }
                            } });
            } });

        // Picks the first enabled item; an empty array or one with no enabled item leaves the
        // views untouched.
        for (byte i = 0; i < MyTariffListItems.length; i++) {
            if (MyTariffListItems[i].Enabled == true) {
                ShowSpecificTariff(i);
                ShowedTariffListItemID = i;
                break;
            }
        }

        BtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this guard, an empty array would make the loop below read index 0 and
                // throw.
                if(MyTariffListItems.length==0)
                    return;

                // Starts one below the shown index and walks down to the nearest enabled item.
                // Example: shown 4, item 3 disabled, item 2 enabled, so 2 is shown. At index 0 the
                // start stays 0.
                byte i = ShowedTariffListItemID;
                if (i > 0)
                    i--;

                for (; i >= 0; i--) {
                    if (MyTariffListItems[i].Enabled == true) {
                        ShowSpecificTariff(i);
                        ShowedTariffListItemID = i;
                        break;
                    }
                }
            }
        });

        BtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MyTariffListItems.length==0)
                    return;

                // Starts one above the shown index and walks up to the array's last index.
                // Example: length 6, shown 1, items 2 to 5 disabled, so nothing changes.
                byte i = ShowedTariffListItemID;
                i++;
                for (; i < MyTariffListItems.length; i++) {
                    if (MyTariffListItems[i].Enabled == true) {
                        ShowSpecificTariff(i);
                        ShowedTariffListItemID = i;
                        break;
                    }
                }
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        KonecZPET();
    }


    /**
     * Reached from back press and from both result message boxes.
     */
    private void KonecZPET() {
        dismiss();
        hide();
    }


}
