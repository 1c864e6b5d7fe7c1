/*
 * Builds receipt rows for the device's UT_AND_BMP_COMMERCIAL_AREA_API memory, either from typed
 * text or from a fixed test strip, and writes them there. A save click posts a runnable to a
 * handler on the UI thread. The runnable reads the checked radio buttons, builds a UtAndBmpElement
 * array with GetElementsFromEditBox or GetElementsFromStrips, passes it to
 * FP5Device.WriteUtAndBitmapMemory and shows the result in a toast. The font and alignment buttons
 * also restyle the edit box. Both builders overwrite and return the shared at_MyElements field.
 */
package com.pritavel.demoapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pritavel.mpt5lib.NationalSpecific.FP5Device;
import com.pritavel.mpt5lib.NationalSpecific.UtAndBmpMemoryTypes.BmpUtMemoryIDs;
import com.pritavel.mpt5lib.UtAndBmpElement;
import com.pritavel.mpt5lib.UtAndBmpMemories.BmpUtElementIDs_t;
import com.pritavel.mpt5lib.UtAndBmpMemories.ControlCharIDs_t;
import com.pritavel.mpt5lib.UtAndBmpMemories.FontIDs_t;
import com.pritavel.mpt5lib.UtAndBmpMemories.Result;

import java.io.UnsupportedEncodingException;

public class ReceiptAdvertisingDialog extends MyDialog {

	/**
	 * Each call to GetElementsFromStrips or GetElementsFromEditBox replaces it, so it holds only
	 * the most recent rows.
	 */
	UtAndBmpElement[] at_MyElements; //array to hold my UTandBMP elements

	//CONSTRUCTOR
	public ReceiptAdvertisingDialog(Context context) {
		super(context);
	}

	public void ShowDialog() {
		this.show();
	}


	//radim 50 radku bitmapy
	public UtAndBmpElement[] GetElementsFromStrips(ControlCharIDs_t t_Allignment) {
		int s32_Offset = 192;

		// Builds 50 BITMAP_LINE rows, all with the same bytes. The offset starts at 192 and is
		// kept for any alignment the switch doesn't list.
		at_MyElements = new UtAndBmpElement[50];
		for (int LineNr = 0; LineNr < 50; LineNr++) {
			//zatim, natvrdo neco priblizeneho pro test
			byte as8_Strip[] = new byte[48];
			//vychozi
			for (int i = 0; i < 48; i += 2) {
				// Even indexes get 0xff and odd ones 0x00, the same in every row.
				as8_Strip[i] = (byte) 0xff;
	        	as8_Strip[i + 1] = (byte)0x00;
	 		}
			switch (t_Allignment) {
				case LEFT:
					s32_Offset = 0;
					break;
				case CENTER:
					s32_Offset = 192;
					break;
				case RIGHT:
					s32_Offset = 350;
					break;
			}
			at_MyElements[LineNr] = new UtAndBmpElement((byte) 1);
			at_MyElements[LineNr].ElementID = BmpUtElementIDs_t.BITMAP_LINE;
			at_MyElements[LineNr].add((byte) t_Allignment.ordinal());			
			// The offset goes out high byte first. For example, RIGHT gives 350 >> 8 = 1 and
			// (byte) 350 = 94.
			at_MyElements[LineNr].add((byte) (s32_Offset >> 8));
			at_MyElements[LineNr].add((byte) s32_Offset);

			// The 48 strip bytes follow the three header bytes, so each row gets 51 bytes added in
			// order.
			for (int i = 0; i < as8_Strip.length; i++)
				at_MyElements[LineNr].add(as8_Strip[i]);
		}
		return at_MyElements;
	}

