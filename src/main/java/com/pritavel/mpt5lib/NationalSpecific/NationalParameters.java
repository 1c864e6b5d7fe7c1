package com.pritavel.mpt5lib.NationalSpecific;

/**
 * Base of the national parameter modules (TariffListModule for SE).
 */
public class NationalParameters {
}
