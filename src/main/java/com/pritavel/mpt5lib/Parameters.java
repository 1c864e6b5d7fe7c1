package com.pritavel.mpt5lib;

public class Parameters {
	/** Individual parameters of PARAM_VALUE_GET/SET; the ordinal is the parameter ID sent. */
	public enum Individual_t { PAYMENT_TYPE, CUSTOMER_NUMBER, START_RIDE_GPS, END_RIDE_GPS, SWITCHES, DRIVER_NAME, GPS_MODE };
}
