package com.pritavel.mpt5lib;

import java.util.ArrayList;

/**
 * Counts how often the frame at the front of the buffer was checked without passing its CRC. Once
 * that happens too often, its start byte is dropped so the buffer resyncs on the next frame.
 */
public class FiltrRozbitychPaketu {
	final int MAX_POKUSU = 50;
	int pocetPokusu;

	void Init() {
		pocetPokusu = 0;
	}

	void PoPrijetiIDPaketu() {
		pocetPokusu++;
	}

	void PoKontroleCRCok() {
		pocetPokusu = 0;
	}

	void OdfiltrujZbytkyPokudJsouNalezeny(ArrayList<Byte> PrichoziBajty) {
		if (pocetPokusu >= MAX_POKUSU) {
			if (PrichoziBajty.size() > 0)
				PrichoziBajty.remove(0);
			pocetPokusu = 0;
		}
	}
}
