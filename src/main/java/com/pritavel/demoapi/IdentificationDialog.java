package com.pritavel.demoapi;

import android.content.Context;

public class IdentificationDialog extends MyDialog {
	public IdentificationDialog(Context context) {
		super(context);
	}

	public void ShowDialog() {
		show();
	}
}
