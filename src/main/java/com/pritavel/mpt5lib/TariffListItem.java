/*
 * Holds one tariff's settings: its ID, enabled flag, initial charge, initial distance in
 * kilometres and metres, initial times, and prices per distance and per time, all starting at zero
 * or false. CopyTo overwrites every field of the target with this item's values.
 */
package com.pritavel.mpt5lib;

public class TariffListItem {
	void CopyTo(TariffListItem Item) {
		Item.TariffID = this.TariffID;
		Item.Enabled = this.Enabled;
		Item.InitialCharge = this.InitialCharge;
		Item.InitialDistance_Km = this.InitialDistance_Km;
		Item.InitialDistance_m = this.InitialDistance_m;
		Item.InitialTime_s = this.InitialTime_s;
		Item.InitialTimeDupl_s = this.InitialTimeDupl_s;
		Item.PricePerDistance = this.PricePerDistance;
		Item.PricePerTime = this.PricePerTime;
	}
	public byte TariffID = 0;
	public boolean Enabled = false;
	// pocatecni tarif
	public double InitialCharge = 0;
	// pocatecni vzdalenost v Km
	public double InitialDistance_Km = 0;
	public int InitialDistance_m = 0;
	// pocatecni cas
	public double InitialTime_s = 0;
	public int InitialTimeDupl_s = 0;
	public double PricePerDistance = 0;
	public double PricePerTime = 0;
};