	/**
	 * Cuts the text into rows of at most 100 characters, breaking at each newline. Each row
	 * becomes a TEXT_ROW element with font, alignment, X position and Windows-1250 text.
	 */
	public UtAndBmpElement[] GetElementsFromEditBox(EditText etTexts, FontIDs_t t_FontID, ControlCharIDs_t t_Allignment) {

		String s_AllLines = etTexts.getText().toString();
		// Sizes both arrays: one slot per typed line and one more for each full 100 characters of
		// it, as the loop below fills them, whatever the edit box wraps on screen.
		int s32_LineCount = 0;
		for (String line : s_AllLines.split("\n", -1))
			s32_LineCount += 1 + line.length() / 100;
		String as_editBoxLines[] = new String[s32_LineCount];
		at_MyElements = new UtAndBmpElement[s32_LineCount];

		String OneLine;
		// The read position in s_AllLines is carried across rows, so each row continues where the
		// previous one stopped.
		int N=0;

		// Each pass copies until a newline (consumed and dropped), 100 characters, or the end of
		// the text. Example: a 100-character line fills one row without consuming its newline, so
		// the next pass reads only that newline and yields an empty row. This matches the 1 +
		// 100/100 = 2 slots counted above.
		for(int indx=0; indx < s32_LineCount; indx++) {
			OneLine = "";
			//take char by char from the string, at most 100 per line
			for (int i = 0; i < 100; i++) {
				if (N < s_AllLines.length()) {
					if (s_AllLines.charAt(N) != '\n') {
						OneLine += s_AllLines.charAt(N);
						N++;
					}
					else {
						N++;
						break;
					}
				}
				else{
					// Slots past the end of the text get empty strings. For example, "abc\n"
					// counts two slots and yields "abc" then "".
					N++;
					break;
				}
			}
			as_editBoxLines[indx] = OneLine;
		}

		//konverze z UTF8 string na WIN1250
		byte []OneLineWin1250;

		int s32_X;

		for (int LineNr = 0; LineNr < s32_LineCount; LineNr++) {

			// The 170 start value is kept for any alignment the switch doesn't list.
			s32_X = 170;
           
            try {
				// Windows-1250 gives one byte per character; a surrogate pair gives one byte, so the
				// copy loop below runs over the bytes. On failure the line falls back to an empty
				// byte array.
				OneLineWin1250 = as_editBoxLines[LineNr].getBytes("Windows-1250");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
            	OneLineWin1250 = new byte[0];
			}
			switch (t_Allignment) {
			case LEFT:
				s32_X = 0;
				break;
			case CENTER:
				s32_X = 170;
				break;
			case RIGHT:
				s32_X = 340;
				break;
			}
			
			// Row bytes in order: font ordinal, 1, 10, alignment ordinal, X high, X low, the text
			// (a single space for an empty row), then a final 0 on every row. For RIGHT, 340 goes
			// out as 1 and 84.
			at_MyElements[LineNr] = new UtAndBmpElement((byte) 1);
			at_MyElements[LineNr].ElementID = BmpUtElementIDs_t.TEXT_ROW;
			at_MyElements[LineNr].add((byte) t_FontID.ordinal());
			at_MyElements[LineNr].add((byte) 1);
			at_MyElements[LineNr].add((byte) 10);//space
			at_MyElements[LineNr].add((byte) t_Allignment.ordinal());
			at_MyElements[LineNr].add((byte) (s32_X >> 8));
			at_MyElements[LineNr].add((byte) (s32_X));
			//ale jen pokud v tom radku neco je
			if (as_editBoxLines[LineNr].length() > 0) {
				for (int i = 0; i < OneLineWin1250.length; i++)
					at_MyElements[LineNr].add(OneLineWin1250[i]);
			}
			else
				at_MyElements[LineNr].add((byte) ' '); 
			
			at_MyElements[LineNr].add((byte) 0);
		}
		return at_MyElements;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Rebuilds the UI on each attach: the layout, exclusive radio groups, and the two save
	 * buttons.
	 */
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		//ACTIVITY CONTENT
		setContentView(R.layout.receipt_advertising_dialog);
		setTitle("Kvittotext");

		//radiobuttons
		final RadioButton RadioButton_Arial26 = (RadioButton) findViewById(R.id.radioButton_Arial26);
		final RadioButton RadioButton_Arial22bold = (RadioButton) findViewById(R.id.radioButton_Arial22bold);
		final RadioButton RadioButton_Arial33bold = (RadioButton) findViewById(R.id.radioButton_Arial33bold);

		final RadioButton RadioButton_Left = (RadioButton) findViewById(R.id.radioButton_Left);
		final RadioButton RadioButton_Center = (RadioButton) findViewById(R.id.radioButton_Center);
		final RadioButton RadioButton_Right = (RadioButton) findViewById(R.id.radioButton_Right);

		//change last, appearance of the text
		final EditText etTexts = (EditText) findViewById(R.id.etPrintText);

		// Keeps the three alignment buttons exclusive by clearing all of them and rechecking the
		// one that fired. The cleared ones call back with isChecked false and do nothing. The
		// choice is then mirrored in the edit box gravity.
		final OnCheckedChangeListener AlignmentListener = new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {

				// if this radiobutton is checked, deset the others
				if (isChecked) {
					RadioButton_Left.setChecked(false);
					RadioButton_Center.setChecked(false);
					RadioButton_Right.setChecked(false);
					v.setChecked(true);

					switch (v.getId()) {
					case R.id.radioButton_Left:
						etTexts.setGravity(Gravity.LEFT);
						break;
					case R.id.radioButton_Center:
						etTexts.setGravity(Gravity.CENTER_HORIZONTAL);
						break;
					case R.id.radioButton_Right:
						etTexts.setGravity(Gravity.RIGHT);
						break;
					}
				}
			}
		};

