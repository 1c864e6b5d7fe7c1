package com.pritavel.mpt5lib.NationalSpecific;

import com.pritavel.mpt5lib.FP5DeviceBase;

/**
 * National API of the FP5 part; the static calls of FP5DeviceBase are used through this class.
 */
public class FP5Device extends FP5DeviceBase {
    public FP5Device() {
    }
}
