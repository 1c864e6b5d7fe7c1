/*
 * Shows a dialog that reads one taxi workshift from FP5Device and lays it out as rows of text in a
 * table. When the dialog is attached to its window it sets the layout, shows a loading message and
 * posts a runnable 100 ms later. The runnable first reads ID 0 to learn the range of stored IDs,
 * then fetches the workshift at MinID. On success ShowWorkshift clears the table and refills it
 * through the AddRow overloads and nested tables from AddTable. Any failure goes to setInfo, which
 * swaps the table content for one message line.
 */
package com.pritavel.demoapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pritavel.mpt5lib.GeneralTypes;
import com.pritavel.mpt5lib.NationalSpecific.FP5Device;
import com.pritavel.mpt5lib.Workshifts;

public class WorkshiftsDialog extends MyDialog {
	public WorkshiftsDialog(Context context) {
		super(context);
	}
	
	public void ShowDialog(){
		show();
	}    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// The layout is set here rather than in onCreate, so workshifts_table exists only from
		// this point; setInfo and ShowWorkshift both look it up by ID and would fail before it.
		setContentView (R.layout.workshifts_dialog);
		
		setTitle("Nästa körpass");
		setInfo("Laddar...");
		
		// The Handler binds to the thread that calls onAttachedToWindow, so the runnable's view
		// updates run on that same thread after the posted delay.
		Handler h = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				// First read only determines the range of stored workshift IDs
				if(!Workshift_first_info_loaded){
					try {
						Workshifts.Result res = FP5Device.GetWorkshift(0);
						// If the device reports the range as invalid, the flag stays false and the
						// else branch below shows the failure message instead of fetching a
						// record.
						if(res.MinIDMaxIDisValid){
							WorkshiftNumberNext = res.MinID;
							Workshift_first_info_loaded = true;
						}					
				    } catch (Exception e) {
				    	e.printStackTrace();
				    }
				}
				
