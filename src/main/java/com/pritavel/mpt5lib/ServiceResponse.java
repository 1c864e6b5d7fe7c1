/*
 * Base for responses built from a JSON object. The constructor wraps the object in
 * JSONObjectAdapter and runs the subclass's LoadEntityDataCore. IsSuccess is true only if the
 * source was non-empty and parsing threw no JSONException.
 */
package com.pritavel.mpt5lib;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServiceResponse {
	
	public boolean IsSuccess() {
		return _isSuccess;
	}
	
	private boolean _isSuccess;
	
	public ServiceResponse(JSONObject source) {
		this.LoadEntityData(new JSONObjectAdapter(source));
	}

	private void LoadEntityData(JSONObjectAdapter source) {
		try {
			if(source == null || source.IsEmpty()) {
				this._isSuccess = false;
				return;
			}
			this.LoadEntityDataCore(source);
			this._isSuccess = true;
		} catch (JSONException e) {
			this._isSuccess = false;		
			e.printStackTrace();
		}
	}
	
	protected abstract void LoadEntityDataCore(JSONObjectAdapter source) throws JSONException;
}
