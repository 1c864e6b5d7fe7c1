package com.pritavel.mpt5lib;

import java.util.ArrayList;

/**
 * Reads the user lists of the taximeter: GET_LIST_INFO gives the row count of a list, then
 * READ_LIST_ROW reads it row by row (each answer stays one frame). Request data: ListID(2)
 * [, row index(2) from 0]; answer data: result, ListID(2), then the row count(2) or the row
 * index(2) and the row. Rows (numbers MSB first, names 11 bytes in the device coding, zero padded):
 * discounts and supplements ID(1), value in hundredths(4: kr, or % for RELATIVE_DISCOUNTS), name;
 * smart tariffs GroupID(1), PhysicTariffID(1), NextSmartTariffID(1), LimitForTariffChange(4),
 * ConditionID(1), name; smart tariff groups name.
 */
public class Lists {
	public enum DiscountsOrSupplementsUserList_t { ABSOLUTE_DISCOUNTS, RELATIVE_DISCOUNTS, SUPPLEMENTS };
	/** Device result codes map to the ordinals (1 = no such list); an empty list gives LIST_IS_EMPTY. */
	public enum ErrorIDs_t { OK, UNKNOWN_LIST, LIST_IS_EMPTY, OTHER_ERROR, TAX_IN_OFF };

	/** List IDs in the taximeter: the three user lists by DiscountsOrSupplementsUserList_t ordinal, then the smart tariffs. */
	static final int[] DISCOUNTS_OR_SUPPLEMENTS_LIST_IDS = {1, 2, 3};
	static final int SMART_TARIFF_LIST_ID = 4;
	static final int SMART_TARIFF_GROUP_LIST_ID = 5;
	static final int NAME_LENGTH = 11;

	public class DiscountOrSupplementItem {
		public String Name;
		public int ID;
		/** Kr, or percent for RELATIVE_DISCOUNTS. */
		public double Value;
	}

	public class DiscountsOrSupplementsUserListResult {
		public ErrorIDs_t ErrorID;
		public DiscountOrSupplementItem[] Items;
	}

	public class SmartTariffListResult {
		public ErrorIDs_t ErrorID;
		public GeneralTypes.SmartTariffList List;
	}

	public class SmartTariffGroupListResult {
		public ErrorIDs_t ErrorID;
		public GeneralTypes.SmartTariffGroupList List;
	}

	public DiscountsOrSupplementsUserListResult GetDiscountsOrSupplementsList(DiscountsOrSupplementsUserList_t ListID) {
		DiscountsOrSupplementsUserListResult result = new DiscountsOrSupplementsUserListResult();
		ArrayList<byte[]> rows = new ArrayList<>();
		result.ErrorID = ReadRows(DISCOUNTS_OR_SUPPLEMENTS_LIST_IDS[ListID.ordinal()], rows);
		if(result.ErrorID != ErrorIDs_t.OK)
			return result;
		result.Items = new DiscountOrSupplementItem[rows.size()];
		for(int i = 0; i < rows.size(); i++) {
			byte[] row = rows.get(i);
			DiscountOrSupplementItem item = new DiscountOrSupplementItem();
			item.ID = row[0] & 0xff;
			item.Value = Utils.Ziskej32bMSB_LSB(row, 1) / 100.0;
			item.Name = Utils.PrekodujTtext(row, 5, NAME_LENGTH);
			result.Items[i] = item;
		}
		return result;
	}

	public SmartTariffListResult GetSmartTariffList() {
		SmartTariffListResult result = new SmartTariffListResult();
		ArrayList<byte[]> rows = new ArrayList<>();
		result.ErrorID = ReadRows(SMART_TARIFF_LIST_ID, rows);
		if(result.ErrorID != ErrorIDs_t.OK)
			return result;
		result.List = new GeneralTypes().new SmartTariffList(rows.size());
		for(int i = 0; i < rows.size(); i++) {
			byte[] row = rows.get(i);
			GeneralTypes.SmartTariffListItem item = result.List.Items[i];
			item.GroupID = row[0] & 0xff;
			item.PhysicTariffID = row[1] & 0xff;
			item.NextSmartTariffID = row[2] & 0xff;
			item.LimitForTariffChange = Utils.Ziskej32bMSB_LSB(row, 3);
			item.ConditionID = row[7] & 0xff;
			item.Name = Utils.PrekodujTtext(row, 8, NAME_LENGTH);
		}
		return result;
	}

	public SmartTariffGroupListResult GetSmartTariffGroupList() {
		SmartTariffGroupListResult result = new SmartTariffGroupListResult();
		ArrayList<byte[]> rows = new ArrayList<>();
		result.ErrorID = ReadRows(SMART_TARIFF_GROUP_LIST_ID, rows);
		if(result.ErrorID != ErrorIDs_t.OK)
			return result;
		result.List = new GeneralTypes().new SmartTariffGroupList(rows.size());
		for(int i = 0; i < rows.size(); i++)
			result.List.Items[i].Name = Utils.PrekodujTtext(rows.get(i), 0, NAME_LENGTH);
		return result;
	}

	// nacte pocet radku seznamu a pak radek po radku do rows
	ErrorIDs_t ReadRows(int ListID, ArrayList<byte[]> rows) {
		MPT5 mpt5 = MPT5.GetMPT5Instance();
		if(mpt5 == null)
			return ErrorIDs_t.OTHER_ERROR;
		if(mpt5.GetCommunicationProblemState() != null)
			return ErrorIDs_t.TAX_IN_OFF;

		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] ret = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.GET_LIST_INFO_REQ, ZakladKomunikace.Cmd_IDs_t.GET_LIST_INFO_ANSWER,
				new byte[] {(byte)(ListID>>8), (byte)ListID});
		if(ret == null)
			return ErrorIDs_t.OTHER_ERROR;
		int poz = komModul.GetPozDataPrinterPacket();
		if(ret[poz] != 0)
			return (ErrorIDs_t) Utils.ErrorIDs_tEnumConvertor.GetResultEnumFromValidPacket(ret, komModul, ErrorIDs_t.values());
		if(Utils.Ziskej16bUnsignedMSB_LSB(ret, poz + 1) != ListID)
			return ErrorIDs_t.OTHER_ERROR;
		int count = Utils.Ziskej16bUnsignedMSB_LSB(ret, poz + 3);
		if(count == 0)
			return ErrorIDs_t.LIST_IS_EMPTY;

		for(int row = 0; row < count; row++) {
			komModul = new ZakladKomunikace();
			ret = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.READ_LIST_ROW_REQ, ZakladKomunikace.Cmd_IDs_t.READ_LIST_ROW_ANSWER,
					new byte[] {(byte)(ListID>>8), (byte)ListID, (byte)(row>>8), (byte)row});
			if(ret == null)
				return ErrorIDs_t.OTHER_ERROR;
			poz = komModul.GetPozDataPrinterPacket();
			if(ret[poz] != 0)
				return (ErrorIDs_t) Utils.ErrorIDs_tEnumConvertor.GetResultEnumFromValidPacket(ret, komModul, ErrorIDs_t.values());
			if(Utils.Ziskej16bUnsignedMSB_LSB(ret, poz + 1) != ListID || Utils.Ziskej16bUnsignedMSB_LSB(ret, poz + 3) != row)
				return ErrorIDs_t.OTHER_ERROR;
			// radek bez CRC na konci paketu
			byte[] data = new byte[ret.length - 2 - (poz + 5)];
			System.arraycopy(ret, poz + 5, data, 0, data.length);
			rows.add(data);
		}
		return ErrorIDs_t.OK;
	}
}