				if(Workshift_first_info_loaded){				
					try {
						Workshifts.Result res = FP5Device.GetWorkshift(WorkshiftNumberNext);
						
						if(res.ErrorID == Workshifts.ErrorIDs_t.OK){
							// ShowWorkshift returns true on every path it has, so after a display
							// WorkshiftNumberNext moves on by one, e.g. from MinID 12 to 13.
							if(ShowWorkshift(res.WorkshiftResult)){
								WorkshiftNumberNext += 1;
							}
						} else {
							setInfo("Körpasset laddades EJ\nReason: " + res.ErrorID);
						}
				    } catch (Exception e) {
				    	// Any exception from the read or from building the rows ends here,
				    	// replacing whatever partial rows were added with one message.
				    	setInfo("Körpasset laddades EJ\nReason: Data currupted");
				    }
				} else {
					setInfo("Körpasset laddades EJ\nReason: Data currupted");
				}
			}
		};
		
		h.postDelayed(r, 100);
	}

	private boolean ShowWorkshift(Workshifts.Workshift wksh){
		setTitle("Next workshift loaded");
		
		TableLayout tbl = (TableLayout) findViewById(R.id.workshifts_table);
		// Clearing first removes the loading or error line set by setInfo, so only the record's
		// rows remain.
		tbl.removeAllViews();
		
		
		AddRow("Körpass nummer: ", "" +wksh.WorkshiftNumber, tbl);
		AddRow("Körpass börjar: ", GetStrDate(wksh.BeginWorkshift), tbl);
		AddRow("Körpass slutar: ", GetStrDate(wksh.EndWorkshift), tbl);
		AddRow("Reg. Nr..: ", wksh.CarRegistrationNumber, tbl);
		
		Workshifts.TaxiCompanyIdentification identif = wksh.CompanyIdentification;
		AddRow("FÖretags ID: ", "", tbl);
		// Each identification line is added only when its field is non-null, so missing address
		// lines leave no blank rows.
		if(identif.Name != null)AddRow("  Namn: " 
				, identif.Name, tbl);
		if(identif.Address1 != null)AddRow("  "
				, identif.Address1, tbl);
		if(identif.Address2 != null)AddRow("  ", identif.Address2, tbl);
		if(identif.Address3 != null)AddRow("  ", identif.Address3, tbl);
		if(identif.ServiceOrganisationNumber != null)AddRow("  Org. Nr.: ", identif.ServiceOrganisationNumber, tbl);
		AddRow("", "", tbl);
		
		AddRow("Förarnummer: ", "" + wksh.DriverNumber, tbl);
		AddRow("Taxameter serienummer: ", " " + wksh.TaximeterSerialNumber, tbl);
		AddRow("Total distans: ", " " + wksh.TotalDistance_km + " km", tbl);
		AddRow("Distans upptagen: ", wksh.DistanceInHired_km + " km", tbl);
		AddRow("Distans stoppad: ", wksh.DistanceInStopped_km + " km", tbl);
		AddRow("Distans ledig", wksh.DistanceForHire_km + " km", tbl);
		
		// Without a registered service operation there is no break date to format, so the fixed
		// text None is shown instead.
		if(wksh.SealDestroyInfo.ServiceOperationIsRegistered)
			AddRow("Plombering bruten: ", GetStrDate(wksh.SealDestroyInfo.LastDestroyDate) , tbl);
		else
			AddRow("Plombering bruten: ", "None" , tbl);
			
		AddRow("Färd: ", wksh.FareRevenue_SEK + " SEK", tbl);
		AddRow("Tillägg: ", wksh.SupplementRevenue_SEK + " SEK", tbl);
		AddRow(" ", " ", tbl);
		
		AddRow("-------  END TOTALIZERS -------", tbl);
		AddRow("Antal resor", "" + wksh.endTotalizers.CountOfJourneys, tbl);
		AddRow("Distans ledig: ", wksh.endTotalizers.DistanceForRent_km + " km", tbl);
		AddRow("Distans upptagen:", wksh.endTotalizers.DistanceInHired_km + " km", tbl);
		AddRow("Färd:", wksh.endTotalizers.FareRevenue_SEK + " SEK", tbl);
		AddRow("Tillägg:", wksh.endTotalizers.SupplementRevenue_SEK + " SEK", tbl);
		AddRow("Total distans:", wksh.endTotalizers.TotalDistance_km + " km", tbl);
		AddRow(" ", " ", tbl);
		
		AddRow("-------  SUMMARIES PAYMENTS -------", "", tbl);
		Workshifts.Payment[] pays = wksh.SummariesPayments;
		// Each payment gets its total row, then one indented row per MOMS entry, then a blank row;
		// an empty array leaves only the header.
		for(int i=0; i<pays.length; i++){
			Workshifts.Payment pay = pays[i];
			AddRow(" " + pay.SummaryCaption, " " + pay.TotalPayment_SEK + " SEK", tbl);
			Workshifts.MOMSInPayment[] moms = pay.MOMSinSummary;
			for(int m=0; m<moms.length; m++){
				Workshifts.MOMSInPayment mm = moms[m];
				AddRow("  " + mm.Caption, " " + mm.MOMS_Result_SEK + " SEK", tbl);
			}
			AddRow(" ", " ", tbl);
		}
		AddRow(" ", " ", tbl);		
				
		AddRow("-------  JOURNEYS -------", "" , tbl);
		AddRow("Antal resor: ", "" + wksh.JourneysCount, tbl);
		for(int i=0; i<wksh.JourneyItems.length; i++){
			AddRow("-------  Journey -------", "", tbl);
			Workshifts.JourneyItem ji = wksh.JourneyItems[i];
			AddRow("  Journey number: ", "" + ji.JourneyNumber, tbl);
			AddRow("  Payment date: ", "" + GetStrDate(ji.PaymentDate), tbl);
			AddRow("  Journey Start: ", "" + GetStrDate(ji.BeginJourney), tbl);
			AddRow("  Journey End: ", "" + GetStrDate(ji.EndJourney), tbl);
			AddRow("  Is storno?: ", ji.IsStorno ? "Yes":"No", tbl);
			AddRow("  Distance:", ji.Distance_km + " km", tbl);
			// A customer number of -1 is shown as --- rather than the raw value.
			AddRow("  Customer number: ", "" + (ji.CustomerNumber == -1 ? "---" : ji.CustomerNumber + ""), tbl);
			
			
			
			AddRow(" ", " ", tbl);
			// The fare and extras row goes into its own inner table so its three cells are sized
			// apart from the outer table's two columns.
			TableLayout tblSummatariff = AddTable(tbl);
			AddRow("  Fare: ", "  " + ji.Fare_SEK + " SEK", "  Extras:  " + ji.Extras_SEK + " SEK", tblSummatariff);
			AddRow(" ", " ", tbl);
			
			AddRow("  -- MOMS --", tbl);
			TableLayout tblMoms = AddTable(tbl);
			AddRow("  Caption", "  Pris [SEK]", "  moms [SEK]", tblMoms);
			Workshifts.JourneyItem.MomsinformationItem[] ji_mii = ji.Momsinformation;
			for(int m=0; m<ji_mii.length; m++){
				Workshifts.JourneyItem.MomsinformationItem mi = ji_mii[m];
				AddRow("  " + mi.Caption, "  " + mi.Price_SEK, "  " + mi.MOMS_Result_SEK, tblMoms);
			}
			AddRow(" ", " ", tbl);
			
			AddRow("  -- Tariff Information --", tbl);
			Workshifts.JourneyItem.TariffInformationItem[] ji_TariffItems = ji.TariffInformation;
			TableLayout tblTariffs = AddTable(tbl);
			// The header row fixes four columns in tblTariffs, one per tariff field written in the
			// loop below.
			AddRow("  Tariff ID", " Ground[SEK]", "  Price[SEK/km]", "  Price[SEK/min]", tblTariffs);
			for(int t=0; t<ji_TariffItems.length; t++){
				Workshifts.JourneyItem.TariffInformationItem ti = ji_TariffItems[t];
				AddRow("  " + ti.TariffID, "  " + ti.InitialCharge_SEK, "  " + ti.PricePerDistance_SEK, "  " + ti.PricePerTime_SEK, tblTariffs);
			}
			
			AddRow("  Payment type: ", "" + ji.paymentType, tbl);
			AddRow(" ", " ", tbl);
		}
		AddRow(" ", " ", tbl);
		
		return true;
	}
	
	/**
	 * Day, month and hour are written unpadded while minute and second get a leading zero below
	 * 10; for example hour 9, minute 5, second 7 gives 9:05:07.
	 */
	String GetStrDate(GeneralTypes.T_TimeDate date){
		return ""
			 +date.Day+"."+date.Month+"."+date.Year + " "
			 +date.Hour+":"+(date.Minute<10?"0":"")+date.Minute+":"+(date.Second<10?"0":"")+date.Second;
	}
	
	/**
	 * Holds the ID to fetch next; it is set from MinID by the range read and starts at 0 until
	 * then.
	 */
	int WorkshiftNumberNext;
	/**
	 * Set once the range read succeeds, so the ID 0 read is not repeated when the flag is already
	 * true.
	 */
	boolean Workshift_first_info_loaded = false;
	
	/**
	 * Replaces the whole table with a single caption row, used for the loading text and for
	 * failure reasons.
	 */
	private void setInfo(String Info){
		TableLayout tbl = (TableLayout) findViewById(R.id.workshifts_table);
		tbl.removeAllViews();		
		AddRow(Info, "", tbl);
	}
	
	/**
	 * Adds one row with a caption cell and a value cell, the two-column shape used for most of the
	 * record.
	 */
	private void AddRow(String Caption, String Value, TableLayout tbl){
		TextView tvCaption= new TextView(getContext());  
		tvCaption.setText(Caption);  

		TextView tvValue= new TextView(getContext());
		tvValue.setText(Value);
		
		TableRow tableRow = new TableRow(getContext());		
		tableRow.addView(tvCaption);
		tableRow.addView(tvValue);
		
		tbl.addView(tableRow);
	}
	
	/**
	 * Three-cell variant, used only inside inner tables so its extra column does not widen the
	 * outer table.
	 */
	private void AddRow(String Value1, String Value2, String Value3, TableLayout tbl){
		TextView tvValue1= new TextView(getContext());  
		tvValue1.setText(Value1);
		
		TextView tvValue2= new TextView(getContext());  
		tvValue2.setText(Value2);

		TextView tvValue3= new TextView(getContext());
		tvValue3.setText(Value3);
		
		TableRow tableRow = new TableRow(getContext());		
		tableRow.addView(tvValue1);
		tableRow.addView(tvValue2);
		tableRow.addView(tvValue3);
		
		tbl.addView(tableRow);
	}
	
	/**
	 * Four-cell variant, used for the tariff table's header and rows.
	 */
	private void AddRow(String Value1, String Value2, String Value3, String Value4, TableLayout tbl){
		TextView tvValue1= new TextView(getContext());  
		tvValue1.setText(Value1);
		
		TextView tvValue2= new TextView(getContext());  
		tvValue2.setText(Value2);

		TextView tvValue3= new TextView(getContext());
		tvValue3.setText(Value3);
		
		TextView tvValue4= new TextView(getContext());
		tvValue4.setText(Value4);
		
		TableRow tableRow = new TableRow(getContext());		
		tableRow.addView(tvValue1);
		tableRow.addView(tvValue2);
		tableRow.addView(tvValue3);
		tableRow.addView(tvValue4);
		
		tbl.addView(tableRow);
	}
	
	/**
	 * Single-cell row used for section headings.
	 */
	private void AddRow(String Value, TableLayout tbl){
		TextView tvValue= new TextView(getContext());  
		tvValue.setText(Value);  

		TableRow tableRow = new TableRow(getContext());
		tableRow.addView(tvValue);
		
		// Let the single cell stretch over both columns
		TableRow.LayoutParams params = (TableRow.LayoutParams) tvValue.getLayoutParams();
		// The cast works only because addView above already gave the view TableRow layout params;
		// getLayoutParams would return null if this ran before the view was added.
		params.span = 2;
		tvValue.setLayoutParams(params);
		
		tbl.addView(tableRow);
	}
	
	/**
	 * Creates an empty inner table that spans two columns of the outer one, adds it at the current
	 * end of the outer table and returns it so the caller can fill it with rows.
	 */
	private TableLayout AddTable(TableLayout tbl){
		TableLayout tblInner = new TableLayout(getContext());
		
		// The params are set before they are read back, so the cast below always finds
		// TableRow.LayoutParams.
		tblInner.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		TableRow.LayoutParams params = (TableRow.LayoutParams) tblInner.getLayoutParams();
		params.span = 2;
		tblInner.setLayoutParams(params);
		
		tbl.addView(tblInner);		
		return tblInner;
	}
}
