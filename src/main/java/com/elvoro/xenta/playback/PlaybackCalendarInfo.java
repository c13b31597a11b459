package com.elvoro.xenta.playback;

import java.util.Calendar;

/**
 * The start time picked on the calendar wheels: month 1-12, day 1-31, hour 0-23, minute 0-59.
 * A new one holds the current time.
 */
public class PlaybackCalendarInfo {
	private int mStartYear;
	private int mStartMonth;
	private int mStartDay;
	private int mStartHour;
	private int mStartMin;

	public PlaybackCalendarInfo() {
		Calendar now = Calendar.getInstance();
		mStartYear = now.get(Calendar.YEAR);
		mStartMonth = now.get(Calendar.MONTH) + 1;
		mStartDay = now.get(Calendar.DAY_OF_MONTH);
		mStartHour = now.get(Calendar.HOUR_OF_DAY);
		mStartMin = now.get(Calendar.MINUTE);
	}

	public int getStartYear() {
		return mStartYear;
	}

	public void setStartYear(int startYear) {
		mStartYear = startYear;
	}

	public int getStartMonth() {
		return mStartMonth;
	}

	public void setStartMonth(int startMonth) {
		mStartMonth = startMonth;
	}

	public int getStartDay() {
		return mStartDay;
	}

	public void setStartDay(int startDay) {
		mStartDay = startDay;
	}

	public int getStartHour() {
		return mStartHour;
	}

	public void setStartHour(int startHour) {
		mStartHour = startHour;
	}

	public int getStartMin() {
		return mStartMin;
	}

	public void setStartMin(int startMin) {
		mStartMin = startMin;
	}

	/**
	 * The start as epoch millis in the local time zone.
	 */
	public long getStartTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mStartYear, mStartMonth - 1, mStartDay, mStartHour, mStartMin, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * The end of the start's day (23:59:59.999), where a search stops.
	 */
	public long getEndTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mStartYear, mStartMonth - 1, mStartDay, 0, 0, 0);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTimeInMillis() - 1;
	}
}
