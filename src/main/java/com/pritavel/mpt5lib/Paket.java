package com.pritavel.mpt5lib;

/**
 * One received frame as handed to a module in asynchronous mode (ZakladKomunikace.ProvedZpracovaniDat).
 */
public class Paket {
	public byte[] Data;
	public int TypPak;
	public byte tel_id;
	public int DelkaPak;
	public int PozData;
}
