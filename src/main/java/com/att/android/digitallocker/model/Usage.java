package com.att.android.digitallocker.model;

import com.att.eds.digitallocker.bsca.model.File;

/**
 * Track usage. Perform checks around usage metrics
 */
public class Usage {
	// bytes in 50 GB
	public static long highestQuota = 53687091200l;
	// 101 stands for being past all warning percentages
	private static final int[] usageWarningPercentages = new int[]{ 80, 90, 95,  101};
	private static final int PAST_ALL_WARNING_PERCENTAGES = 101;
	private long mCurrentQuota = 0l;
	private long mCurrentUsage = 0l;
	private boolean mShowUsageWarning = true;
	/**
	 * Index of the lowest threshold not yet reached. Thresholds below it are not reported again.
	 */
	private int mWarningPercentageIndexToCheck = 0;
	private int mPercentageOfUse = 0;
	
	/**
	 * empty constructor
	 */
	public Usage() {}
	/**
	 * instantiate class with quota and current usage, then calculate % in use
	 * @param mCurrentQuota
	 * @param mCurrentUsage
	 */
	public Usage(long mCurrentQuota, long mCurrentUsage) {
		// The percentage must be computed before the index, which is derived from it.
		super();
		this.mCurrentQuota = mCurrentQuota;
		this.mCurrentUsage = mCurrentUsage;
		this.mPercentageOfUse = calculatePercentageofUse();
		setCurrentWarningPercentageIndex();      
	}
	/**
	 * add new upload item to usage
	 * @param item item to add
	 */
	public void addUsage(UploadItem item) {
		long bytes = item.getBytesUploaded();
		// The warning index is not moved here. usagePercentageExceeded moves it when a threshold
		// is hit.
		mCurrentUsage += bytes;
		this.mPercentageOfUse = calculatePercentageofUse();
	}
	/**
	 * Subtract file from usage
	 * This calls subtractUsage(file)
	 * @param file the file to subtract
	 */
	public void subtractUsage(StreamItem file) {
		subtractUsage(file.getBscaFile());
	}
	/**
	 * Subtract file from usage
	 * @param file the file to subtract
	 */
	public void subtractUsage(File file) {
		long bytes = file.getContentSize();
		mCurrentUsage -= bytes;
		this.mPercentageOfUse = calculatePercentageofUse();
		setCurrentWarningPercentageIndex();
	}
	/**
	 * Check to see if usage percentage has been exceeded
	 * @return null if not, String containing threshold if it has
	 */
	public String usagePercentageExceeded() {
		// This walks from the highest threshold down to the current index, so the highest one
		// reached is reported. At 92% with index 0 it returns "90" and moves the index to 2 (95),
		// so another call at 92% returns null.
		for (int tmpCheck = usageWarningPercentages.length -1; tmpCheck >= mWarningPercentageIndexToCheck; tmpCheck--) {
			if(mPercentageOfUse >= usageWarningPercentages[tmpCheck]) {
				setCurrentWarningPercentageIndex();
				return Integer.valueOf(usageWarningPercentages[tmpCheck]).toString();
			}
		}
		return null;
	}
	/**
	 * Check whether the given usage percentage has been reached
	 * @param usagePercentage the percentage to check against
	 * @return true if current usage is at or above the given percentage
	 */
	public boolean usagePercentageExceeded(int usagePercentage) {
		return mPercentageOfUse >= usagePercentage;		
	}
	/**
	 * Calculate the percentage of the quota in use
	 * @return the percentage in use, 0 if there is no quota
	 */
	private int calculatePercentageofUse() {
		int tmpPercentageUsed = 0;
		if(0 != mCurrentQuota) {
			// Multiplying before dividing keeps integer precision, and the result truncates. For
			// example, 45 GB of a 50 GB quota gives 90, and 94.9% gives 94.
			tmpPercentageUsed = (int)((100 * mCurrentUsage) / mCurrentQuota); 
		}
		return tmpPercentageUsed;
	}

	/**
	 * Returns true if upgrade tier is equal to or over 100GB
	 */
	public boolean isHighestTier() {
		// 1073741824 bytes is 1 GB. Integer division floors, so a quota just under 100 GB gives
		// false.
		return (int)(mCurrentQuota / 1073741824L) >= 100;
	}

	/**
	 * Find most recent index to warn at
	 */
	private void setCurrentWarningPercentageIndex() {
		for (int tmpPercentageIndex = 0;tmpPercentageIndex < usageWarningPercentages.length; tmpPercentageIndex++) {
			int tmpUsageWarningPercentage = usageWarningPercentages[tmpPercentageIndex];
			if(mPercentageOfUse >= tmpUsageWarningPercentage) {
				//Examine the next item
				continue;
			} else {
				//If we haven't reached this percentage of usage yet
				if(usageWarningPercentages[mWarningPercentageIndexToCheck] != tmpUsageWarningPercentage) {
					//And if it differs from the percentage we were checking,
					//we can show a usage warning again
					mShowUsageWarning = true;
					//and move the current warning percentage index to it
					mWarningPercentageIndexToCheck = tmpPercentageIndex;
				}
				break;

			}
		}
	}

	/**
	 * Return true if user wants to be warned about usage
	 * return false if the user hasn't pressed the OK button yet
	 */
	public boolean showUsageWarning() {
		return mShowUsageWarning;
	}

	/**
	 * Set showing of usage warning
	 * @param mShowUsageWarning
	 */
	public void setShowUsageWarning(boolean mShowUsageWarning) {
		this.mShowUsageWarning = mShowUsageWarning;
	}
	/**
	 * @return the percentageOfUse
	 */
	public int getPercentageOfUse() {
		return mPercentageOfUse;
	}
	/**
	 * check to see if uploaded item will put user over their upload quota
	 * @param uploadItem
	 */
	public boolean isOverQuota(UploadItem uploadItem) {
		// The check is strict, so filling the quota exactly is not over.
		return mCurrentUsage + uploadItem.getBytesUploaded() > mCurrentQuota;
	}

	/**
	 * Returns true if user's quota plan is the highest possible
	 */
	public boolean isHighestTierPlan() {
		// This is true only for exactly highestQuota bytes; a larger or smaller quota gives false.
		return mCurrentQuota ==  highestQuota;
	}
}
