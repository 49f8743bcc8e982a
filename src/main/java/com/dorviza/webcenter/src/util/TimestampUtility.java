package com.dorviza.webcenter.src.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Optional;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.time.DateFormatUtils;

public class TimestampUtility implements Serializable
{
    private static final long serialVersionUID = 1L;

	private static final Logger _logger = LogMgr.getLogger(TimestampUtility.class);
	
    /**
     * Weekend and workday values are read from this instance on every call.
     */
    private static final WCRCalendar WCRCALENDAR = WCRCalendar.getInstance();

    private static LocalDateTime zeroTime = null;

	private static int dayOfWeekZeroTime = 0;

	private static int dayIndexFirstWeekendDay = 0;

	private static int dayIndexSecondWeekendDay = 0;
    
    public static final int HOURS_PER_DAY = 24;  
    public static final int MILLIS_PER_MINUTE = 60 * 1000;
    public static final int MILLIS_PER_HOUR = 3600 * 1000;
    public static final int MILLISECONDS_PER_DAY = MILLIS_PER_HOUR * HOURS_PER_DAY;
    public static final int MINUTES_PER_HOUR  = 60; 
    
    public static final int SECS_PER_HOUR = 3600; 
    public static final int SECS_PER_DAY  = 3600*24; 
    
    final static String Persent ="%";

	public static final String TIMEZONEOFFSET = "timezoneoffset";
    
    /**
     * These are the shiftOption codes of calculateNewDueDate.
     */
    public static class ShiftDueDateOptions
    {
    	// We do not want to shift the days or hours. Instead, we will set the due date to be a
    	// specified date. A date strting must be specified
    	public static final int NoDateShift = -1;
    	// Use the new start due date
    	public static final int UseNewDueDate = 0;
    	// The default behaviour. When this is selected, the due date will shift by
    	// X number of days and Y number of hours.
    	public static final int ShiftXDaysYHours = 1;
    	// The last end date. When this option is selected, the due date will be shifted
    	// by the X number of hours that the last input task end date was shifted from the
    	// the previous pass.
    	public static final int ShiftLastEndDate = 2;
    	// The First start date. When this option is selected, the due date will be
    	// shifted by the X number of hours that the start date is shifted from the previous
    	// pass.
    	public static final int ShiftStartDueDate = 3;
    }

    public static String timestampToString(Timestamp inTimestamp)
    {
        if(inTimestamp == null) return "";

        // Dropping the last three digits of the epoch milliseconds leaves whole seconds, so
        // 1700000000123 becomes "1700000000". Comparisons built on this ignore milliseconds.
        StringBuffer test = new StringBuffer(new Long(inTimestamp.getTime()).toString());

        int length = test.length();

        if(length > 1)
        {
            test.setLength(length - 3);
        }

        return test.toString();
    }

    /**
     * Returns true when both stamps match to the second; it does not order them. Two nulls count
     * as equal, and a null and a non-null count as different.
     */
    public static boolean compareTo(Timestamp stampOne, Timestamp stampTwo)
    {
        String strOne = timestampToString(stampOne);
        String strTwo = timestampToString(stampTwo);

        return strOne.compareToIgnoreCase(strTwo) == 0;
    }

	/**
	 * Check if two timestamps are the same or not
	 * 
	 * @param ts1				First Timestamp
	 * @param ts2				Second Timestamp
	 * 
	 * @return					TRUE if different, FALSE if not
	 * 
	 */
	public static boolean areTimestampsDifferent(Timestamp ts1, Timestamp ts2)
	{
		boolean changed = false;
		
		if ((ts1 != null) && (ts2 == null))
		{
			// New ts is NULL, then old ts must have been filled in.
			changed = true;
		}
		else if ((ts1 == null) && (ts2 != null))
		{
			// New ts is NOT NULL, then old ts must have been NULL
			changed = true;
		}
		else if ((ts1 != null) && (ts2 != null))
		{	// Both are NOT NULL, compare
			changed = !TimestampUtility.compareTo(ts1, ts2);
		}
		
		// Two nulls are reported as not different.
		return changed;
	}
    /** 
     * Converts [numberDays] number of days before now to a timestamp.
     * The time of day of the current moment is kept.
     * @param numberDays number of the days from today.
	 */
	public static Timestamp dayToTimestamp(final String numberDays) {
		GregorianCalendar cal = new GregorianCalendar();

		int numDays = (new Integer(numberDays)).intValue();
		numDays *= -1;

		cal.add(Calendar.DATE, numDays);

		Date fiterDate = cal.getTime();

		Timestamp ts = new Timestamp(fiterDate.getTime());

		return ts;
	}// dayToTimestamp


    /**
     *  Converts [numberDays] number of whole days to timstamp.
     *  That is the exact time is also taken into consideration
     *  The uses is for filtering and query purposes.
     *
     * @param timezoneOffsetString timezone offset of the user on the server 
     * 			( which can be different from the user's timezone in the WebCenter db.)
     * @param numberDays number of days from now (from the point of view of the user on the client side). Exact time of day is taken into the considertaion.
     * @return the timestamp which points to the time moment [numberDays] before now in the timezone defined in gcalendar
     */
    public static Timestamp dayToTimestampCeil(final String timezoneOffsetString, final String numberDays) 
    {
    	// Working days back, plus one. "1" gives 0 working days from now, truncated to
    	// 23:59:59.999 of the previous day, so the whole resulting day is included.
    	int numDays = -1*Integer.parseInt(numberDays)+1;
    	// starting the day from today, but inny the day beforw this,
    	// otherwise for filters as: from date empty to Today+1  we ommits the events of the date == today.  
    	long msLong = generateNDaysMHoursFromNow( timezoneOffsetString, numDays, 0, 0, true );

    	GregorianCalendar calendarInst = new GregorianCalendar();
    	// Truncation uses the JVM default zone, not the offset passed above.
    	calendarInst.setTimeInMillis(msLong);
    	
    	return truncateDay_MsPreMidnigth(calendarInst);
    }

