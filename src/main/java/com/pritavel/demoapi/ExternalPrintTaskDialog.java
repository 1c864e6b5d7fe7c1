package com.pritavel.demoapi;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritavel.mpt5lib.NationalSpecific.FP5Device;
import com.pritavel.mpt5lib.PrintUserTask;
import com.pritavel.mpt5lib.UtAndBmpElement;
import com.pritavel.mpt5lib.UtAndBmpMemories.BmpUtElementIDs_t;
import com.pritavel.mpt5lib.UtAndBmpMemories.ControlCharIDs_t;
import com.pritavel.mpt5lib.UtAndBmpMemories.FontIDs_t;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Dialog that prints the lines of its text box as TEXT_ROW elements through the external print
 * memory, without or with the receipt head and heel.
 */
public class ExternalPrintTaskDialog extends MyDialog {
	public ExternalPrintTaskDialog(Context context) {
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

		setContentView(R.layout.external_print_task_dialog);
		setTitle("Extern utskrift");

		((Button) findViewById(R.id.btn_print)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Print(null);
			}
		});
		((Button) findViewById(R.id.btn_print_head_heel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Print(PrintUserTask.ExternalPrintVariant.WITH_HEAD_AND_HEEL);
			}
		});
	}

	// Variant null: the short form PrintUserTask (without head and heel)
	private void Print(PrintUserTask.ExternalPrintVariant Variant) {
		EditText etTexts = (EditText) findViewById(R.id.etPrintText);
		if (etTexts.getText().toString().trim().length() == 0) {
			Toast.makeText(getContext(), "Skriv en text först", Toast.LENGTH_LONG).show();
			return;
		}
		UtAndBmpElement[] at_Elements = GetElementsFromText(etTexts.getText().toString());
		try {
			PrintUserTask.Result result;
			if (Variant == null)
				result = FP5Device.PrintUserTask(at_Elements);
			else
				result = FP5Device.PrintUserTask_Extended(at_Elements, Variant);
			switch (result.ErrorID) {
			case OK:
				Toast.makeText(getContext(), "Utskrift OK", Toast.LENGTH_LONG).show();
				break;
			case WRITE_FAILED:
				Toast.makeText(getContext(), "Skrivfel", Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(getContext(), "Fel vid utskrift, fel: " + result.ErrorID.toString(), Toast.LENGTH_LONG).show();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One TEXT_ROW per line (at most 100 characters, a longer line goes on in the next row), laid
	 * out as ReceiptAdvertisingDialog lays them out: font, 1, 10, alignment, X high, X low, the
	 * Windows-1250 text (an empty line as one space), 0. Arial Narrow 26, left, X = 0.
	 */
	private static UtAndBmpElement[] GetElementsFromText(String s_AllLines) {
		ArrayList<UtAndBmpElement> at_Elements = new ArrayList<>();
		for (String OneLine : s_AllLines.split("\n")) {
			do {
				String s_Row = OneLine.substring(0, Math.min(100, OneLine.length()));
				OneLine = OneLine.substring(s_Row.length());
				UtAndBmpElement t_Element = new UtAndBmpElement((byte) 1);
				t_Element.ElementID = BmpUtElementIDs_t.TEXT_ROW;
				for (byte b : new byte[] {(byte) FontIDs_t.ARIAL_NARROW_26.ordinal(), 1, 10, (byte) ControlCharIDs_t.LEFT.ordinal(), 0, 0})
					t_Element.add(b);
				for (byte b : (s_Row.isEmpty() ? " " : s_Row).getBytes(Charset.forName("Windows-1250")))
					t_Element.add(b);
				t_Element.add((byte) 0);
				at_Elements.add(t_Element);
			} while (OneLine.length() > 0);
		}
		return at_Elements.toArray(new UtAndBmpElement[0]);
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
