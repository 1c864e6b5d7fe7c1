/*
 * Shows one tariff at a time from the list read from the taximeter, with left and right buttons
 * that step to the nearest enabled entry. When the dialog is attached it sets its layout and a
 * loading title, then posts Load to run 100 ms later. Load fetches the list through
 * MPT5Device.GetTariffList, stores it in MyTariffList, shows the first enabled item and wires the
 * buttons. ShowedTariffListItemID holds the index on screen and is read and updated by the first
 * scan and by both button handlers.
 */
package com.pritavel.demoapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritavel.mpt5lib.NationalSpecific.MPT5Device;
import com.pritavel.mpt5lib.TariffListModule;

public class TariffListDialog
        extends MyDialog
{

    /**
     * Index into MyTariffList.Items of the entry on screen; stays 0 when no enabled entry is
     * found.
     */
    byte            ShowedTariffListItemID = 0;
    /**
     * Null until Load gets an OK result.
     */
    TariffListModule.TariffList MyTariffList                = null;

    public TariffListDialog(Context context)
    {
        super(context);
    }

    public void ShowDialog()
    {
        show();
    }

    /**
     * Fills the six text views from one item and adds a unit suffix to each. Any exception, such
     * as MyTariffList still being null, is caught and printed, so views set before the failure
     * keep their new text.
     */
    public void ShowSpecificTariff(byte TariffListItemID)
    {
        try
        {
            TextView tv = (TextView) findViewById(R.id.tvTariffNr);       tv.setText("" + MyTariffList.Items[TariffListItemID].TariffID);
            tv          = (TextView) findViewById(R.id.tvInitialCharge);  tv.setText(MyTariffList.Items[TariffListItemID].InitialCharge         + " kr");
            tv          = (TextView) findViewById(R.id.tvInitialDistance);tv.setText(MyTariffList.Items[TariffListItemID].InitialDistance_Km   + " km");
            tv          = (TextView) findViewById(R.id.tvInitialTime);    tv.setText(MyTariffList.Items[TariffListItemID].InitialTime_s         + " s");
            tv          = (TextView) findViewById(R.id.tvPricePerKm);     tv.setText(MyTariffList.Items[TariffListItemID].PricePerDistance      + " kr");
            tv          = (TextView) findViewById(R.id.tvPricePerMin);    tv.setText(MyTariffList.Items[TariffListItemID].PricePerTime          + " kr");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
 // END OF onCreate


    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The layout is set here, not in onCreate, so every findViewById in Load and
        // ShowSpecificTariff depends on this having run first.
        setContentView(R.layout.tariff_list_dialog);
        setTitle("Hämtar tariffer...");

        // The no-argument Handler binds to the calling thread's Looper. Posting with a delay lets
        // this method return, and the loading title show, before Load's device call runs on that
        // same thread.
        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if(Load())
                    setTitle("Tillgängliga tariffer");
                else
                    setTitle("Tariffer - Fel");
            }
        };
        h.postDelayed(r, 100);
    }
 // END OF onAttachedToWindow




    private boolean Load()
    {
        final   Button BtnLeft       = (Button) findViewById(R.id.btnLeft);
        final   Button BtnRight      = (Button) findViewById(R.id.btnRight);

        try
        {
            // A non-OK ErrorID or an exception returns false before MyTariffList is set and before
            // any button gets a listener.
            TariffListModule.Result result = MPT5Device.GetTariffList();
            if (result.ErrorID != TariffListModule.ErrorIDs_t.OK)
                return false;
            MyTariffList = result.tariffList;
        }
        catch (Exception e) {e.printStackTrace(); return false;}

        // Scans indices 0 to 98 for the first enabled item; if none is enabled, no item is shown.
        for (byte i = 0; i < 99; i++)
        {
            if (MyTariffList.Items[i].Enabled == true)
            {
                ShowSpecificTariff(i);
                ShowedTariffListItemID  = i;
                break;
            }
        }

        BtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts one below the shown index and walks down to the nearest enabled item.
                // Example: shown 5, items 4 and 3 disabled, item 2 enabled, so 2 is shown. At
                // index 0 the start stays 0, so an enabled item 0 is simply shown again.
                byte i = ShowedTariffListItemID;
                if(i > 0 )
                    i--;

                for (; i >= 0; i--)
                {
                    if (MyTariffList.Items[i].Enabled == true)
                    {
                        ShowSpecificTariff(i);
                        ShowedTariffListItemID = i;
                        break;
                    }
                }
            }
        });

        BtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Starts one above the shown index and walks up to index 98. Example: shown 2,
                // items 3 to 6 disabled, item 7 enabled, so 7 is shown; if none is found, the
                // display does not change.
                byte i = ShowedTariffListItemID;
                 i++;
                for (; i < 99; i++)
                {
                    if (MyTariffList.Items[i].Enabled == true)
                    {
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
    public void onBackPressed()
    {
        KonecZPET();
    }


    /**
     * Called on back press; dismisses the dialog, then hides it.
     */
    private void KonecZPET()
    {
        dismiss();
        hide();
    }

}
