/*
 * Displays the taximeter status passed to OnReceiveTaxiState, which this class overrides from its
 * superclass chain. On attach it sets its layout and the title "STATUS". Each call then refills
 * every text view from the given state object. Back press closes the dialog.
 */
package com.pritavel.demoapi;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.pritavel.mpt5lib.TaximeterState;

public class TaxiStateDialog
        extends MyDialog
{

    public TaxiStateDialog(Context context)
    {
        super(context);
    }

    public void ShowDialog()
    {
        show();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }



    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        setContentView(R.layout.taxistate_dialog);
        setTitle("STATUS");
    }


    /**
     * Looks up views from the layout set in onAttachedToWindow and, unlike the tariff dialogs,
     * catches no exceptions. String concatenation turns a null field into the text "null".
     */
    @Override
    public void OnReceiveTaxiState(TaximeterState.TaxiCurrentState CurrentState)
    {
        // Day, month and year are joined with dots and left unpadded. Minute and second get a
        // leading zero below 10, but the hour does not; for example, hour 9, minute 5 and second
        // 30 give "9:05:30".
        TextView tv = (TextView) findViewById(R.id.tvDate);       tv.setText(""+CurrentState.Day+"."+CurrentState.Month + "." + CurrentState.Year +" " + CurrentState.Hour+":"+(CurrentState.Minute<10?"0":"")+CurrentState.Minute+":"+ (CurrentState.Second<10?"0":"") +CurrentState.Second);

        // The explicit toString call throws if State is null, while the other fields go through
        // concatenation alone.
        tv = (TextView) findViewById(R.id.tvState);                                       tv.setText(""+CurrentState.State.toString());
        tv = (TextView) findViewById(R.id.tvFare);                                        tv.setText(""+CurrentState.Fare);
        tv = (TextView) findViewById(R.id.tvCurrentTariff);                               tv.setText(""+CurrentState.CurrentTariff);
        tv = (TextView) findViewById(R.id.tvCurrentTariffName);                           tv.setText(""+CurrentState.CurrentTariffName);

        tv = (TextView) findViewById(R.id.tvSupplement);                                  tv.setText(""+CurrentState.Supplement);
        tv = (TextView) findViewById(R.id.tvSupplementName);                              tv.setText(""+CurrentState.SupplementName);

        tv = (TextView) findViewById(R.id.tvDiscountAbsolute);                            tv.setText(""+CurrentState.DiscountAbsolute);
        tv = (TextView) findViewById(R.id.tvDiscountAbsoluteName);                        tv.setText(""+CurrentState.DiscountAbsoluteName);

        tv = (TextView) findViewById(R.id.tvDiscountPercent);                             tv.setText(""+CurrentState.DiscountPercent);
        tv = (TextView) findViewById(R.id.tvDiscountPercentName);                         tv.setText(""+CurrentState.DiscountPercentName);
        tv = (TextView) findViewById(R.id.tvDiscountPercentInPercent);                    tv.setText(""+CurrentState.DiscountPercentInPercent);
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
