/*
 * Reads the device's switch settings after the dialog is attached and shows each one as PÅ or AV.
 * onAttachedToWindow sets the layout and a loading title, then posts Load 100 ms later. Load asks
 * FP5Device.GetSwitches for the settings and fills fifteen text views, and its boolean result
 * picks the final title. Nothing is cached, so each attach loads the settings again.
 */
package com.pritavel.demoapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.pritavel.mpt5lib.NationalSpecific.FP5Device;
import com.pritavel.mpt5lib.SwitchesModule;

public class SwitchesDialog extends MyDialog {

    //konstruktor
    public SwitchesDialog(Context context) {
        super(context);
    }

    public void ShowDialog() {
        this.show();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        //ACTIVITY CONTENT
        setContentView(R.layout.switches_dialog);
        setTitle("Hämtar Inställningar...");

        // Load runs on this thread's looper 100 ms later, after the layout has been set.
        Handler h = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                if (Load())
                    setTitle("Inställningar hämtade");
                else
                    setTitle("Inställningar - Fel");
            }
        };
        h.postDelayed(r, 100);
    }

    /**
     * Returns false on a non-OK result or an exception from GetSwitches, before any view is
     * touched, so the views keep their layout text. Otherwise it fills all fifteen views and
     * returns true.
     */
    private boolean Load() {
        SwitchesModule.Switches MySwitches;
        //POKUD MODUL NEVRACI OK, TAK ZANIKA
        try {
            SwitchesModule.Result result = FP5Device.GetSwitches();
            if (result.ErrorID != SwitchesModule.ErrorIDs_t.OK)
                return false;
            else
                MySwitches = result.switches;
        } catch (Exception e) {
            return false;
        }

        TextView tv;
        String Value;

        // Each flag maps to one view: PÅ when set, AV when clear.
        tv = (TextView) findViewById(R.id.tvAbsoluteDiscountList);
        Value = (MySwitches.AbsoluteDiscountListEnable ? "PÅ" : "AV");
        tv.setText(Value);

        tv = (TextView) findViewById(R.id.tvRelativeDiscountList);
        Value = (MySwitches.RelativeDiscountListEnable ? "PÅ" : "AV");
        tv.setText(Value);

        tv = (TextView) findViewById(R.id.tvSupplementList);
        Value = (MySwitches.SupplementListEnable ? "PÅ" : "AV");
        tv.setText(Value);

        tv = (TextView) findViewById(R.id.tvFixedPriceList);
        Value = (MySwitches.FixedPriceListEnable ? "PÅ" : "AV");
        tv.setText(Value);

        tv = (TextView) findViewById(R.id.tvOwnAbsoluteDiscountInJourney);
        Value = (MySwitches.OwnAbsoluteDiscountEnable ? "PÅ" : "AV");
        tv.setText(Value);

        tv = (TextView) findViewById(R.id.tvOwnRelativeDiscountInJourney);
        Value = (MySwitches.OwnRelativeDiscountEnable ? "PÅ" : "AV");
        tv.setText(Value);

        tv = (TextView) findViewById(R.id.tvOwnSupplementInJourney);
        Value = (MySwitches.OwnSupplementEnable ? "PÅ" : "AV");
        tv.setText(Value);

        tv = (TextView) findViewById(R.id.tvOwnFixedPriceInJourney);
        Value = (MySwitches.OwnFixedPriceEnable ? "PÅ" : "AV");
        tv.setText(Value);

        tv = (TextView) findViewById(R.id.tvPrivate);
        Value = (MySwitches.PrivateEnable ? "PÅ" : "AV");
        tv.setText(Value);

        tv = (TextView) findViewById(R.id.tvStorno);
        Value = (MySwitches.StornoEnable ? "PÅ" : "AV");
        tv.setText(Value);

        tv = (TextView) findViewById(R.id.tvAutomaticLampFunctionality);
        Value = (MySwitches.AutomaticLampFuncEnable ? "PÅ" : "AV");
        tv.setText(Value);

        tv = (TextView) findViewById(R.id.tvGPS);
        Value = (MySwitches.GpsEnable ? "PÅ" : "AV");
        tv.setText(Value);

        tv = (TextView) findViewById(R.id.tvTextLocalizationFromGPS);
        Value = (MySwitches.TextLocalizationEnable ? "PÅ" : "AV");
        tv.setText(Value);

        tv = (TextView) findViewById(R.id.tvClearAPIreceiptPrintAreaOnJourney);
        Value = (MySwitches.ApiReceiptPrintAreaClearOnJourneyEnable ? "PÅ" : "AV");
        tv.setText(Value);

        tv = (TextView) findViewById(R.id.tvMultidriver);
        Value = (MySwitches.MultidriverEnable ? "PÅ" : "AV");
        tv.setText(Value);

        return true;
    }

    /**
     * Back closes the dialog through KonecZPET, which dismisses it and then hides it.
     */
    public void onBackPressed() {
        KonecZPET();
    }

    //PRIVATE
    private void KonecZPET() {
        //DESTROY DIALOG
        this.dismiss();
        this.hide();
    }
}
