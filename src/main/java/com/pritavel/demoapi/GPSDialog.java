/*
 * Shows the taximeter's GPS mode and the positions where the last journey started and ended, and
 * lets the user change the mode and send start and end addresses. Values are loaded 100 ms after
 * the dialog is attached and again on the refresh button. Each mode button sends its fixed mode
 * and, on success, writes the mode from the result into the mode view. Every device call goes
 * through the static FP5Device API on the UI thread, and exceptions are only printed.
 */
package com.pritavel.demoapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavel.mpt5lib.GPS;
import com.pritavel.mpt5lib.NationalSpecific.FP5Device;

import java.util.Locale;

/**
 * Dialog for the GPS mode, the start and end positions of the last journey and the journey
 * addresses.
 */
public class GPSDialog extends MyDialog {
	public GPSDialog(Context context) {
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

		setContentView(R.layout.gps_dialog);
		setTitle("GPS");

		// Mode and positions are read 100 ms later on this thread, as in SwitchesDialog.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Load();
			}
		}, 100);

		// The refresh button repeats the same reads as the delayed first load.
		findViewById(R.id.btnGetGps).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Load();
			}
		});

		// Each mode button is bound to one fixed GpsMode, whose text comes from ModeText.
		SetModeButton(R.id.btnModeOff, GPS.GpsMode.OFF);
		SetModeButton(R.id.btnModeTaximeter, GPS.GpsMode.FROM_TAXIMETER_GPS);
		SetModeButton(R.id.btnModePhone, GPS.GpsMode.FROM_PHONE);

		Button btnSetAddresses = (Button) findViewById(R.id.btnSetAddresses);
		btnSetAddresses.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String start = ((EditText) findViewById(R.id.etStartAddress)).getText().toString();
				String end = ((EditText) findViewById(R.id.etEndAddress)).getText().toString();
				try {
					// The texts go to the device API unchecked here; any result other than OK
					// shows its error name in the toast.
					GPS.AddressResult result = FP5Device.SetBeginEndJourneyAddress(start, end);
					if (result.ErrorID == GPS.ErrorIDs_t.OK)
						Toast.makeText(getContext(), "Adresser skickade!", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getContext(), "Fel vid sändning av adresser, fel: " + result.ErrorID.toString(), Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void SetModeButton(int id, final GPS.GpsMode mode) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					GPS.ModeResult result = FP5Device.SetGpsMode(mode);
					if (result.ErrorID == GPS.ErrorIDs_t.OK) {
						((TextView) findViewById(R.id.tvGpsMode)).setText(ModeText(result.Mode));
						Toast.makeText(getContext(), "GPS-läge ändrat!", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getContext(), "Fel vid byte av GPS-läge, fel: " + result.ErrorID.toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Each value shows "Fel: <error>" when its request fails.
	private void Load() {
		// If a call throws, the views after it keep their old text, since the single catch ends
		// the whole load.
		try {
			TextView tv = (TextView) findViewById(R.id.tvGpsMode);
			GPS.ModeResult mode = FP5Device.GetGpsMode();
			tv.setText(mode.ErrorID == GPS.ErrorIDs_t.OK ? ModeText(mode.Mode) : "Fel: " + mode.ErrorID.toString());

			tv = (TextView) findViewById(R.id.tvStartRide);
			tv.setText(PositionText(FP5Device.GetGpsStartRide()));
			tv = (TextView) findViewById(R.id.tvEndRide);
			tv.setText(PositionText(FP5Device.GetGpsEndRide()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String ModeText(GPS.GpsMode mode) {
		switch (mode) {
			case OFF: return "Av";
			case FROM_TAXIMETER_GPS: return "Taxameterns GPS";
			// The default branch covers FROM_PHONE, the only mode left after OFF and
			// FROM_TAXIMETER_GPS.
			default: return "Telefonens position";
		}
	}

	// Latitude, longitude in degrees; south and west are negative.
	private static String PositionText(GPS.PositionResult result) {
		if (result.ErrorID != GPS.ErrorIDs_t.OK)
			return "Fel: " + result.ErrorID.toString();
		// Locale.ROOT keeps the decimal point a dot whatever the phone's language; six decimals of
		// a degree is about 0.1 m.
		return String.format(Locale.ROOT, "%.6f°, %.6f°", result.Position.GetLatitudeDouble(), result.Position.GetLongitudeDouble());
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
