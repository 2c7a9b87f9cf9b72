/*
 * Holds a calendar day as year, month and day, built from the current time or from epoch
 * milliseconds, both read through Calendar.getInstance in the default time zone; DatesCompare
 * checks whether two instances name the same day.
 */
package com.welsalor.cug;

import java.util.Calendar;
import java.util.Objects;

public class Dates {
	/**
	 * These hold the date set on this instance. Month follows Calendar and is zero-based, so January is 0.
	 */
	Integer Year, Month, Day;

	public static void newDate(Dates date) {
		Calendar rightNow = Calendar.getInstance();
		date.Year = rightNow.get(Calendar.YEAR);
		date.Month = rightNow.get(Calendar.MONTH);
		date.Day = rightNow.get(Calendar.DAY_OF_MONTH);
	}
	
	public static Dates setDate(long milliseconds) {
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTimeInMillis(milliseconds);
		Dates date = new Dates();
		date.Year = rightNow.get(Calendar.YEAR);
		date.Month = rightNow.get(Calendar.MONTH);
		date.Day = rightNow.get(Calendar.DAY_OF_MONTH);
		return date;
	}

	public static Boolean DatesCompare(Dates data1, Dates data2) {
		Boolean iguals = false;
		// Fields are compared with Objects.equals, so two nulls count as equal, and time of day
		// never enters.
		if (Objects.equals(data1.Year, data2.Year) & Objects.equals(data1.Month, data2.Month) & Objects.equals(data1.Day, data2.Day)) {
			iguals = true;
		} 
		return iguals;
	}

}
