/*
 * Reads the taximeter's serial number, firmware version and device type through MPT5Device and
 * shows them in three text views. This happens once 100 ms after the dialog is attached and again
 * whenever the refresh button is pressed.
 */
package com.pritavel.demoapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.pritavel.mpt5lib.Identification;
import com.pritavel.mpt5lib.NationalSpecific.MPT5Device;

/**
 * Dialog that reads the taximeter's identification: serial number, firmware version, device type.
 */
public class IdentificationDialog extends MyDialog {
	public IdentificationDialog(Context context) {
		super(context);
	}

	public void ShowDialog() {
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		setContentView(R.layout.identification_dialog);
		setTitle("IDENTIFIKATION");

		// The delayed Runnable runs on the looper of the attaching thread after the layout set
		// above is in place, so findViewById in Load finds the views.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Load();
			}
		}, 100);

		findViewById(R.id.btnGetIdentification).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Load();
			}
		});
	}

	// On an error the serial number shows "Fel: <error>" and the other values are cleared.
	private void Load() {
		TextView tvSerial = (TextView) findViewById(R.id.tvSerialNumber);
		TextView tvFirmware = (TextView) findViewById(R.id.tvFirmwareVersion);
		TextView tvType = (TextView) findViewById(R.id.tvDeviceType);
		try {
			Identification.Result result = MPT5Device.GetIdentification();
			if (result.ErrorID == Identification.ErrorIDs_t.OK) {
				// Concatenating with an empty string shows the int serial as decimal text; passing
				// the int alone to setText would make Android read it as a resource ID.
				tvSerial.setText("" + result.SerialNumber);
				tvFirmware.setText(result.FirmwareVersion);
				tvType.setText(result.DeviceType);
			} else {
				tvSerial.setText("Fel: " + result.ErrorID.toString());
				tvFirmware.setText("");
				tvType.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		KonecZPET();
	}

	private void KonecZPET() {
		dismiss();
		hide();
	}
}
