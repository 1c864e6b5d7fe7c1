package com.pritavel.mpt5lib;

import java.util.ArrayList;

/**
 * One element of a user template / bitmap memory: a TEXT_ROW or a BITMAP_LINE with its data bytes.
 */
public class UtAndBmpElement {
	public UtAndBmpMemories.BmpUtElementIDs_t ElementID;
	// kolikrat se prvek v pameti opakuje (1 = jednou)
	byte Count;
	ArrayList<Byte> Data = new ArrayList<>();

	public UtAndBmpElement(byte Count) {
		this.Count = Count;
	}

	public void add(byte b) {
		Data.add(b);
	}

	// bajty prvku v pozadavku: ID prvku, pocet opakovani, data
	byte[] GetBytes() {
		byte[] navr = new byte[Data.size() + 2];
		navr[0] = (byte) ElementID.ordinal();
		navr[1] = Count;
		for (int i = 0; i < Data.size(); i++)
			navr[i + 2] = Data.get(i);
		return navr;
	}
}
