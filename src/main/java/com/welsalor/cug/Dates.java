package com.welsalor.cug;

import java.util.Calendar;

public class Dates {
	private static Dates Dates;
	/**
	 * These hold the last date set. Month follows Calendar and is zero-based, so January is 0.
	 */
	static Integer Year, Month, Day;

	public static void newDate(Dates date) {
		Calendar rightNow = Calendar.getInstance();
		Year = rightNow.get(Calendar.YEAR);
		Month = rightNow.get(Calendar.MONTH);
		Day = rightNow.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Splits the given epoch milliseconds into year, month and day in the device's default time
	 * zone.
	 */
	public static Dates setDate(long milliseconds) {
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTimeInMillis(milliseconds);
		Year = rightNow.get(Calendar.YEAR);
		Month = rightNow.get(Calendar.MONTH);
		Day = rightNow.get(Calendar.DAY_OF_MONTH);
		return Dates;
	}

	public static Boolean DatesCompare(Dates data1, Dates data2) {
		Boolean iguals = false;
		if ((Year == Year) & (Month == Month) & (Day == Day)) {
			iguals = true;
		} 
		return iguals;
	}

}
