/*
 * A dialog that reads, logs in and logs out the taximeter's current driver through FP5Device. The
 * layout and the three button listeners are created in onAttachedToWindow, after the content view
 * is set. The current-driver button resets its label to "Okänt" and posts a runnable that writes
 * the driver name or the error id into it. The login button checks the entered driver number
 * before calling SetCurrentDriver. The logout button only reports the device result as a toast.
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

import com.pritavel.mpt5lib.Drivers;
import com.pritavel.mpt5lib.NationalSpecific.FP5Device;

public class DriversDialog extends MyDialog
{
	public DriversDialog(Context context) 
	{
		super(context);
	}
	
	public void ShowDialog()
	{	
		show();
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		setContentView(R.layout.drivers_dialog);
	    
	    setTitle("FÖRARE");

		Button buttonGetCurrent = (Button) findViewById(R.id.btn_get_current);
		buttonGetCurrent.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Set before posting, so the label reads "Okänt" until the runnable replaces it.
				TextView tv = (TextView) findViewById(R.id.tv_current);
				tv.setText("Okänt");
				
				Runnable r = new Runnable()
				{
					public void run()
					{
				    	TextView tv = (TextView) findViewById (R.id.tv_current);
				    	Drivers.Result result;
				    	
				    	try
				    	{
				    		// A thrown exception is only printed, so the label keeps showing
				    		// "Okänt".
				    		result = FP5Device.GetLoggedDriver();
				    		if(result.ErrorID == Drivers.ErrorIDs_t.OK)
				    		{
				    			tv.setText(result.driver.DriverName);
				    		}
				    		else
				    		{
				    			tv.setText("Fel: " + result.ErrorID.toString());
				    		}
				    	}
				    	catch(Exception e)
				    	{
				    		e.printStackTrace();
				    	}
					}
				};
				Handler h = new Handler();
	    	   	h.post(r);
			}
		});
		
		Button buttonSetCurrent = (Button) findViewById(R.id.btn_log_driver);
		buttonSetCurrent.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// A fixed year value passed to SetCurrentDriver along with every login.
				int year = 1980;
				String DriverName;
				EditText text = (EditText) findViewById (R.id.et_driver_name);
				
				// The driver number may only consist of up to 6 digits
				try
				{
					DriverName = text.getText().toString();
					
					// The length test is repeated for each character, so "1234567" fails at the
					// first one. An empty field runs zero iterations and is passed on to the
					// device as it is.
					for(int i=0;i<DriverName.length();i++)
					{
						if((DriverName.charAt(i) >= '0' && DriverName.charAt(i) <= '9') && DriverName.length() <= 6)
							continue;
						else
						{
							Toast.makeText(getContext(), "Felaktigt förarnummer", Toast.LENGTH_LONG).show();	
							return;
						}
					}						
				}
				catch(Exception e)
				{
					Toast.makeText(getContext(), "Felaktigt förarnummer", Toast.LENGTH_LONG).show();	
					return;
				}

				try
				{
					// A failed login toasts the error id; an exception toasts "Fel!" instead.
					Drivers.Result result = FP5Device.SetCurrentDriver(DriverName, year);
					
		    		if(result.ErrorID == Drivers.ErrorIDs_t.OK)
		    		{
		    			Toast.makeText(getContext(), "Förare inloggad!", Toast.LENGTH_LONG).show();	
		    		}
		    		else
		    		{
		    			Toast.makeText(getContext(), "Fel vid inloggning, fel: " + result.ErrorID.toString(), Toast.LENGTH_LONG).show();	
		    		}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText(getContext(), "Fel!", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		Button btnLogout = (Button) findViewById(R.id.btn_logout_driver);
		btnLogout.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				try
				{
					Drivers.Result result = FP5Device.LogoutDriver();
					
		    		if(result.ErrorID == Drivers.ErrorIDs_t.OK)
		    		{
		    			Toast.makeText(getContext(), "Loggar ut!", Toast.LENGTH_LONG).show();	
		    		}
		    		else
		    		{
		    			Toast.makeText(getContext(), "FEl!, fel: " + result.ErrorID.toString(), Toast.LENGTH_LONG).show();	
		    		}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast.makeText(getContext(), "Fel!", Toast.LENGTH_LONG).show();
				}
				
			}
		});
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
