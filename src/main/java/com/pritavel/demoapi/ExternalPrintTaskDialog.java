package com.pritavel.demoapi;

import android.content.Context;

public class ExternalPrintTaskDialog extends MyDialog {
	public ExternalPrintTaskDialog(Context context) {
		super(context);
	}

	public void ShowDialog() {
		show();
	}
}
