package com.att.android.digitallocker.views;

/**
 * A simple {@link CapacityItem} implementation that
 * simply stores the values it wa created with as
 * member vars.
 * 
 */
public class SimpleCapacityItem implements CapacityItem
{
	/**
	 * Immutable holder. Each getter returns exactly the value given to the constructor, with no
	 * validation, so null labels pass straight through.
	 */
	final int mColor;
	final String mLabel;
	final long mSize;
	final String mSizeLabel;
	
	public SimpleCapacityItem( int color, String label, long size, String sizeLabel )
	{
		mColor = color;
		mLabel = label;
		mSize = size;
		mSizeLabel = sizeLabel;
	}

	@Override
	public int getColor() {
		return mColor;
	}

	@Override
	public long getSize() {
		return mSize;
	}

	@Override
	public String getLabel() {
		return mLabel;
	}

	@Override
	public String getSizeLabel() {
		return mSizeLabel;
	}
}
