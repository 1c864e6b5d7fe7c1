package com.pritavel.mpt5lib.NationalSpecific;

public class PrintSetTypes {
    /** Print sets the taximeter prints itself; the ordinal is the ID sent. */
    public enum PrintSetIDs_t { LAST_RECEIPT_PRINTSET }
}
