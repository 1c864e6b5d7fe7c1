/*
 * Base for requests serialized as one JSON object. ToStringEntity opens the object and lets the
 * subclass add pairs through WriteValue from inside WriteValues. It then closes the object and
 * returns the text, or null if JSONStringer throws.
 */
package com.pritavel.mpt5lib;

import org.json.JSONException;
import org.json.JSONStringer;

public abstract class ServiceRequest {
	
	public final static int TAX_MPT_5_SE = 6;
	protected final String DalsiDataTaxiAppSEUzivatel = "";
	private JSONStringer _currentObject;
	
	public String ToStringEntity() {		
		try {
			JSONStringer jsonObj = new JSONStringer().object();
			try {
				// The stringer is exposed only for the duration of WriteValues and cleared in
				// finally, so WriteValue calls made at any other time are ignored.
				this._currentObject = jsonObj; 
				this.WriteValues();
			} finally {
				this._currentObject = null;
			}
			jsonObj.endObject();		
			return jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/// <summary>
	/// Vlastní serializace objektu do JSON jednotlivých hodnot
	/// </summary>
	protected abstract void WriteValues();
	
	protected void WriteValue(String key, Object value) {
		if(this._currentObject == null) { return; }
		try {
			this._currentObject = this._currentObject.key(key).value(value); 
		} catch (JSONException e) {		
			e.printStackTrace();
		}		
	}
	
	public final static String METODA_NASTAV_NOVE_TAXI_SAZBY_ZAPSANY_PRES_APP = "NastavNoveTaxiSazbyZapsanyPresApp";
	public final static String METODA_ZISKEJ_AUTORIZACNI_KOD_TAXAMETRU = "ZiskejAutorizacniKodTaxametru";
	public final static String METODA_SERVERU_ZISKEJ_NOVE_TAXI_SAZBY = "";
	public final static String METODA_ZISKEJ_HESLO_AUTORIZACE_TISKARNY = "ZiskejHesloAutorizaceTiskarny";
}
