/*
 * Maps wheel positions to the integers min..max, with index i showing min + i, optionally passed
 * through a format string; WheelView reads the item count, each item's text and the widest text
 * length from it.
 */
package com.elvoro.xenta.calendar;

/**
 * The numbers min..max as wheel items; item 0 is min. An optional format ("%02d") pads them.
 */
public class NumericWheelAdapter {
	private int mMinValue;
	private int mMaxValue;
	private String mFormat;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		mMinValue = minValue;
		mMaxValue = maxValue;
		mFormat = format;
	}

	public int getItemsCount() {
		// Both ends count: min 1 and max 31 give 31 items, while a max below min gives a count of
		// zero or less.
		return mMaxValue - mMinValue + 1;
	}

	public String getItem(int index) {
		int value = mMinValue + index;
		return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
	}

	/**
	 * Only max is measured, taking the longer of plain and formatted text: with "%02d" and max 9,
	 * "09" gives 2.
	 */
	public int getMaximumLength() {
		int maxLen = Integer.toString(mMaxValue).length();
		if (mFormat != null) {
			maxLen = Math.max(maxLen, String.format(mFormat, mMaxValue).length());
		}
		return maxLen;
	}
}
