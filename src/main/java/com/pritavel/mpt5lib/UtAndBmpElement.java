package com.pritavel.mpt5lib;

import java.util.ArrayList;

public class UtAndBmpElement {
	public UtAndBmpMemories.BmpUtElementIDs_t ElementID;
	ArrayList<Byte> Data = new ArrayList<>();

	public UtAndBmpElement(byte Count) {
	}

	public void add(byte b) {
		Data.add(b);
	}
}
