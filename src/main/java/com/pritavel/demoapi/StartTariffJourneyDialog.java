/*
 * Loads the tariff list from MPT5Device, lets the user step through its enabled entries, and
 * starts a tariff journey with the shown one. onAttachedToWindow wires the start button and posts
 * Load 100 ms later. Load fills MyTariffList, shows the first enabled item and wires the back and
 * forward buttons. ShowedTariffListItemID is shared by navigation, ShowSpecificTariff and the
 * start button, so the journey uses the tariff last selected for display.
 */
package com.pritavel.demoapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavel.mpt5lib.NationalSpecific.FP5Device;
import com.pritavel.mpt5lib.NationalSpecific.MPT5Device;
import com.pritavel.mpt5lib.TariffJourney;
import com.pritavel.mpt5lib.TariffListModule;

public class StartTariffJourneyDialog extends MyDialog
{

	/**
	 * Index into MyTariffList.Items; it stays 0 until Load finds an enabled item.
	 */
	byte ShowedTariffListItemID = 0;

	/**
	 * Null until Load gets an OK result.
	 */
	TariffListModule.TariffList MyTariffList;
	//konstruktor
	public StartTariffJourneyDialog(Context context) { super(context); }

	public void ShowDialog()
	{
		this.show();
	}

	//zobrazi vybranou polozku seznamu tarifu
	public void ShowSpecificTariff(byte TariffListItemID)
	{
		TextView tv;

		try
		{
		tv = (TextView) findViewById(R.id.tvTariffNr);
		tv.setText(MyTariffList.Items[TariffListItemID].TariffID+"");

		tv = (TextView) findViewById(R.id.tvInitialCharge);
		tv.setText(MyTariffList.Items[TariffListItemID].InitialCharge+" kr");

		tv = (TextView) findViewById(R.id.tvPricePerKm);
		tv.setText(MyTariffList.Items[TariffListItemID].PricePerDistance+" kr");

		tv = (TextView) findViewById(R.id.tvPricePerMin);
		tv.setText(MyTariffList.Items[TariffListItemID].PricePerTime+" kr");
		}
		catch (Exception e){e.printStackTrace();}
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		//ACTIVITY CONTENT
		setContentView(R.layout.start_tariff_journey_dialog);
		setTitle("Hämtar...");

		final Button btnStartTariffJourneyInDialog = (Button)findViewById(R.id.btnStartTariffJourneyInDialog);

		btnStartTariffJourneyInDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				//seznam tarifu neni nacteny
				if(MyTariffList == null)
				{
					Toast.makeText(getContext(), "Inga tariffer!", Toast.LENGTH_LONG).show();
					return;
				}
				// An exception leaves result null, and the toast then reports an unknown error;
				// otherwise it shows the returned error ID.
				boolean result_ok = false;
				TariffJourney.Result result = null;

				try
				{
					result = FP5Device.StartTariffJourney(MyTariffList.Items[ShowedTariffListItemID].TariffID);
					result_ok = (result.ErrorID == TariffJourney.ErrorIDs_t.OK);
				}
				catch(Exception e){}

				if(result_ok)
				Toast.makeText(getContext(), "STARTAT!", Toast.LENGTH_LONG).show();
				else
				Toast.makeText(getContext(), "Fel: "+(result == null ? "Okänt fel" : result.ErrorID), Toast.LENGTH_LONG).show();
			}
		});

		//nacteni s malym zpozdenim
		Handler h = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				if (Load()) {
					setTitle("Start-tariff uppdrag");
					btnStartTariffJourneyInDialog.setEnabled(true);
				}
				else
				{ 
					setTitle("Tarifflista - Fel");
					btnStartTariffJourneyInDialog.setEnabled(false);
				}
			}
		};
		// On failure, Load's result disables the start button and sets an error title.
		h.postDelayed(r, 100);
	}

//vraci jestli hodnoty nacitane
	private boolean Load()
	{
 	Button BtnLeft = (Button) findViewById(R.id.btnLeft); //back
 	Button BtnRight = (Button) findViewById(R.id.btnRight); //forward

		//POKUD MODUL NEVRACI OK, TAK ZANIKA
		try {
			TariffListModule.Result result = MPT5Device.GetTariffList();
			if (result.ErrorID != TariffListModule.ErrorIDs_t.OK)
				return false;
			else
				MyTariffList = result.tariffList;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Shows the first enabled item in indexes 0 to 98. If none is enabled, the index keeps its
		// old value, the check below finds that item disabled, and Load fails.
		for(byte i = 0; i < 99; i++)
		{
			if(!MyTariffList.Items[i].Enabled)
				continue;

			ShowSpecificTariff(i);
			ShowedTariffListItemID = i;
			break;
		}
		if(!MyTariffList.Items[ShowedTariffListItemID].Enabled)
			return false;

		//BUTTONS SETUP
		final View.OnClickListener BtnListener = new View.OnClickListener() {
			public void onClick(View v) {
				byte i;

				switch (v.getId()) {
					case R.id.btnLeft:
						// Scans down from one below the shown item. Example: with 2 and 5 enabled
						// and 5 shown, it checks 4 and 3, then shows 2. If nothing below is
						// enabled, i reaches -1 and the display stays. At index 0 the scan starts
						// at 0 itself.
						i = ShowedTariffListItemID;
						if(i > 0) i--;

						for(; i >= 0; i--)
						{
							if(!MyTariffList.Items[i].Enabled)
								continue;

							ShowSpecificTariff(i);
							ShowedTariffListItemID = i;
							break;
						}
						break;
					case R.id.btnRight:
						// Scans upward to 98; if none of those is enabled, the display stays.
						i = (byte)(ShowedTariffListItemID+1);

						for(; i < 99; i++)
						{
							if(!MyTariffList.Items[i].Enabled)
								continue;

							ShowSpecificTariff(i);
							ShowedTariffListItemID = i;
							break;
						}
						break;
				}
			}
		};
		BtnLeft.setOnClickListener(BtnListener);
		BtnRight.setOnClickListener(BtnListener);

		return true;
	}

	public void onBackPressed()
	{
		KonecZPET();
	}

	//PRIVATE
	private void KonecZPET()
	{
		//DESTROY DIALOG
		this.dismiss();
		this.hide();
	}
}