    /**
     *  Converts [numberWeeks] number of working weeks to timstamp.
     *  That is the exact time is also taken into consideration
     *  The uses is for filtering and query purposes.
     *
     * @param timezoneOffsetString timezone offset of the user on the server 
     * 			( which can be different from the user's timezone in the WebCenter db.)
     * @param numberWeeks number of weeks from now (from the point of view of the user on the client side), counted as 5 working days each.
     * @return the timestamp which points to the time moment [numberWeeks] before now in the timezone defined in gcalendar
     */
    public static Timestamp weekToTimestampCeil(final String timezoneOffsetString, final String numberWeeks) 
    {
    	// 5 working days per week, plus one, so "2" gives -9 working days.
    	int numDays = -1 * Integer.parseInt(numberWeeks) * 5 + 1 ;
    	// starting the day from today, but inny the day beforw this,
    	// otherwise for filters as: from date empty to Today+1  we ommits the events of the date == today.  
    	long msLong = generateNDaysMHoursFromNow( timezoneOffsetString, numDays, 0, 0, true );

    	GregorianCalendar calendarInst = new GregorianCalendar();
    	calendarInst.setTimeInMillis(msLong);
    	
    	return truncateDay_MsPreMidnigth(calendarInst);
    }
	
    public static Timestamp monthsToTimestamp(String timezoneOffsetString, String numberMonths) 
    {
    	GregorianCalendar calendarInst = new GregorianCalendar();
    	calendarInst.setTimeInMillis(System.currentTimeMillis());

    	int numMonths = (new Integer( numberMonths )).intValue();
    	numMonths *= -1;

    	// Months are added in the JVM default zone. The day is clamped, so going back from the
    	// 31st into a shorter month lands on that month's last day.
    	calendarInst.add ( Calendar.MONTH, numMonths);
    	
    	return truncateDay_MsPreMidnigth(calendarInst);
    }
    
	/** 
	 * Truncates the calendar to the state just before midnight of the day specified by this <code>cal</code>.
	 * @param cal
	 * @return timstamp pointing to the state of the own <code>cal</code>, but with setting it to ( 0 hours 0 minutes 0 seconds 0 milliseconds ) 
	 * 			and substracting 1 milisecond , i.e. setting to the state just before new day. 
	 */
    public static Timestamp truncateDay_MsPreMidnigth(GregorianCalendar cal)
    {
		// truncating the time to 0:0:0:0
		cal.set(Calendar.HOUR_OF_DAY, 0 );
		cal.set(Calendar.MINUTE, 0 );
		cal.set(Calendar.SECOND, 0 );
		cal.set(Calendar.MILLISECOND, 0 );
    	
		// getting preceding milisecond, i.e. 23:59:59.999
    	long msLong = cal.getTimeInMillis()-1;
    	
    	return new Timestamp( msLong );
    }

    /**
     * Converts date represented by string and hour and minutes, seconds to date timestamp
     * 
     * @param mm_dd_yyyy date in string format with "/" as date separator, for example: 08/03/2015
     * @param hour hour of the representing time in 0..23 range.
     * @param minute minutes of the representing time in 0..59 range.
     * 
     * @return timestamp of time given by the string (mm/dd/yyyy) and [hour, minute, sec] 
     */
	public static Timestamp composeTimestampFromString(final String mm_dd_yyyy,  int hour,  int minute,  int sec) 
	{
		//should look like 02/02/1972
		String mm = mm_dd_yyyy.substring(0, 2);
		// Fixed positions: characters 0-1 are the month, 3-4 the day, and 6 on the year; the
		// separators are not checked. Shorter input throws StringIndexOutOfBoundsException, and
		// non-digits throw NumberFormatException.
		String dd = mm_dd_yyyy.substring(3, 5);
		String yyyy = mm_dd_yyyy.substring(6);
		// Months are 0-based here, hence the -1. The calendar is lenient, so month 13 rolls into
		// January of the next year. The JVM default zone applies.
		GregorianCalendar cal = new GregorianCalendar ( (new Integer(yyyy)).intValue(), (new Integer(mm)).intValue() - 1, (new Integer(dd)).intValue(),   hour,  minute,  sec );

		Date fiterDate = cal.getTime();
		Timestamp ts = new Timestamp(fiterDate.getTime());

		return ts;
	}// composeTimestampFromString


	/**
	 * 
	 * @param timestamp Truncate the timestamp to a friday if its within the weekend
	 * @return date truncated to 6 PM on last closest friday, or timestamp if not truncated
	 */
	public static Timestamp truncateDateToFriday(Timestamp timestamp)
	{
		if (TimestampUtility.isWeekDay(timestamp)) return timestamp;

		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timestamp.getTime());

		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Assumes the weekend days are consecutive and follow the last workday: the first steps
		// back 1 day, the second back 2.
		if (dayOfWeek == WCRCALENDAR.getFirstWeekendDay())
			calendar.add(Calendar.DAY_OF_WEEK, -1);
		else if (dayOfWeek == WCRCALENDAR.getSecondWeekendDay())
			calendar.add(Calendar.DAY_OF_WEEK, -2);
						
