package com.pritavel.mpt5lib.NationalSpecific;

public class UtAndBmpMemoryTypes {
    /** User template and bitmap memories; the ordinal is the memory ID sent. */
    public enum BmpUtMemoryIDs { UT_AND_BMP_COMMERCIAL_AREA_API, EXTERNAL_PRINT_MEMORY }
}
