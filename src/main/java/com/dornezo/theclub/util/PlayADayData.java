/*
 * Holds one day's play result: its date, won and valid flags, and an image URL; setDate keeps the
 * given Date object itself, so later changes to it show through.
 */
package com.dornezo.theclub.util;

import java.util.Date;

public class PlayADayData
{
	private Date mDate;
	private boolean mWon;
	private boolean mValid;
	private String mImageUrl;

	public Date getDate()
	{
		return mDate;
	}
	public void setDate(Date mDate)
	{
		this.mDate = mDate;
	}
	public boolean isWon()
	{
		return mWon;
	}
	public void setWon(boolean mWon)
	{
		this.mWon = mWon;
	}
	public boolean isValid()
	{
		return mValid;
	}
	public void setValid(boolean mValid)
	{
		this.mValid = mValid;
	}
	public String getImageUrl()
	{
		return mImageUrl;
	}
	public void setImageUrl(String mImageUrl)
	{
		this.mImageUrl = mImageUrl;
	}
}
