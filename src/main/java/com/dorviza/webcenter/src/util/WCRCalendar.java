/*
 * A singleton that answers fixed Calendar.DAY_OF_WEEK constants. No locale or configuration is
 * consulted, so every caller sees the same Monday-to-Friday week.
 */
package com.dorviza.webcenter.src.util;

import java.util.Calendar;

/**
 * The working week: days as Calendar.DAY_OF_WEEK values. Work runs Monday to Friday, the weekend
 * is Saturday and Sunday.
 */
public class WCRCalendar
{
	private static final WCRCalendar instance = new WCRCalendar();

	private WCRCalendar()
	{
	}

	public static WCRCalendar getInstance()
	{
		return instance;
	}

	public int getFirstWorkDay()
	{
		return Calendar.MONDAY;
	}

	public int getLastWorkDay()
	{
		return Calendar.FRIDAY;
	}

	public int getFirstWeekendDay()
	{
		return Calendar.SATURDAY;
	}

	public int getSecondWeekendDay()
	{
		return Calendar.SUNDAY;
	}
}