		// set the time of the last work day to 6 PM
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 18, 00, 00);
		// The result is 18:00:00.000 of that workday in the JVM default zone.
		calendar.set(Calendar.MILLISECOND, 0);
		
		return (new Timestamp(calendar.getTime().getTime()));	
	}

	/**
	 * 
	 * @param timestamp Extend the timestamp to a monday if its within the weekend
	 * @return date extended to midnight at the start of the next monday, or timestamp if not extended
	 */
	public static Timestamp extendDateToMonday(Timestamp timestamp)
	{
		if (TimestampUtility.isWeekDay(timestamp)) return timestamp;

		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timestamp.getTime());

		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// The first weekend day moves forward 2 days and the second 1 day, reaching the day after
		// the weekend at 00:00:00.000.
		if (dayOfWeek == WCRCALENDAR.getFirstWeekendDay())
			calendar.add(Calendar.DAY_OF_WEEK, 2);
		else if (dayOfWeek == WCRCALENDAR.getSecondWeekendDay())
			calendar.add(Calendar.DAY_OF_WEEK, 1);
						
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 00, 00);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return (new Timestamp(calendar.getTime().getTime()));	
	}
	
	private static boolean isWeekDay(Timestamp timestamp)
	{
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timestamp.getTime()); 
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		
		if (day_of_week == WCRCALENDAR.getFirstWeekendDay() || day_of_week == WCRCALENDAR.getSecondWeekendDay())
			return false;
		
		return true;
	}
	
	
	/**
	 * Weekend days map to a neighbouring workday so the formula treats them as that workday. The
	 * second weekend day counts as the first workday, and the first weekend day counts as the
	 * last.
	 */
	private static int getWorkdayFromWeekDay (int weekday)
	{
		if (weekday == WCRCALENDAR.getSecondWeekendDay())
			return WCRCALENDAR.getFirstWorkDay();
		else if (weekday == WCRCALENDAR.getFirstWeekendDay())
			return WCRCALENDAR.getLastWorkDay();
		else
			return weekday;
	}
	
	/** 
	 *  Computes the difference between two timestamps in working days.
	 *  @param calendar_start receives the earlier of the two dates in the given timezone.
	 *  @param calendar_end receives the later of the two dates in the given timezone.
	 */
	private static int getDateDiffInWorkingDaysWithCalendars(Timestamp fromDate, Timestamp toDate, final int timezoneOffset, GregorianCalendar calendar_start, GregorianCalendar calendar_end)
	{
		boolean dates_swapped = false;
		// The dates are ordered so the formula sees a non-negative span, and the sign is restored
		// at the end. The calendars are outputs that the caller reads afterwards.
		if (toDate.before(fromDate))
		{
			Timestamp _ts = fromDate;
			fromDate = toDate;
			toDate   = _ts;
			dates_swapped = true;
		}
		
		// timezoneOffset is in milliseconds. Both dates are read in this fixed-offset zone, which
		// has no daylight saving.
		SimpleTimeZone zone = new SimpleTimeZone( timezoneOffset, "" );
		calendar_start.setTimeZone( zone );
		long startDate	   = fromDate.getTime();
		calendar_start.setTime( new Date( startDate ) );
     
		calendar_end.setTimeZone( zone );
		long endDate	   = toDate.getTime();
		calendar_end.setTime( new Date( endDate) );
     
		int nryears = calendar_end.get(Calendar.YEAR) - calendar_start.get(Calendar.YEAR);
		int nrdays =  calendar_end.get(Calendar.DAY_OF_YEAR) - calendar_start.get(Calendar.DAY_OF_YEAR);
		
		
		/*
		 * DAY_OF_YEAR restarts every year, so for dates in different years the days of
		 * the start year are added, and the length of every full year in between.
		 */
		if (nryears > 0)
		{
			nrdays +=  calendar_start.getActualMaximum(Calendar.DAY_OF_YEAR);
			for (int year = calendar_start.get(Calendar.YEAR) + 1; year < calendar_end.get(Calendar.YEAR); year++)
				nrdays += calendar_start.isLeapYear(year) ? 366 : 365;
		}
		
		int weekday_start = calendar_start.get(Calendar.DAY_OF_WEEK); // Get the day of the week for the timestamp
		int weekday_end   = calendar_end.get(Calendar.DAY_OF_WEEK);   // Get the day of the week for the timestamp
		
		// Weekday values are Calendar constants. Whole weeks count 5 workdays, and the rest is the
		// difference of the mapped weekdays. With a Saturday/Sunday weekend, Monday to the next
		// Monday gives nrdays 7, (7+2-2)/7 = 1, so 5 + 0 = 5. Monday to Friday of the same week
		// gives (4+2-6)/7 = 0, so 0 + 6 - 2 = 4. Only calendar dates count; the time of day is
		// ignored.
		int nrWorkdays = 5*(((nrdays+weekday_start-weekday_end)/7)) + getWorkdayFromWeekDay(weekday_end) - getWorkdayFromWeekDay(weekday_start);
     
		if (dates_swapped)
			nrWorkdays *= -1;
		
		return nrWorkdays;

	}
	/** 
	 *  Computes the difference between two timestamps in working days.
	 *  
	 *  The resulting difference in working days ( with respect working calendar!) 
	 *  always equals to (negative) result <code>getDateDiffInWorkingDays(toDate, fromDate ,timezoneOffset)</code>
	 *  
	 * @param fromDate 
	 * @param toDate
	 * 
	 * @return difference between the timestamps in working days( with respect working calendar!), it is possible to negative value 
	 */
	public static int getDateDiffInWorkingDays(Timestamp fromDate, Timestamp toDate, final int timezoneOffset)
	{
		GregorianCalendar calendar_start = new GregorianCalendar();	
		GregorianCalendar calendar_end   = new GregorianCalendar();	
		return getDateDiffInWorkingDaysWithCalendars(fromDate, toDate, timezoneOffset, calendar_start, calendar_end);	
			
	}
	
	public static int getWorkingDaysDateDiffInHours( Timestamp fromDate, Timestamp toDate, final int timezoneOffset )
	{
		GregorianCalendar calendar_start = new GregorianCalendar();			
		GregorianCalendar calendar_end   = new GregorianCalendar();			
		int nrWorkingDays = getDateDiffInWorkingDaysWithCalendars(fromDate, toDate, timezoneOffset, calendar_start, calendar_end);		
		// Only the hour of day of each end counts; minutes are ignored. Monday 09:00 to Tuesday
		// 17:00 gives 1 × 24 + 8 = 32. The calendars hold the ordered dates, so reversed input
		// negates the hours like the days.
		int hours = calendar_end.get(Calendar.HOUR_OF_DAY) - calendar_start.get(Calendar.HOUR_OF_DAY);
		if (toDate.before(fromDate))
			hours *= -1;
		
		return nrWorkingDays * HOURS_PER_DAY + hours;

	}
    /**
     * Computes the time span (difference) between two timestamps in days
     *
     * @param fromDate
     * @param toDate
     *
     * @return difference between the timestamps in days.  The value is rounded to the nearest day
     */
	public static long getDateDiffInDays(Timestamp fromDate, Timestamp toDate ) {
		long from = fromDate.getTime();
		long to = toDate.getTime();
		double difference = to - from;
		double daysSince = difference / MILLISECONDS_PER_DAY;
		// The exact millisecond difference is rounded, so 36 hours gives 1.5, which becomes 2.
		// Daylight saving plays no part.
		long days = Math.round(daysSince);
		return days;
	}

    /**
     * Computes the time span (difference) between two timestamps in hours
     *
     * @param fromDate
     * @param toDate
     *
     * @return difference between the timestamps in hours.  The value is rounded to the nearest hour
     */
	public static long getDateDiffInHours0(Timestamp fromDate, Timestamp toDate ) {
		double difference = getMilisBetweenTS(fromDate, toDate);
		double hoursSince = difference / MILLIS_PER_HOUR;
		// Math.round rounds halves up, so 90 minutes gives 2 and -90 minutes gives -1.
		long hours = Math.round(hoursSince);
		return hours;
	}

    /**
     * Computes the time span (difference) between two timestamps in whole hours and remaining minutes
     * 
     * @param fromDate
     * @param toDate
     * 
     * @return difference between the timestamps as hours and minutes
     */	
	public static Pair<Long, Double> getDateDiffInHoursNMinutes(Timestamp fromDate, Timestamp toDate ) {
		double difference = getMilisBetweenTS(fromDate, toDate);
	    double hoursSince = difference / MILLIS_PER_HOUR;
	    
	    // floor keeps the minutes non-negative, so -90 minutes gives -2 hours and 30 minutes.
	    long hours = (long) Math.floor(hoursSince);
	    double minutes = (difference - (hours * MILLIS_PER_HOUR))/MILLIS_PER_MINUTE; 
	    Pair<Long, Double> differenceInTime = new Pair<Long, Double>(Long.valueOf(hours), new Double(minutes));
	    return differenceInTime;
	}
	
	
    private static double getMilisBetweenTS(Timestamp fromDate, Timestamp toDate ) {
      long from = fromDate.getTime();
      long to = toDate.getTime();
      return to - from;
    }
    
    /**
     * Computes the time span (difference) between two timestamps in hours, counted in working days
     * with a timezone offset of 0.
     *
     * @param fromDate
     * @param toDate
     *
     * @return difference between the timestamps in hours
     */
    public static long getDateDiffInHours( Timestamp fromDate, Timestamp toDate )
    {
		// Counts working-day hours at offset 0.
		return getDateDiffInHours(0, fromDate, toDate, true );
    }

    public static long getDateDiffInHours(final int timezoneOffset, Timestamp fromDate, Timestamp toDate, boolean assume_working_days )
	{
    	if (!assume_working_days)
    		return getDateDiffInHours0( fromDate, toDate);
			
		return getWorkingDaysDateDiffInHours( fromDate, toDate, timezoneOffset);
	}
    
    /**
     * Generates the time moment <code>numberOfDays</code> and <code>numberOfHours</code> after
     * the current moment of time.
     *
     * @param timezoneOffsetString the timezone offset of the current user ( on AppServer from the user's point of view
     * @param numberOfDays
     * @param numberOfHours
     * @param assume_working_days
     * @return
     */
	public static long generateNDaysMHoursFromNow( final String timezoneOffsetString, final int numberOfDays, final int numberOfHours, final boolean assume_working_days)
	{
		return generateNDaysMHoursFromTimestamp(getTodayTimestamp(), timezoneOffsetString, numberOfDays, numberOfHours, 0, assume_working_days );
	}
    
	/**
	 * Generate time moment, that is <code>numberOfDays * 86400  + numberOfHours * 3600 + numberOfMinutes * 60</code> seconds after the 
	 * current moment of time.
	 * 
	 * @param timezoneOffsetString
	 * @param numberOfDays
	 * @param numberOfHours
	 * @param numOfMinutes
	 * @param assume_working_days
	 * @return
	 */
	public static long generateNDaysMHoursFromNow(final String timezoneOffsetString, final int numberOfDays, final int numberOfHours, final double numOfMinutes, final boolean assume_working_days)
	{
		return generateNDaysMHoursFromTimestamp(getTodayTimestamp(), timezoneOffsetString, numberOfDays, numberOfHours, numOfMinutes, assume_working_days );
	}
	
	 /**
     * @return The current timestamp
     */
	public static Timestamp getTodayTimestamp() {
		GregorianCalendar cal = new GregorianCalendar();
		long nowTimeStamp = cal.getTime().getTime();
		Timestamp ts = new Timestamp(nowTimeStamp);
		return ts;
	}

	public static long generateNDaysMHoursFromTimestamp(Timestamp curTimestamp, final String timezoneOffsetString, final int numberOfDays, final int numberOfHours, final boolean assume_working_days)
	{
		return generateNDaysMHoursFromTimestamp(curTimestamp, timezoneOffsetString, numberOfDays, numberOfHours, 0, assume_working_days);
	}

	public static long generateNDaysMHoursFromTimestamp(Timestamp curTimestamp, final String timezoneOffsetString, final long timeInMillis, final boolean assume_working_days)
	{
		return generateNDaysMHoursFromTimestamp(curTimestamp, timezoneOffsetString, timeInMillis, assume_working_days, false);
	}
	
	public static long generateNDaysMHoursFromTimestamp(Timestamp curTimestamp, final String timezoneOffsetString, final long timeInMillis, final boolean assume_working_days, boolean approvalContext)
	{
		int numberOfDays = 0;
		int numberOfHours = 0;
		// This is long division, so seconds are dropped before the split. 90,061,000 ms gives 1501
		// minutes, then 25 hours and 1 minute, then 1 day, 1 hour and 1 minute. Negative spans
		// truncate toward zero, so all parts share the sign.
		double numberOfMinutes = timeInMillis/MILLIS_PER_MINUTE;
		numberOfHours = (int)(numberOfMinutes/(double)MINUTES_PER_HOUR);
		double finalMinutes = numberOfMinutes - (numberOfHours*MINUTES_PER_HOUR);
		
		numberOfDays = numberOfHours / HOURS_PER_DAY;
		int numberOfHoursFinal = numberOfHours - (numberOfDays*HOURS_PER_DAY);
		return generateNDaysMHoursFromTimestamp(curTimestamp, timezoneOffsetString, numberOfDays, numberOfHoursFinal, finalMinutes, assume_working_days, approvalContext);
	}
	/**
	 * Generate time that corresponds to a time span of givens length after beginning from the moment specified by the <code>curTimestamp</code>
	 * @param curTimestamp
	 * @param timezoneOffsetString
	 * @param numberOfDays
	 * @param numberOfHours
	 * @param assume_working_days if true, counting will be done in working days, else just hours computed with respect to HOURS_PER_DAY
	 * @return
	 */
	public static long generateNDaysMHoursFromTimestamp(Timestamp curTimestamp, final String timezoneOffsetString, final int numberOfDays, final int numberOfHours, double numberOfMinutes, final boolean assume_working_days)
	{
		return generateNDaysMHoursFromTimestamp(curTimestamp, timezoneOffsetString, numberOfDays, numberOfHours, numberOfMinutes, assume_working_days, false);
	}
	
	public static long generateNDaysMHoursFromTimestamp(Timestamp curTimestamp, final String timezoneOffsetString, int numberOfDays, int numberOfHours, double numberOfMinutes, final boolean assume_working_days, boolean approvalContext)
	{
		// Null, and any timestamp equal to BaseAttrValue.zeroTime to the second, give 0 instead of
		// a moment.
		if ( (curTimestamp == null) || !TimestampUtility.areTimestampsDifferent( curTimestamp, BaseAttrValue.zeroTime ))
			return 0;
		
		GregorianCalendar calendar = new GregorianCalendar();
		
		//!!! setTimeZone doesn't actually convert the timezone
		int timezoneOffset = 0;

		// A null or empty offset also means the server default zone.
		if (StringUtils.checkForValue(timezoneOffsetString ))
		{
			try
			{
				// The offset is in milliseconds, as SimpleTimeZone expects, so "3600000" is UTC+1.
				// A non-numeric value is logged and the server zone is used instead.
				timezoneOffset = (new Integer(timezoneOffsetString)).intValue();
				SimpleTimeZone zone = new SimpleTimeZone( timezoneOffset, "" );	  
				calendar.setTimeZone( zone );
			}
			catch ( NumberFormatException e ) 
			{
				_logger.log(Level.SEVERE, "Invalid timezone offset string, we take the server timezone. Details: ", e.toString());
				calendar.setTimeZone( TimeZone.getDefault() );
			}
		} else
		{
			calendar.setTimeZone( TimeZone.getDefault() );
		}

		calendar.setTimeInMillis( curTimestamp.getTime() );
		
		// admin can specify fractional (in hours) duration and be sure that the result is correct!
		int minutes = (int)numberOfMinutes;  //fractional part
		// Fractional minutes become whole seconds, truncated toward zero. 1.5 minutes gives 1
		// minute 30 seconds, and -1.5 gives -1 minute -30 seconds.
		int seconds = (int)((numberOfMinutes - minutes)*60); //fractional part in seconds
		
		if (! assume_working_days )
		{
			// Here days are calendar days. HOUR adds elapsed time, while DAY_OF_MONTH keeps the
			// wall-clock time; the two differ only across a daylight saving change in the chosen
			// zone.
			calendar.add( Calendar.HOUR	  , numberOfHours);		
			calendar.add( Calendar.DAY_OF_MONTH, numberOfDays);
			calendar.add( Calendar.MINUTE	  , minutes);
			calendar.add( Calendar.SECOND	  , seconds);
		}else
		{
			//TODO add negative days.
			numberOfDays += numberOfHours / HOURS_PER_DAY;
			numberOfHours = numberOfHours % 24;
			
			// Hours, minutes and seconds are added before the weekday is examined, so a shift that
			// crosses midnight into a weekend is moved off it together with the days.
			calendar.add( Calendar.HOUR	  , numberOfHours);
			
			//handling the negative minutes and seconds
			calendar.add( Calendar.MINUTE	  , minutes);
			calendar.add( Calendar.SECOND	  , seconds);

			// This total only decides the direction. For example, -2 hours alone plans backwards,
			// and zero counts as forward.
			int timeAddedInSecond = ((numberOfDays*HOURS_PER_DAY + numberOfHours)*MINUTES_PER_HOUR + minutes)*60 + seconds;

			// negative time spans and the approval context are planned backwards
			boolean forwardPlanning = (timeAddedInSecond >= 0 && !approvalContext);

			// Forward planning rewinds to the week's first workday and returns the workdays
			// skipped. Backward planning advances to the last workday and returns a negative
			// count. A weekend start jumps to the neighbouring workday and adds nothing. The time
			// of day is kept.
			numberOfDays += moveToStartWorkday( forwardPlanning, calendar );
			
			// numberOfDays is counted from the first workday of the week (or the last, when
			// planning backwards), so every 5 working days become 7 calendar days. Forward 7 from
			// a Wednesday: the calendar is rewound to Monday and 2 is added, giving 9, then 9/5*7
			// + 9%5 = 11, which lands on the next Friday. Backward 3 from a Wednesday: the
			// calendar is advanced to Friday, giving -5, then -7, which lands on the previous
			// Friday. Java's / and % truncate toward zero, so negative counts stay consistent.
			calendar.add(Calendar.DATE, numberOfDays/5 * 7 + numberOfDays%5);
		}

		return calendar.getTimeInMillis();
	}
	
	private final static int moveToStartWorkday( boolean forwardPlanning, GregorianCalendar calendar )
	{
		if ( forwardPlanning ) 
			return moveToFirstWorkday( calendar );
		else
			return moveToLastWorkday( calendar );
	}
	
	private static int moveToFirstWorkday( GregorianCalendar calendar )
	{
		int startDay = calendar.get( Calendar.DAY_OF_WEEK );
		
		if (startDay == WCRCALENDAR.getFirstWeekendDay())
		{
			calendar.add( Calendar.DATE, 2);
			return 0;
		}
		if (startDay == WCRCALENDAR.getSecondWeekendDay())
		{
			calendar.add( Calendar.DATE, 1);
			return 0;
		}
		
		int amount = 0;
		// From a Wednesday this steps back 2 days and returns 2.
		while (startDay != WCRCALENDAR.getFirstWorkDay())
		{
			calendar.add( Calendar.DATE, -1);
			amount++;
			startDay = calendar.get( Calendar.DAY_OF_WEEK );
		}
		
		return amount;
	}
	
	private static int moveToLastWorkday( GregorianCalendar calendar )
	{
		int startDay = calendar.get( Calendar.DAY_OF_WEEK );
		
		if (startDay == WCRCALENDAR.getFirstWeekendDay()) // first weekend day
		{
			calendar.add( Calendar.DATE, -1);
			return 0;
		}
		
		// second weekend day
		if (startDay == WCRCALENDAR.getSecondWeekendDay())
		{
			calendar.add( Calendar.DATE, -2);
			return 0;
		}

		// day of week is workday
		int amount = 0;
		// From a Wednesday this steps forward to Friday and returns -2.
		while (startDay != WCRCALENDAR.getLastWorkDay())
		{			
			calendar.add( Calendar.DATE, 1);
			amount--;
			startDay = calendar.get( Calendar.DAY_OF_WEEK );
		}
		
		return amount;
	}
    
	public static Timestamp calculateNewDueDate(Timestamp curDueDate, int shiftOption,
		Timestamp inputDate, int addDays, int addHours, long diffHours, Timestamp diffDate,
		int timezoneOffsetString )
	{
		return calculateNewDueDate(curDueDate, shiftOption,
				inputDate, addDays, addHours, diffHours, diffDate,
				timezoneOffsetString, true );
	}
    /**
     * Calculates the new due date according to the input parameters.
     * 
     * @param curDueDate The current due date of the event
     * @param shiftOption Shifting operation of the event, see {@link ShiftDueDateOptions}
     * 	0 - use the input date as new due date
     * 	1 - shift by addDays and addHours
     *  2 - shift by diffHours
     *  3 - shift the input date by the difference between diffDate and curDueDate
     *  
     * @param inputDate The input date of the event
     * @param addDays The number of days to shift by
     * @param addHours The number of hours to shift by
     * @param diffHours The number of hours to shift by for the last end date option
     * 
     * @param diffDate Indicates the date from which to compute the 
     * difference in hours for the start due date option
	 *
	 * @param timezoneOffsetString User's timezone
     * 
     * @param assume_working_days if true, the difference will be assumed to be in working days ( with valid working calendar )
     * 
     * @return the computed due date according to the shift operation flag 
     */
	public static Timestamp calculateNewDueDate(Timestamp curDueDate, int shiftOption,
		Timestamp inputDate, int addDays, int addHours, long diffHours, Timestamp diffDate,
		int timezoneOffsetString, boolean assume_working_days )
	{
		if (curDueDate == null)
			return null;// just leaving the status-quo
		
		Timestamp newDueDate = null;		
			
		if ( shiftOption == ShiftDueDateOptions.ShiftXDaysYHours )
		{
			// The int offset is passed on as a decimal string, which the callee reads as
			// milliseconds.
			long duedate = TimestampUtility.generateNDaysMHoursFromTimestamp(curDueDate, new Integer(timezoneOffsetString).toString(), addDays, addHours, assume_working_days );
							
			newDueDate = new Timestamp(duedate);
		} 
		else if ( shiftOption == ShiftDueDateOptions.ShiftLastEndDate )
		{
			long dueDate = TimestampUtility.generateNDaysMHoursFromTimestamp(curDueDate, new Integer(timezoneOffsetString).toString(), 0, (new Long(diffHours)).intValue(), assume_working_days);
			newDueDate = new Timestamp(dueDate);
		}
		else if ( shiftOption == ShiftDueDateOptions.ShiftStartDueDate )
		{
			// The hours between diffDate and curDueDate, always at offset 0, are applied to
			// inputDate as hours only. In working-day mode, whole days of them become working
			// days.
			diffHours = TimestampUtility.getDateDiffInHours(0, diffDate, curDueDate, assume_working_days  );
			long dueDate = TimestampUtility.generateNDaysMHoursFromTimestamp(inputDate, new Integer(timezoneOffsetString).toString(), 0, (new Long(diffHours)).intValue(), assume_working_days);
			newDueDate = new Timestamp(dueDate);
		}
		else if( shiftOption == ShiftDueDateOptions.UseNewDueDate )
		{
			// Compared to the second. A null inputDate differs from any due date, so the result is
			// null. NoDateShift and unknown options also give null.
			if ( !TimestampUtility.compareTo( inputDate, curDueDate ) )
			{
				// using inputDate as the new due date
				newDueDate = inputDate;
			}
			else
			{
				newDueDate = curDueDate;
			}
		}//UseNewDueDate
		
		return newDueDate;
	}

	/**
	 * Method used to parse Simple Date Format Strings according to mask
	 * 
	 * @param inputString String with the date formats to be applied, separated by "%"
	 * @return String representing the parsed date
	 */
	public static String parseSimpleDateFormatString(String inputString) 
	{
		String returnString = inputString;

		if( (returnString != null) && (returnString.length() != 0) && (returnString.contains(Persent)) ) 
		{ // try to apply format

			// Fewer than three pieces returns the input unchanged. Only the first three pieces are
			// formatted; further pieces are dropped.
			String[] splitStrings = StringHelper.split(inputString, Persent);
			int splitStringsLength = splitStrings.length;

			if(splitStringsLength<3) // no date format specified
				return returnString;
			
			StringBuffer res = new StringBuffer();
			res.append(convertDateFormatIntoString(splitStrings[0]));
			res.append(convertDateFormatIntoString(splitStrings[1]));
			res.append(convertDateFormatIntoString(splitStrings[2]));

			return res.toString();
		} else //  Nothing to parse
		{
			return returnString;
		}
	}
	
	
	/**
	 * Method used to format a date according to the format Mask
	 * 
	 * @param mask String containing the mask to be applyed
	 * @return String with the resulting parsed date
	 * 
	 */
	public static String convertDateFormatIntoString(String mask) {

		String result="";

		String dateTimeFormat=mask;

		// Create a Gregorian calendar so we can populate it with a date
		GregorianCalendar cal = new GregorianCalendar();
		// Get the current timestamp long. C is for current
		long nowTimeStamp = cal.getTime().getTime();
		// populate the date with the above timestamp
		Date now = new Date(nowTimeStamp);

		try {

			// Each piece is used as a pattern on the current time, so its pattern letters become
			// date fields. A piece the formatter rejects is copied unchanged.
			SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
			String formattedString = sdf.format(now);

			result= formattedString;

		} catch (Exception pe) { // date is wrong, just copy the string ..
			result = mask;
			
			return result;
		}

		return result;
	}
	
	public static Locale getLocaleForLang( String language )
	{
		Locale loc;
				
		// Maps jp, cn, tw, cz and br onto their language locales. Null or empty gives English, and
		// any other value is used as a language code as given.
		if ( !StringUtils.checkForValue( language ) )
		{
			loc = Locale.ENGLISH;
		} else if (language.compareToIgnoreCase("jp") == 0)
		{
			loc = Locale.JAPANESE;
		} else if (language.compareToIgnoreCase("cn") == 0)
		{
			loc = Locale.SIMPLIFIED_CHINESE;
		} else if (language.compareToIgnoreCase("tw") == 0)
		{
			loc = Locale.TRADITIONAL_CHINESE;
		} else if (language.compareToIgnoreCase("cz") == 0)
		{
			loc = new Locale("cs");
		} else if (language.compareToIgnoreCase("br") == 0)
		{
			loc = new Locale("pt");
		}
		else
			loc = new Locale(language);
		
		return loc;
		
	}


	 public static long convertCadDateToMills(String dateStr) {
	        long dateInMills  = 0L;
	        if ((null == dateStr || dateStr.isEmpty())) {
	            return dateInMills;
	        }
	        // Parsed in the JVM default zone, so the result is local midnight. Trailing text after
	        // the date is ignored. Failure and empty input both give 0.
	        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	        try {
	            Date parsedDate = (Date) format.parse(dateStr);
	            Calendar calendar = Calendar.getInstance();
	            calendar.setTime(parsedDate);
	            dateInMills =  calendar.getTimeInMillis();
	        } catch (Exception pe) {
	            dateInMills = 0L;
	        }
	        
	        return dateInMills;
	    }


	    /**
	     * if dateFormat is null or empty, we make the dateformat as "yyyy-MM-dd'T'HH:mm'Z'"
	     * This date format is the ISO 8601 date format.
	     */
	    public static long convertDateToMillis(String dateString, String dateFormat)
	    {
	        long timeInMillis = 0L;
	        try
	        {
	        	if ( StringUtils.checkForValue( dateString ) )
	        	{
	        		// The quoted 'Z' matches a literal Z, so the time is read in the JVM default
	        		// zone. Any failure gives 0.
	        		dateFormat = StringUtils.checkForValue( dateFormat ) ? dateFormat : "yyyy-MM-dd'T'HH:mm'Z'";	            
	        		Date date = new SimpleDateFormat( dateFormat ).parse( dateString );
	        		timeInMillis = date.getTime();
	        	}
	        } catch (Exception e)
	        {}

	        return timeInMillis;
	    }

		public static String getCurrentDateUTC(String pattern)
		{
			String currentDateTime = DateFormatUtils.formatUTC(new Date(), pattern); 
			return currentDateTime;
		}
		
	    public static long getCurrentDateLastTimestamp(){
	        Calendar calendar = Calendar.getInstance();
	        calendar.setTimeInMillis(System.currentTimeMillis());
	        calendar.set(Calendar.HOUR_OF_DAY, 23);
	        calendar.set(Calendar.MINUTE, 59);
	        calendar.set(Calendar.SECOND, 59);
	        calendar.set(Calendar.MILLISECOND, 999);
	        return calendar.getTimeInMillis();
	    }
	    
		public static String getFormattedDateTimeWithTimeZone( Date date, String pattern )
		{
			Calendar calendar = new GregorianCalendar();
			// Uses the default zone's offset now, not at the given date.
			SimpleTimeZone tz = new SimpleTimeZone( calendar.getTimeZone().getOffset( System.currentTimeMillis() ), "" );
			String timeZone   = tz.getDisplayName();

			String dateTime = new SimpleDateFormat( pattern ).format(date);

			return dateTime + " " +timeZone;
		}
		
	    public static Optional<Double> elapsedDays(Timestamp begin, Timestamp end)
	    {
	    	Optional<Triplet<Integer, Integer, Double>> startDateMetrics = TimestampUtility.getDateMetrics(begin);
	    	Optional<Triplet<Integer, Integer, Double>> endDateMetrics = TimestampUtility.getDateMetrics(end);
	    	
	    	if(startDateMetrics.isPresent() && endDateMetrics.isPresent()) {
	    		Triplet<Integer, Integer, Double> startMetricsTriplet = startDateMetrics.get();
	    		Triplet<Integer, Integer, Double> endMetricsTriplet = endDateMetrics.get();
	        	
	    		// Working days elapsed: 5 per week, plus the day-index difference, plus the
	    		// difference of day fractions. With a Saturday/Sunday weekend, Friday 12:00 to the
	    		// next Monday 12:00 gives 5, then -4 from the indices 0 - 4, then 0 from 0.5 -
	    		// 0.5, so 1.0 in total.
	    		double days = (5 * (endMetricsTriplet.getA() - startMetricsTriplet.getA()));
	    		days += (endMetricsTriplet.getB() - startMetricsTriplet.getB());
	    		days += endMetricsTriplet.getC() - startMetricsTriplet.getC();
	    		
	    		return Optional.of(days);
	    	}
	    	else
	    		return Optional.empty();
	    }

		private static int getWeekIndex(Timestamp date, Duration duration) {
			int dayOfWeek = date.toLocalDateTime().getDayOfWeek().getValue();
			// java.time numbers Monday 1 to Sunday 7.
			if(dayOfWeek == DayOfWeek.SUNDAY.getValue()) // Convert sunday to day 0 of the week
				dayOfWeek = 0;
			long dayDuration = duration.toDays();
			double days = dayDuration - dayOfWeek + dayOfWeekZeroTime;
			// With zeroTime on a Monday (dayOfWeekZeroTime 1), a Wednesday 9 days later gives 9 -
			// 3 + 1 = 7, which is week 1. The Sunday 6 days later also gives 6 - 0 + 1 = 7, but is
			// then decremented to week 0 so it stays in the week of its Monday.
			int nrWeeksStart = (int)days / 7;
			// Using my own rounding for elapsedDays that is to get the week index
			if(dayOfWeek == 0 && dayOfWeekZeroTime == DayOfWeek.MONDAY.getValue())
				nrWeeksStart--;
			return nrWeeksStart;
		}

		private static int getDayIndex(int dayInWeek) {
			// Both weekend days share the first weekend day's index. Workdays become 0 to 4 and
			// the weekend 5 in either setup: Monday 0 to Friday 4 when zeroTime is a Monday, and
			// Sunday 0 to Thursday 4 when it is a Sunday.
			if(dayInWeek == dayIndexFirstWeekendDay || dayInWeek == dayIndexSecondWeekendDay)
				return dayIndexFirstWeekendDay - dayOfWeekZeroTime;
			else
			if (dayInWeek == DayOfWeek.SUNDAY.getValue())
				return 0;
			else
				return dayInWeek - dayOfWeekZeroTime;
		}

		/**
		 * zeroTime is null until initialize() has run.
		 */
		public static boolean isValidDate(Timestamp date) {
			if(date == null)
				return false;
			else
				return (date.toLocalDateTime().isAfter(zeroTime));
		}

	    public static Optional<Triplet<Integer, Integer, Double>> getDateMetrics(Timestamp date)
	    {
	    	if(isValidDate(date))
	    	{
	    		Duration startDuration = Duration.between(zeroTime, date.toLocalDateTime());
	    		int weekIndex = getWeekIndex(date, startDuration);
	    		int startWeekday = date.toLocalDateTime().getDayOfWeek().getValue();
	    		int dayIndex = getDayIndex(startWeekday);
	    		double timeStart;
	    		if(startWeekday == dayIndexFirstWeekendDay || startWeekday == dayIndexSecondWeekendDay)
	    			timeStart = 0; // For weekend days we ingore the elapsed time
	    		else
	            	timeStart = date.toLocalDateTime().getHour() * 1.0 / HOURS_PER_DAY + date.toLocalDateTime().getMinute() * 1.0 / (HOURS_PER_DAY * MINUTES_PER_HOUR);
	    		Triplet<Integer, Integer, Double> data = new Triplet<Integer, Integer, Double>(weekIndex, dayIndex, timeStart);
	    		return Optional.of(data);
	    	}
	    	else
	    		return Optional.empty();
	    }

		public static Pair<Long, Long> convertDurationRangeToTimeRange(Double fromRange, Double toRange, boolean invert) {
			if(invert)
			{
				// Negates and swaps the bounds, so the range still runs from low to high.
				Double temp = fromRange;
				fromRange = -1.0 * toRange;
				toRange = -1.0 * temp;
			}
			// An infinite bound keeps the open extreme.
			Long timeFromRange = Long.MIN_VALUE;
			Long timeToRange   = Long.MAX_VALUE;
			
			if(!Double.isInfinite(fromRange))
			{
				// fromRange is the smaller age in working days, so it sets the newest allowed
				// moment. 1.5 means 1 day, 12 hours and 0 minutes back from now, in the server
				// zone.
				int nrDays = (int)Math.floor(fromRange);
				int hours = (int)((fromRange - nrDays) * HOURS_PER_DAY);
				double minutes = (fromRange - nrDays - (double)hours/HOURS_PER_DAY) * 60 * 24;
				Timestamp adaptedToTS = new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(TimestampUtility.getTodayTimestamp(), "", -1 * nrDays, -1 * hours, -1 * minutes, true));
				timeToRange = adaptedToTS.getTime();
			}
			if(!Double.isInfinite(toRange))
			{
				// toRange is the larger age and sets the oldest allowed moment.
				int nrDays = (int)Math.floor(toRange);
				int hours = (int)((toRange - nrDays) * HOURS_PER_DAY);
				double minutes =  (toRange - nrDays - (double)hours/HOURS_PER_DAY) * 60 * 24;
				Timestamp adaptedFromTS = new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(TimestampUtility.getTodayTimestamp(), "", -1 * nrDays, -1 * hours, -1 * minutes, true));
				timeFromRange = adaptedFromTS.getTime();
			}
	        return new Pair<Long, Long>(timeFromRange, timeToRange);
		}

		/**
		 * Must run after WCRCalendar is set up and before isValidDate, getDateMetrics or
		 * elapsedDays. Only the first call takes effect.
		 */
		public static void initialize() {
			// Now WCRCalendar should be initialized so we can get the values
			if(zeroTime == null)
			{
				if(WCRCalendar.getInstance().getFirstWeekendDay() == Calendar.SATURDAY)
				{
					// 3rd of January of the year 2000 is a Monday so it can be used as ZeroTime 
					zeroTime = LocalDateTime.of(2000, 1, 3, 0, 0);
					dayOfWeekZeroTime = zeroTime.getDayOfWeek().getValue();
					dayIndexFirstWeekendDay = DayOfWeek.SATURDAY.getValue();
					dayIndexSecondWeekendDay = DayOfWeek.SUNDAY.getValue();
				}
				else
				{
					// 2nd of January of the year 2000 is a Sunday for which differences are better calculated, considering the week starts on monday
					zeroTime = LocalDateTime.of(2000, 1, 2, 0, 0);
					dayOfWeekZeroTime = 0; // Monday is 1, Sunday is 7, so Monday is 0, Sunday is 6
					dayIndexFirstWeekendDay = DayOfWeek.FRIDAY.getValue();
					dayIndexSecondWeekendDay = DayOfWeek.SATURDAY.getValue();
				}
			}
		}
		
		// Moves the timestamp up to the next half or full hour and sets the seconds to 0;
		// timestamps on a full hour are returned as they are
		public static Timestamp increaseTimestampToTheNextHalfHour(
      Timestamp timestamp) 
    {
      Calendar cal = new GregorianCalendar();
      cal.setTimeInMillis(timestamp.getTime());

    if (cal.get(Calendar.MINUTE) == 0 && (cal.get(Calendar.MINUTE) == 30 || cal.get(Calendar.MINUTE) == 0)) {
      return timestamp;
    } else {
      cal.set(Calendar.SECOND, 0);

      if (cal.get(Calendar.MINUTE) < 30) {
        cal.set(Calendar.MINUTE, 30);
      } else {
        cal.set(Calendar.MINUTE, 0);
        cal.add(Calendar.HOUR, 1);
      }
      return (new Timestamp(cal.getTime().getTime()));
    }
	}

}
