package com.pritavel.mpt5lib;

public class OtherPackets {
	// Nastavení flagu write protect na seznam
	// návratové byte[] jsou pouze navratove, bez jakychkoliv dalsich prevodu a jednotek !
	public static byte[] SendWriteProtectList(int ListID, byte Flag) { 
		ZakladKomunikace komModul = new ZakladKomunikace();
		byte[] navr = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.SET_LIST_WP_FLAG_REQ, ZakladKomunikace.Cmd_IDs_t.SET_LIST_WP_FLAG_ANSWER, (byte)0,
				(byte)0, true, new byte[] {(byte)(ListID>>8), (byte)ListID, Flag}, true, ZakladKomunikace.TIMEOUT_MSx100_DEFAULT);		
		if(navr == null) {
			return null;
		}
		if(navr != null && navr[komModul.PozData] == 0) {
			return navr;
		} else {
			return null;
		}
	}
	// navratove byte[] jsou pouze navratove, bez jakychkoliv dalsich prevodu a jednotek !
    public static byte[] DeleteList(int ListID) { 
    	ZakladKomunikace komModul = new ZakladKomunikace();
    	byte[] navr = komModul.s8_SendRequest(ZakladKomunikace.Cmd_IDs_t.ERASE_LIST_REQ, ZakladKomunikace.Cmd_IDs_t.ERASE_LIST_ANSWER, (byte)0,
    			(byte)0, true, new byte[] {(byte)(ListID>>8), (byte)ListID}, true, ZakladKomunikace.TIMEOUT_MSx100_DEFAULT);		
    	if(navr == null) {
    		return null;
    	}
    	byte errorCode = navr[komModul.PozData];
    	int ListIDanswer = Utils.Ziskej16bMSB_LSB(navr, komModul.PozData + 1);
    	if(errorCode == 0 && ListIDanswer == ListID) {
    		return navr;
    	} else {
    		return null;
    	}
    }	
}
