/*
 * A full-screen dialog for operating a taximeter through the demo API. OnReceiveTaxiState stores
 * the latest reported taxi state, and the state-switch and print-receipt buttons read that stored
 * state to decide which device call to make. All views and click listeners are set up in
 * onAttachedToWindow, so the state callback's view lookups rely on that layout already being in
 * place. The tariff, supplement and discount buttons share one pattern: parse an EditText, reject
 * bad or negative input with a toast, call MPT5Device.SetParameterOfDrive with the value and a
 * name, then toast the outcome. The payment-type controls set and read the KASA payment type
 * through FP5Device.
 */
package com.pritavel.demoapi;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavel.mpt5lib.FixedPriceJourney;
import com.pritavel.mpt5lib.NationalSpecific.FP5Device;
import com.pritavel.mpt5lib.NationalSpecific.MPT5Device;
import com.pritavel.mpt5lib.NationalSpecific.PrintSetTypes;
import com.pritavel.mpt5lib.ParameterOfDrive;
import com.pritavel.mpt5lib.PaymentInKasa;
import com.pritavel.mpt5lib.PrintSets;
import com.pritavel.mpt5lib.TaximeterState;
import com.pritavel.mpt5lib.Workshifts;

public class DriveDialog extends MyDialog{
	
	/**
	 * Last state received through OnReceiveTaxiState, read when each posted button runnable runs.
	 * It starts as UNKNOWN, so until the first update the switch button makes no device call and
	 * shows "Prova igen", and the print button prints nothing.
	 */
	ParameterOfDrive.TaxiState CurrentState = ParameterOfDrive.TaxiState.UNKNOWN;

	public DriveDialog(Context context) {
		super(context);
	}
	
