/*
 * Static helpers for the home screen engine. The date helpers share one anchor, midnight today in
 * the default time zone, so a range built for a period and the bucket chosen for a date line up on
 * the same start times. The other helpers map a media type to a container and derive an item's
 * offline state from local storage and the download queue.
 */
package com.bridato.syncdrive.android.model.homescreen.engine;

import android.text.TextUtils;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.local.LatestMediaLoader.MediaType;
import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DescriptionItem.OfflineAccessItemState;
import com.minonia.storage.DataStorage;
import com.minonia.storage.DataStorage.FolderType;
import com.minonia.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {
	
	public static void logIntervals(Log log, String prefix, List<TimeInterval> intervals) {
		StringBuilder sb = new StringBuilder("Intervals");
		for (TimeInterval ti : intervals) {
			sb.append(" " + ti);
		}
	}
	
	public static Calendar startOfInterval(TimeInterval interval) {
		Calendar start = Calendar.getInstance();
		start.setTime(new Date());
		// Only hour, minute and second are zeroed; the millisecond field keeps its current value.
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		switch (interval) {
			case day:
				break;
			case week:
				// Example: called on the 10th at 15:00, this gives the 3rd at 00:00:00; month
				// subtracts 30 days, not one calendar month.
				start.add(Calendar.DATE, - 7);
				break;
			case month:
				start.add(Calendar.DATE, - 30);
				break;
			default:
				break;
				
		}
		return start;
	}
	
	public static Calendar[] intervalRange(TimeInterval interval) {
		Calendar s = null;
		// For day the end stays at the current moment; week and month end at 23:59:59 today.
		Calendar e = Calendar.getInstance();
		Calendar endOfDay = Calendar.getInstance();
		endOfDay.setTime(new Date());
		endOfDay.set(Calendar.HOUR_OF_DAY, 23);
		endOfDay.set(Calendar.MINUTE, 59);
		endOfDay.set(Calendar.SECOND, 59);
		switch(interval) {
			case day:
				s = startOfInterval(TimeInterval.day);
				break;
			case week:
				s = startOfInterval(TimeInterval.week);
				e = endOfDay;
				break;
			case month:
				s = startOfInterval(TimeInterval.month);
			    e= endOfDay; 
			default:
				break;
		}
		Calendar[] result = {s, e};
		return result;
	}

	
	public static TimeInterval intervalOf(Date date) {
		Date dayStart = startOfInterval(TimeInterval.day).getTime();
		Date weekStart = startOfInterval(TimeInterval.week).getTime();
		Date monthStart = startOfInterval(TimeInterval.month).getTime();
		TimeInterval ti = null;
		// The checks run from the narrowest period outward, so a date this morning is day, not
		// week. Dates older than 30 days return null.
		if (dayStart.before(date)) {
			ti = TimeInterval.day;
		} else if (weekStart.before(date)) {
			ti = TimeInterval.week;
		} else if (monthStart.before(date)) {
			ti = TimeInterval.month;
		}
		return ti;
	}
	
	public static ContainerType containerTypeFor(MediaType mt) {
		ContainerType ct  = null;
		// Video shares the images container with pictures, and any unlisted type also falls back
		// to images.
		switch (mt) {
			case VIDEO:
			case PICTURE:
				ct = ContainerType.images;
				break;
			case AUDIO:
				ct = ContainerType.music;
				break;
			case OTHER:
				ct = ContainerType.documents;
				break;
			default:
				ct = ContainerType.images;
		}
		return ct;
	}
	
	/**
	 * Sets the state on the same item and returns it: DOWNLOADED if the offline file exists on
	 * disk, else PENDING if the queue holds the item, else DISABLED.
	 */
	public static DescriptionItem applyOfflineState(DescriptionItem item,
            DataStorage storage, DownloadQueue downloadQueue,
            ApiConfigManager apiConfigManager, String appRootPath) {
        String checksum = item.getChecksum();
        String contentToken = item.getContentToken();
        String extension = item.getExtension();
        String urlPath = contentToken;
        // Covers both null and empty tokens. Example: checksum abc with extension jpg gives the
        // file name no_cs_abc.jpg.
        if (TextUtils.isEmpty(contentToken)) {
            urlPath = "no_cs_" + checksum;
        }

        String fileName = urlPath + "." + extension;
        OfflineAccessItemState itemState = null;
        // Searches the offline folder under the app root and the configured download folder; a
        // null path means the file is not stored locally.
        String path = storage.getExistingFilePath(appRootPath, fileName, FolderType.OFFLINE,
                apiConfigManager.getDownloadFolder());
        if (path != null) {
            itemState = OfflineAccessItemState.DOWNLOADED;
        } else {
            if (downloadQueue.containsItem(item)) {
                itemState = OfflineAccessItemState.PENDING;
            } else {
                itemState = OfflineAccessItemState.DISABLED;
            }
        }
        item.setOfflineAccessItemState(itemState);
        return item;
    }	
}
