/*
 * Shows a pop-up with five wheel pickers for a start year, month, day, hour and minute, seeded
 * from a PlaybackCalendarInfo. The constructor locates and fills the wheels, then attaches
 * listeners, and scrolling the year or month wheel rebuilds the day wheel so its length fits that
 * month. When the window is dismissed, the wheel positions are written back into the same
 * PlaybackCalendarInfo object and passed to the registered StartCalendarInterface, so
 * setStartCalendarInterface must be called before the window closes.
 */
package com.elvoro.xenta.playback;

import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.elvoro.xenta.R;
import com.elvoro.xenta.calendar.NumericWheelAdapter;
import com.elvoro.xenta.calendar.OnWheelScrollListener;
import com.elvoro.xenta.calendar.WheelView;

public class PlaybackStartCalendarPopWindow extends PopupWindow 
{
	String TAG = "StartCalendarActivity";
	private View mContentView;
	private WheelView years ;
	private WheelView months;
	private WheelView days;
	private WheelView hours;
	private WheelView mins;
	private StartCalendarInterface mCalendarInterface;
	private PlaybackCalendarInfo mCalendarInfo;
	public PlaybackStartCalendarPopWindow(PlaybackCalendarInfo calendarInfo, View contentView,
			int width, int height) {
		super(contentView, width, height);
		mContentView = contentView; 
		mCalendarInfo = calendarInfo;
		/*
		 * Code for WHeel views...
		 */
		{
			// findView reads mContentView and mCalendarInfo, so both are assigned first;
			// setListener attaches to the wheels, so it runs only after findView has set them.
			findView();
			setListener();
		}
	}

	public PlaybackCalendarInfo getPopWindowCalendar() {
		return mCalendarInfo;
	}
	
	public void setPopWindowCalendar(PlaybackCalendarInfo calendarInfo) {
		mCalendarInfo = calendarInfo;
	}
	
	public void findView() {
		//=========================================================years
				years = (WheelView) mContentView.findViewById(R.id.start_year);
				// The adapter starts at 0, so a wheel index equals the year itself; this is why
				// the start year goes to setCurrentItem unchanged while month and day are shifted
				// by one.
				NumericWheelAdapter yearsAdapter = new NumericWheelAdapter(0, 2100);
				years.setAdapter(yearsAdapter);

				months = (WheelView) mContentView.findViewById(R.id.start_month);
				NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1,12,"%02d");
				months.setAdapter(monthAdapter);
				months.setCyclic(true);
							
				days = (WheelView) mContentView.findViewById(R.id.start_day);
				
				hours = (WheelView) mContentView.findViewById(R.id.start_hour);
				NumericWheelAdapter hoursadapter=new NumericWheelAdapter(0,23,"%02d");
				hours.setAdapter(hoursadapter);
				hours.setCyclic(true);
							
				mins =  (WheelView) mContentView.findViewById(R.id.start_mins);
				NumericWheelAdapter minsadapter=new NumericWheelAdapter(0,59,"%02d");
				mins.setAdapter(minsadapter);
				mins.setCyclic(true);
	
				//==========================================initial
				int cur_year = mCalendarInfo.getStartYear();
				// Month and day wheels are zero-based over values starting at 1, so March 5
				// becomes indices 2 and 4.
				int cur_month = mCalendarInfo.getStartMonth() - 1;
				int cur_day = mCalendarInfo.getStartDay() - 1;
				int cur_hour = mCalendarInfo.getStartHour();
				int cur_min = mCalendarInfo.getStartMin() ;
				years.setCurrentItem(cur_year);
				months.setCurrentItem(cur_month);
				hours.setCurrentItem(cur_hour);
				mins.setCurrentItem(cur_min);
				/*
				 * Day Calendar setup...
				 */
				setAndGetDays();
				// setAndGetDays builds the day adapter from the year and month wheels, so those
				// are positioned first and the day index is applied only after the adapter exists.
				days.setCurrentItem(cur_day);
	}
	
	public void setStartCalendarInterface(StartCalendarInterface startCalendarInterface) {
		mCalendarInterface = startCalendarInterface;
	}
	
	
	/**
	 * Gregorian rule: 2024 and 2000 are leap years, while 1900 is not because it is divisible by
	 * 100 but not by 400.
	 */
	private Boolean getIsLeapYear(int year)
	{
		if((year%4 == 0 && year%100 != 0) || year%400 == 0)
		{
			return true;
		}
		else
			return false;
	
	}
	
	/**
	 * Replaces the day wheel's adapter with 28, 29, 30 or 31 entries for the year and month
	 * currently on the wheels, and leaves the day wheel's current index as it is. Example: year
	 * 2024 with month index 1 gives month 2 in a leap year, so the days run 01 to 29.
	 */
	private void setAndGetDays()
	{
		int year = years.getCurrentItem();
		int month = months.getCurrentItem() + 1;
		
		if(getIsLeapYear(year) == true)
		{
			if(month == 2)
			{
				NumericWheelAdapter daysAdapter = new NumericWheelAdapter(1,29,"%02d");
				days.setAdapter(daysAdapter);
				days.setCyclic(true);
			}
		}
		else
		{
			if(month == 2)
			{
				NumericWheelAdapter daysAdapter = new NumericWheelAdapter(1,28,"%02d");
				days.setAdapter(daysAdapter);
				days.setCyclic(true);
			}
		}
		
		// Non-February months are handled here for both leap and non-leap years; February is set
		// only by the branches above.
		if(month == 1 || month == 3 || month == 5
				|| month == 7 || month == 8 || month==10 || month ==12)
		{
			NumericWheelAdapter daysAdapter = new NumericWheelAdapter(1,31,"%02d");
			days.setAdapter(daysAdapter);
			days.setCyclic(true);
		}
		else if(month != 2)
		{
			NumericWheelAdapter daysAdapter = new NumericWheelAdapter(1,30,"%02d");
			days.setAdapter(daysAdapter);
			days.setCyclic(true);
		}
	}
	
	public void setListener() {
		this.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss() 
			{
				// Month and day indices get one added back to turn them into values, while the
				// year, hour and minute indices already are the values.
				int startYear = years.getCurrentItem();
				int startMonth = months.getCurrentItem() + 1;
				int startDay= days.getCurrentItem() + 1;
				int startHour= hours.getCurrentItem();
				int startMin = mins.getCurrentItem();
				
				mCalendarInfo.setStartYear(startYear);
				mCalendarInfo.setStartMonth(startMonth);
				mCalendarInfo.setStartDay(startDay);
				mCalendarInfo.setStartHour(startHour);
				mCalendarInfo.setStartMin(startMin);
				// mCalendarInfo is the object given to the constructor or setPopWindowCalendar, so
				// the caller sees the updated fields and also receives that same object here.
				mCalendarInterface.startDateAction(mCalendarInfo);
				
				Log.e("", "dispear!!");
			}
		});
		
		
		// The day count is recomputed only when a year or month scroll finishes, not while it is
		// moving.
		years.addScrollingListener(new OnWheelScrollListener(){
            @Override
            public void onScrollingFinished(WheelView wheel) {  	
            	setAndGetDays();
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
		});
		
		months.addScrollingListener(new OnWheelScrollListener(){
            @Override
            public void onScrollingFinished(WheelView wheel) {
              	setAndGetDays();
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
		});
		}
	
	public interface  StartCalendarInterface {
		public void startDateAction(PlaybackCalendarInfo calendarInfo);
	}
}
