package com.pritavel.demoapi;

import android.content.Context;

public class GPSDialog extends MyDialog {
	public GPSDialog(Context context) {
		super(context);
	}

	public void ShowDialog() {
		show();
	}
}