		// Gives the font buttons the same exclusivity, and sets the edit box text size per font.
		final OnCheckedChangeListener FontListener = new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {

				// if this radiobutton is checked, deset the others
				if (isChecked) {
					RadioButton_Arial26.setChecked(false);
					RadioButton_Arial22bold.setChecked(false);
					RadioButton_Arial33bold.setChecked(false);
					v.setChecked(true);

					switch (v.getId()) {
					case R.id.radioButton_Arial26:
						etTexts.setTextSize(15);
						break;
					case R.id.radioButton_Arial22bold:
						etTexts.setTextSize(11);
						break;
					case R.id.radioButton_Arial33bold:
						etTexts.setTextSize(23);
						break;
					}
				}
			}
		};

		//vychozi volba tlacitek
		RadioButton_Left.setChecked(true);
		// These defaults are checked before the listeners are attached, so no listener runs for
		// them. The edit box keeps the gravity and size from its layout.
		RadioButton_Arial26.setChecked(true);

		//attach listeners to the radiobuttons
		RadioButton_Left.setOnCheckedChangeListener(AlignmentListener);
		RadioButton_Center.setOnCheckedChangeListener(AlignmentListener);
		RadioButton_Right.setOnCheckedChangeListener(AlignmentListener);

		RadioButton_Arial26.setOnCheckedChangeListener(FontListener);
		RadioButton_Arial22bold.setOnCheckedChangeListener(FontListener);
		RadioButton_Arial33bold.setOnCheckedChangeListener(FontListener);

		//ZAPISY
		Button buttonSaveText = (Button) findViewById(R.id.btn_save_text);

		// The handler is bound to the UI thread running this click, so the write runs there after
		// onClick returns.
		buttonSaveText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Runnable r;
				r = new Runnable() {
					@SuppressWarnings("deprecation")
					public void run() {
						TextView tv;
						tv = (TextView)findViewById(R.id.tv_current);
						// zapis jednotlivych radku, ty jsou pres UTF8 prevedeny na WIN1250
						try {
							// Starts from ARIAL_NARROW_26 and CENTER. Any checked button overrides
							// them, and the later of two checked buttons wins.
							FontIDs_t t_FontID = FontIDs_t.ARIAL_NARROW_26; //vychozi
							ControlCharIDs_t t_Allignment = ControlCharIDs_t.CENTER;
							if (RadioButton_Arial26.isChecked())
								t_FontID = FontIDs_t.ARIAL_NARROW_26;
							if (RadioButton_Arial22bold.isChecked())
								t_FontID = FontIDs_t.ARIAL_NARROW_22_BOLD;
							if (RadioButton_Arial33bold.isChecked())
								t_FontID = FontIDs_t.ARIAL_NARROW_33_BOLD;

							if (RadioButton_Left.isChecked())
								t_Allignment = ControlCharIDs_t.LEFT;
							if (RadioButton_Center.isChecked())
								t_Allignment = ControlCharIDs_t.CENTER;
							if (RadioButton_Right.isChecked())
								t_Allignment = ControlCharIDs_t.RIGHT;

							Result t_ResultWrite = FP5Device.WriteUtAndBitmapMemory(BmpUtMemoryIDs.UT_AND_BMP_COMMERCIAL_AREA_API, GetElementsFromEditBox(etTexts, t_FontID, t_Allignment));
							// OK and WRITE_FAILED get their own toasts. Any other error ID, or an
							// exception from building or writing, shows the generic message.
							switch (t_ResultWrite.ErrorID) {
							case OK:
								Toast.makeText(getContext(), "OK", Toast.LENGTH_LONG).show();
								break;
							case WRITE_FAILED:
								Toast.makeText(getContext(), "Write fail", Toast.LENGTH_LONG).show();
								break;
							default:
								Toast.makeText(getContext(), "Unspecified error", Toast.LENGTH_LONG).show();
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getContext(), "Unspecified error", Toast.LENGTH_LONG).show();
						}
					}
				};
				Handler h = new Handler();
				h.post(r);
			}
		});

		//using internal strip calling a member function GetElementsFrom Strips()
		Button buttonSaveStrip = (Button) findViewById(R.id.btn_save_bmp);

		// Same posted write as the text button, but it sends the fixed strip rows. Only the
		// alignment choice matters here.
		buttonSaveStrip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Runnable r;
				r = new Runnable() {
					@SuppressWarnings("deprecation")
					public void run() {
						try {
							ControlCharIDs_t t_Allignment = ControlCharIDs_t.CENTER; //vychozi
							if (RadioButton_Left.isChecked())
								t_Allignment = ControlCharIDs_t.LEFT;
							if (RadioButton_Center.isChecked())
								t_Allignment = ControlCharIDs_t.CENTER;
							if (RadioButton_Right.isChecked())
								t_Allignment = ControlCharIDs_t.RIGHT;

							Result t_ResultWrite = FP5Device.WriteUtAndBitmapMemory(BmpUtMemoryIDs.UT_AND_BMP_COMMERCIAL_AREA_API, GetElementsFromStrips(t_Allignment));
							switch (t_ResultWrite.ErrorID) {
							case OK:
								Toast.makeText(getContext(), "OK", Toast.LENGTH_LONG).show();
								break;
							case WRITE_FAILED:
								Toast.makeText(getContext(), "Write fail", Toast.LENGTH_LONG).show();
								break;
							default:
								Toast.makeText(getContext(), "Unspecified error", Toast.LENGTH_LONG).show();
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getContext(), "Unspecified error", Toast.LENGTH_LONG).show();
						}
					}
				};
				Handler h = new Handler();
				h.post(r);
			}
		});
	}

	public void onBackPressed() {
		KonecZPET();
	}

	//PRIVATE
	private void KonecZPET() {
		//DESTROY DIALOG
		this.dismiss();
		this.hide();
	}

}