	/**
	 * Only shows the dialog; the layout and listeners are created later, when the window is
	 * attached.
	 */
	public void ShowDialog()
	{	
		show();
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Receives a state update, keeps it for the button handlers, shows its name and switches the
	 * print button's visibility. INVISIBLE keeps the button's space in the layout, unlike GONE.
	 */
	@Override
	public void OnReceiveTaxiState(TaximeterState.TaxiCurrentState CurrentState) {
		
		final TextView tvState = (TextView) findViewById (R.id.tvState);
		// The parameter has the same name as the field, so "this." is needed to store into the
		// field rather than the parameter.
		this.CurrentState = CurrentState.State;
		
		tvState.setText(CurrentState.State.toString());
		
		// The receipt can only be printed while the taximeter is free
		Button btnPrintReceipt = (Button) findViewById(R.id.btnPrintReceipt);
    	if(CurrentState.State == ParameterOfDrive.TaxiState.FREE)
    	{
    		btnPrintReceipt.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		btnPrintReceipt.setVisibility(View.INVISIBLE);
    	}
    }

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// The content view must be set before every findViewById call below, otherwise those
		// lookups find no views.
		setContentView(R.layout.drive_dialog);
	    
	    // FILL_PARENT on both axes makes the dialog cover the whole screen instead of wrapping its
	    // content.
	    getWindow().setLayout(android.view.WindowManager.LayoutParams.FILL_PARENT, android.view.WindowManager.LayoutParams.FILL_PARENT);
	    
	    setTitle("Uppdrag - parametrar");

		Button btnSwitchState = (Button) findViewById(R.id.btnSwitchState);
		btnSwitchState.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The checkbox is only read inside the posted runnable, so its state at run time
				// decides between a plain HIRED switch and a fixed price journey.
				final CheckBox FixedPriceEnable = (CheckBox) findViewById(R.id.fixedPriceEnable);
				
				TextView tv = (TextView) findViewById(R.id.tvResultSwitchState);
				// Hides the previous outcome by showing "Okänt" in a transparent color until the
				// runnable writes OK in green or "Prova igen" in red.
				tv.setText("Okänt");
				tv.setTextColor(Color.TRANSPARENT);
				
				// Cycles the taximeter FREE -> HIRED (or fixed price journey) -> KASA -> FREE
				Runnable r = new Runnable()
				{
					public void run()
					{
				    	TextView tvResultSwitch = (TextView) findViewById (R.id.tvResultSwitchState);
				    	boolean result = false;
				    	
			        	// Each branch requests the next state in the cycle and sets result only
			        	// when the device reports OK; a thrown exception is printed and leaves
			        	// result false.
			        	switch(CurrentState)
			        	{
			        		case HIRED:
			        			try 
			        			{
			        				ParameterOfDrive.Result resultChangeState = MPT5Device.SetChangeState(ParameterOfDrive.TaxiState.KASA);
			        				if(resultChangeState.ErrorID == ParameterOfDrive.ErrorIDs_t.OK)
			        				{
			        					result = true;
			        				}
								} 
			        			catch (Exception e) 
			        			{
									e.printStackTrace();
								}
			        		break;
			        		
			        		case FREE:
			        			
			        			try 
			        			{
			        				// With fixed price enabled, FREE starts a fixed price journey
			        				// instead of switching directly to HIRED.
			        				if(FixedPriceEnable.isChecked())
			        				{
			        					EditText etFixedPriceValue = (EditText) findViewById(R.id.etFixedPriceNum);
			        					EditText etFixedPriceName = (EditText) findViewById(R.id.etFixedPriceName);
			        					
			        					String ValueStr = etFixedPriceValue.getText().toString();
			        					String NameStr = etFixedPriceName.getText().toString();
			        					
			        					// Double.valueOf throws on empty text or a comma decimal
			        					// such as "12,5". The catch below handles this, so result
			        					// stays false and the label shows "Prova igen".
			        					FixedPriceJourney.Result t_Result = FP5Device.StartFixedPriceJourney(Double.valueOf(ValueStr), NameStr);
			        					// Every error id other than OK gets its own toast and
			        					// leaves result false, so the red "Prova igen" label also
			        					// appears.
			        					switch(t_Result.ErrorID)
			        					{
			        						case OK:
			        							result = true;
			        						break;
			        						
			        						case FUNCTIONALITY_DISABLED:
			        							Toast.makeText(getContext(), "Avstängd", Toast.LENGTH_LONG).show();
			        						break;
			        						
			        						case BLOCKED_BY_TAXIMETER_STATE: 
			        							Toast.makeText(getContext(), "Blockerad av taxameterstatus", Toast.LENGTH_LONG).show();
			        						break;
			        						
			        						case INVALID_PRICE:
			        							Toast.makeText(getContext(), "Felaktigt pris", Toast.LENGTH_LONG).show();
			        						break;
			        						
			        						case OTHER_ERROR: 
			        							Toast.makeText(getContext(), "Fel", Toast.LENGTH_LONG).show();
			        						break;
			        					}
			        					
			        				}
			        				else
			        				{
			        					ParameterOfDrive.Result resultChangeState = MPT5Device.SetChangeState(ParameterOfDrive.TaxiState.HIRED);
			        					if(resultChangeState.ErrorID == ParameterOfDrive.ErrorIDs_t.OK)
			        					{
			        						result = true;
			        					}
			        				}	            					    						
								} 
			        			catch (Exception e) 
			        			{
									e.printStackTrace();
								}       			
			        		break;
			        		
			        		case KASA:
			        			try 
								{
			        				ParameterOfDrive.Result resultChangeState = MPT5Device.SetChangeState(ParameterOfDrive.TaxiState.FREE);
			        				if(resultChangeState.ErrorID == ParameterOfDrive.ErrorIDs_t.OK)
			        				{
			        					result = true;
			        				}
								} 
			        			catch (Exception e) 
			        			{
									e.printStackTrace();
								}
			        		break;
			        		
			        		// UNKNOWN makes no call, so the result label always ends as "Prova
			        		// igen".
			        		case UNKNOWN:
			        		break;
			        	}

			        	if(result)
			        	{
			        		tvResultSwitch.setText("OK");
			        		tvResultSwitch.setTextColor(Color.GREEN);
			        	}
			        	else
			        	{
			        		tvResultSwitch.setText("Prova igen");
			        		tvResultSwitch.setTextColor(Color.RED);
			        	}
				    
					}
				};
				// The Handler is created on the UI thread that runs onClick, so the runnable runs
				// later on that same thread, after the label reset above has been applied.
				Handler h = new Handler();
	    	   	h.post(r);
			}
		});
		
		
		Button btnPrintReceipt = (Button) findViewById(R.id.btnPrintReceipt);
		btnPrintReceipt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Runnable r = new Runnable()
				{
					public void run()
					{
				    	TextView tv = (TextView) findViewById (R.id.tvResultSwitchState);
				    	// Stays null unless the state is FREE and the print call returns, and a
				    	// null result skips the outcome toasts entirely.
				    	PrintSets.Result t_result = null;
				    	
			        	switch(CurrentState)
			        	{
			        		case FREE:
			        			try 
			        			{
			        				t_result = FP5Device.PrintStandardPrintout(PrintSetTypes.PrintSetIDs_t.LAST_RECEIPT_PRINTSET);
								} 
			        			catch (Exception e) 
			        			{
									e.printStackTrace();
									// An exception gets a generic toast here, because t_result
									// then stays null and the switch below does not run.
									Toast.makeText(getContext(), "Fel!", Toast.LENGTH_LONG).show();
								}
			        		break;
			        		
			        		default:
			        			
			        		break;
			        	}
			        	
			        	if(t_result != null)
			        	{
			        		// Each print error id maps to its own Swedish toast; OK means the
			        		// printout was accepted.
			        		switch(t_result.ErrorID)
				        	{
				        		case OK:
				        			Toast.makeText(getContext(), "Skriver ut!", Toast.LENGTH_LONG).show();	
				        		break;
				        		
				        		case PRINTER_BUSSY:
				        			Toast.makeText(getContext(), "Skrivare upptagen", Toast.LENGTH_LONG).show();	
				        		break;
				        		
				        		case NO_PAPER:
				        			Toast.makeText(getContext(), "Slut på papper", Toast.LENGTH_LONG).show();	
				        		break;
				        		
				        		case INVALID_PARAMETER_FORMAT:
				        			Toast.makeText(getContext(), "Felaktigt format", Toast.LENGTH_LONG).show();		
				        		break;
				        		
				        		case PARAMETER_OUT_OF_RANGE:
				        			Toast.makeText(getContext(), "Parameterfel", Toast.LENGTH_LONG).show();	
				        		break;
				        		
				        		case MEMORY_DATA_READ_FAIL:
				        			Toast.makeText(getContext(), "Minnesfel", Toast.LENGTH_LONG).show();	
				        		break;
				        		
				        		case FUNCTIONALITY_IS_NOT_ACTIVATED:
				        			Toast.makeText(getContext(), "Funktionen ej aktiv", Toast.LENGTH_LONG).show();	
				        		break;
				        		
				        		case BLOCKED_BY_TAXIMETER_STATE:
				        			Toast.makeText(getContext(), "Blockederad av taxameterstatus", Toast.LENGTH_LONG).show();	
				        		break;
				        		
				        		case OTHER_ERROR:
				        			Toast.makeText(getContext(), "Fel!", Toast.LENGTH_LONG).show();		
				        		break;
				        	}
			        	}



					}
				};
				Handler h = new Handler();
	    	   	h.post(r);
			}
		});
		
		Button btnTariffSet = (Button) findViewById(R.id.btnTariffSet);
		btnTariffSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				EditText etNewTariff = (EditText) findViewById(R.id.etTariffNum);
				String s = etNewTariff.getText().toString();
				byte bTariff = 0;
				
				ParameterOfDrive.Result bSetResult= null;

				try
				{
					// Byte.valueOf accepts only whole numbers from -128 to 127, so "200", "3.5" or
					// an empty field all land in the catch and show "Endast siffror.".
					bTariff = Byte.valueOf(s);
				}
				catch (Exception e)
				{
					Toast.makeText(getContext(), "Endast siffror.", Toast.LENGTH_LONG).show();	 
					return;
				}
				
				// Negative values such as "-5" parse as bytes and are rejected here, so only 0 to
				// 127 reach the device.
				if(bTariff < 0)
				{
					Toast.makeText(getContext(), "Endast positivt värde.", Toast.LENGTH_LONG).show();
					return;
				}
				
				EditText etName = (EditText) findViewById(R.id.etTariffName);
				String strName = etName.getText().toString();
				
				try 
				{
 					
					// If this call throws, bSetResult stays null and the user sees "API-fel"
					// rather than a result.
					bSetResult= MPT5Device.SetParameterOfDrive(bTariff, ParameterOfDrive.ParameterType.TARIFF, strName);
 					
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				if(bSetResult == null)
				{
					Toast.makeText(getContext(), "API-fel", Toast.LENGTH_LONG).show();
				}
				else 
				{
					Toast.makeText(getContext(), bSetResult.ErrorID == ParameterOfDrive.ErrorIDs_t.OK ? "Tariff vald." : "Tariff EJ vald.", Toast.LENGTH_LONG).show();
				}
				
			}
		});

		
		Button btnSupplementSet = (Button) findViewById(R.id.btnSupplementSet);
		btnSupplementSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				EditText etSupplement = (EditText) findViewById(R.id.etSupplement);
				String s = etSupplement.getText().toString();
				double dblSupplement = 0.0;
				
				ParameterOfDrive.Result bSetResult= null;

				try
				{
					// Accepts decimals such as "12.50"; text that does not parse shows "Endast
					// siffror." and stops.
					dblSupplement = Double.valueOf(s);
				}
				catch (Exception e)
				{
					Toast.makeText(getContext(), "Endast siffror.", Toast.LENGTH_LONG).show();
					return;
				}
				
				// Zero passes this check; only values below 0.0 are rejected.
				if(dblSupplement < 0.0)
				{
					Toast.makeText(getContext(), "Endast positivt värde.", Toast.LENGTH_LONG).show();
					return;
				}
				
				EditText etName = (EditText) findViewById(R.id.etSupplementName);
				String strName = etName.getText().toString();
				
				try 
				{
					bSetResult= MPT5Device.SetParameterOfDrive(dblSupplement, ParameterOfDrive.ParameterType.SUPPLEMENT, strName);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				if(bSetResult == null)
				{
					Toast.makeText(getContext(), "API-fel", Toast.LENGTH_LONG).show();
				}
				else 
				{
					Toast.makeText(getContext(), bSetResult.ErrorID == ParameterOfDrive.ErrorIDs_t.OK ? "Tillägg valt." : "Tillägg EJ valt.", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		Button btnDiscountAbsoluteSet = (Button) findViewById(R.id.btnDiscountAbsoluteSet);
		btnDiscountAbsoluteSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				EditText etDiscountAbsolute = (EditText) findViewById(R.id.etDiscountAbsolute);
				String s = etDiscountAbsolute.getText().toString();
				double dblDiscountAbsolute = 0.0;
				
				ParameterOfDrive.Result bSetResult= null;

				try
				{
					// The same parse-then-check pattern as the supplement, sending the amount as
					// DISCOUNT_ABSOLUTE.
					dblDiscountAbsolute = Double.valueOf(s);
				}
				catch (Exception e)
				{
					Toast.makeText(getContext(), "Endast siffror.", Toast.LENGTH_LONG).show();	 
					return;
				}
				
				if(dblDiscountAbsolute < 0.0)
				{
					Toast.makeText(getContext(), "Endast positivt värde.", Toast.LENGTH_LONG).show();
					return;
				}
				
				EditText etName = (EditText) findViewById(R.id.etDiscountAbsoluteName);
				String strName = etName.getText().toString();
				
				try 
				{
					bSetResult= MPT5Device.SetParameterOfDrive(dblDiscountAbsolute, ParameterOfDrive.ParameterType.DISCOUNT_ABSOLUTE, strName);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				if(bSetResult == null)
				{
					Toast.makeText(getContext(), "API-fel", Toast.LENGTH_LONG).show();
				}
				else 
				{
					Toast.makeText(getContext(), bSetResult.ErrorID == ParameterOfDrive.ErrorIDs_t.OK ? "Avdrag valt." : "Avdrag EJ valt.", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		Button btnDiscountPercentSet = (Button) findViewById(R.id.btnDiscountPercentSet);
		btnDiscountPercentSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				EditText etDiscountPercent = (EditText) findViewById(R.id.etDiscountPercent);
				String s = etDiscountPercent.getText().toString();
				int iDiscountPercent = 0;
				
				ParameterOfDrive.Result bSetResult= null;

				try
				{
					// Only whole numbers parse, so "12.5" is rejected as "Endast siffror.".
					iDiscountPercent = Integer.valueOf(s);
				}
				catch (Exception e)
				{
					Toast.makeText(getContext(), "Endast siffror.", Toast.LENGTH_LONG).show();	 
					return;
				}
				
				// Both bounds are inclusive: 0 and 100 are accepted, while "150" or "-1" are
				// rejected.
				if(iDiscountPercent < 0 
				|| iDiscountPercent > 100)
				{
					Toast.makeText(getContext(), "Endast värde mellan 0 och 100.", Toast.LENGTH_LONG).show();
					return;
				}
				
				EditText etName = (EditText) findViewById(R.id.etDiscountPercentName);
				String strName = etName.getText().toString();
				
				try 
				{
					bSetResult= MPT5Device.SetParameterOfDrive(iDiscountPercent, ParameterOfDrive.ParameterType.DISCOUNT_PERCENT, strName);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				if(bSetResult == null)
				{
					Toast.makeText(getContext(), "API-fel", Toast.LENGTH_LONG).show();
				}
				else 
				{
					Toast.makeText(getContext(), bSetResult.ErrorID == ParameterOfDrive.ErrorIDs_t.OK ? "Avdrag valt." : "Avdrag EJ valt.", Toast.LENGTH_LONG).show();
				}
			
			}
		});

		final RadioButton RadioButton_PaymentTypeInKasa_Cash = (RadioButton) findViewById(R.id.radioButton_PaymentTypeInKasa_Cash);
		final RadioButton RadioButton_PaymentTypeInKasa_Card = (RadioButton) findViewById(R.id.radioButton_PaymentTypeInKasa_Card);
		final RadioButton RadioButton_PaymentTypeInKasa_Invoice = (RadioButton) findViewById(R.id.radioButton_PaymentTypeInKasa_Invoice);
		
		// Keeps the payment type radio buttons mutually exclusive
		CompoundButton.OnCheckedChangeListener PaymentTypeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Only a check event acts: it clears all three buttons, then re-checks the one
				// that fired, so exactly that one stays selected.
				if(b)
				{
					RadioButton_PaymentTypeInKasa_Cash.setChecked(false);
					RadioButton_PaymentTypeInKasa_Card.setChecked(false);
					RadioButton_PaymentTypeInKasa_Invoice.setChecked(false);
					compoundButton.setChecked(true);
				}
			}
		};
		
		final EditText EtCustomerNumberForInvoice = (EditText) findViewById(R.id.etCustomerNumberForInvoice);
		
		// Cash is checked before the listeners are attached, so this default selection makes no
		// listener call.
		RadioButton_PaymentTypeInKasa_Cash.setChecked(true);
		RadioButton_PaymentTypeInKasa_Cash.setOnCheckedChangeListener(PaymentTypeCheckedChangeListener);
		RadioButton_PaymentTypeInKasa_Card.setOnCheckedChangeListener(PaymentTypeCheckedChangeListener);
		RadioButton_PaymentTypeInKasa_Invoice.setOnCheckedChangeListener(PaymentTypeCheckedChangeListener);
		
		Button btnPaymentTypeSet = (Button) findViewById(R.id.btnPaymentTypeSet);
		btnPaymentTypeSet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				
				PaymentInKasa.SetPaymentTypeResult bSetResult = null;
				Workshifts.PaymentTypeIDs selectedPaymentTypeIDs;
				// Sent as the customer number for cash and card; only the invoice branch replaces
				// it with the parsed number.
				int customerNumberIfInvoice = -1;
				
				if(RadioButton_PaymentTypeInKasa_Cash.isChecked())
				{
					selectedPaymentTypeIDs = Workshifts.PaymentTypeIDs.CASH;
				}	
				else if(RadioButton_PaymentTypeInKasa_Card.isChecked())
				{
					selectedPaymentTypeIDs = Workshifts.PaymentTypeIDs.CARD;
				}
				else if(RadioButton_PaymentTypeInKasa_Invoice.isChecked())
				{
					selectedPaymentTypeIDs = Workshifts.PaymentTypeIDs.INVOICE;
					
					String text = EtCustomerNumberForInvoice.getText().toString();
					try
					{
						// Empty or non-numeric text shows "Felaktigt kundnummer!" and returns
						// without calling the device.
						customerNumberIfInvoice = Integer.parseInt(text);
					}
					catch(Exception e)
					{
						Toast.makeText(getContext(), "Felaktigt kundnummer!", Toast.LENGTH_LONG).show();
						return;
					}
				}
				else
				{
					// Reached only when none of the three radio buttons is checked.
					Toast.makeText(getContext(), "Finns ej", Toast.LENGTH_LONG).show();
					return;
				}
				
				try
				{
					bSetResult = FP5Device.SetPaymentTypeInKasa(selectedPaymentTypeIDs, customerNumberIfInvoice);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				if(bSetResult == null)
				{
					Toast.makeText(getContext(), "API error", Toast.LENGTH_LONG).show();
				}
				else 
				{
					// On failure the error id's name is appended to the toast so the cause is
					// visible.
					Toast.makeText(getContext(), bSetResult.ErrorID == PaymentInKasa.ErrorIDs_t.OK ? "Betalsätt valt." : "Betalsätt EJ valt. FEL!: " + bSetResult.ErrorID, Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		Button btnPaymentTypeGet = (Button) findViewById(R.id.btnPaymentTypeGet);
		final TextView tvPaymentTypeGet = (TextView) findViewById(R.id.tvPaymentTypeGet);
		btnPaymentTypeGet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Reset first, so a stale value is not left showing if the call below throws.
				tvPaymentTypeGet.setText("Okänt");
				
				PaymentInKasa.GetPaymentTypeResult bGetResult = null;
				
				try
				{
					bGetResult = FP5Device.GetPaymentTypeInKasa();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				if(bGetResult == null)
				{
					tvPaymentTypeGet.setText("API-fel");
				}
				else 
				{
					String strCustomerNumber = "";
					// The customer number is only appended for a successful read whose payment
					// type is INVOICE.
					if(bGetResult.ErrorID == PaymentInKasa.ErrorIDs_t.OK 
					&& bGetResult.PaymentTypeID == Workshifts.PaymentTypeIDs.INVOICE)
					{
						strCustomerNumber = ", Kundnr.: " + bGetResult.CustomerNumberIfInvoice;
					}
					// Shows the payment type (plus any customer number) on OK; otherwise it shows
					// just the error id.
					tvPaymentTypeGet.setText(bGetResult.ErrorID == PaymentInKasa.ErrorIDs_t.OK ? "" + bGetResult.PaymentTypeID + strCustomerNumber : "" + bGetResult.ErrorID);
				}
			}
		});
	}
	
    @Override
    public void onBackPressed() {
    	// Back closes the dialog through KonecZPET instead of the default back handling.
    	KonecZPET();
    }

    private void KonecZPET() {
        dismiss();
    	hide();
    }

}
