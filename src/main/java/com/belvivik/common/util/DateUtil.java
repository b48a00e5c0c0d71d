/*
 * Date helpers that cap dates at a fixed cutoff built once in the static block, and shift a date
 * by an amount of a Calendar field. The after and before methods return the given instance
 * unchanged for a null date or zero duration.
 */
package com.belvivik.common.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	
	public static Date d2038;
	static {
		// 2038-01-18 00:00 UTC
		Calendar c = Calendar.getInstance( TimeZone.getTimeZone("UTC") );
		// Calendar months start at 0, so 0 is January.
		c.set( 2038, 0, 18, 0, 0 );
		d2038 = c.getTime();	
	}
	
	public static Date getValidDate( Date d ) {
		if ( d == null ) return d;
		
		// Later dates are replaced by the shared d2038 instance itself.
		if ( d.after( d2038 ) ) {
			d = d2038;
		}
		
		return d;
	}
	
	public static Date getAfter( Date date, int duration, int calendarParam ) {
		if ( date == null || duration == 0 ) {
			return date;
		}
		
		// Uses the default time zone, so day and month boundaries follow the local calendar;
		// Calendar.add clamps the day, so January 31 plus one month gives the last day of
		// February.
		Calendar c = Calendar.getInstance();
		c.setTime( date );
		c.add( calendarParam, duration );
		
		return c.getTime();
	}
	
	public static Date getBefore( Date date, int duration, int calendarParam ) {
		if ( date == null || duration == 0 ) {
			return date;
		}
		
		Calendar c = Calendar.getInstance();
		c.setTime( date );
		// A negative duration moves the date forward.
		c.add( calendarParam, 0 - duration );
		
		return c.getTime();
	}
	
	public static Date getMonthsAfter( Date date, int months ) {
		return getAfter( date, months, Calendar.MONTH );
	}
	
	public static Date getMonthsBefore( Date date, int months ) {
		return getBefore( date, months, Calendar.MONTH );
	}
	
	// keeps the time (minutes/seconds...) of the given date when calculating.
	public static Date getDaysAfter( Date date, int days ) {
		return getAfter( date, days, Calendar.DATE );
	}
	
	public static Date getDaysBefore( Date date, int days ) {
		return getBefore( date, days, Calendar.DATE );
	}
}
