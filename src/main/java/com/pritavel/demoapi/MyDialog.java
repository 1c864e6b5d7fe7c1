/*
 * Base dialog that records whether it is currently shown and keeps a static reference to the most
 * recently constructed instance. LastDialogOnReceiveTaxiState hands taxi state updates only to
 * that instance, and only while it is shown. Subclasses override OnReceiveTaxiState to react.
 */
package com.pritavel.demoapi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pritavel.mpt5lib.TaximeterState;

public class MyDialog extends Dialog {

    private boolean isShown = false;
    public MyDialog(Context context)
    {
        super(context, R.style.MyDialog);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                isShown = true;
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShown = false;
                // The static reference is cleared only when it still points here, so dismissing an
                // older dialog leaves a newer one's updates intact.
                if (LastDialog == MyDialog.this)
                    LastDialog = null;
                setOnShowListener(null);
                setOnDismissListener(null);

            }
        });

        // Set at construction rather than at show, so updates are skipped until this instance is
        // shown.
        LastDialog=this;
    }

    private static MyDialog LastDialog=null;

    public static void LastDialogOnReceiveTaxiState(TaximeterState.TaxiCurrentState CurrentState)
    {
        if(LastDialog!=null)
        if(LastDialog.isShown)
            LastDialog.OnReceiveTaxiState(CurrentState);
    }

    public void OnReceiveTaxiState(TaximeterState.TaxiCurrentState CurrentState)
    {
    }

    public boolean IsShown()
    {
        return isShown;
    }

}
