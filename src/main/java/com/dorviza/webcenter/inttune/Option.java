/*
 * Gives each licence option a fixed bit number from 0 to 15, which callers read through bit().
 */
package com.dorviza.webcenter.inttune;

/**
 * The licence options the native licence library is asked about, each by its option bit.
 */
public enum Option {
	CB_WC_TASKMANAGEMENT(0),
	CB_WC_SIMPLE_TASK(1),
	CB_WC_ADVANCED_TASK(2),
	CB_WC_COMPLEXAPPROVAL(3),
	CB_WC_REPORTING(4),
	CB_WC_CHILI(5),
	CB_WC_ADVANCED_CONNECT(6),
	CB_WC_ADVANCED_SSO(7),
	CB_WC_PLUGIN(8),
	CB_WC_DOC_OTHER(9),
	CB_WC_ADV_COLOR(10),
	CB_WC_BASIC_COLOR(11),
	CB_WC_CLOUD_ARCH(12),
	CB_WC_ANON_USERS(13),
	CB_WC_EXTERNAL_QC_LINK(14),
	CB_WC_AAG_SMALLTXTCHNG(15);

	/**
	 * The bit is fixed for each constant rather than taken from ordinal(), so reordering the
	 * constants keeps each option's bit.
	 */
	private final int bit;

	Option(int bit) {
		this.bit = bit;
	}

	public int bit() {
		return bit;
	}
}
