/*
 * Turns share-history records, recipient types, dates and byte counts into display strings,
 * resource ids and thumbnails for list rows. Most share text follows one precedence: albums, then
 * playlists, then folders, then media, then tracks, then files. The title, the plural item word
 * and the thumbnail therefore all describe the first non-empty collection. Counts come from two
 * helpers: groups count once each, while the item total sums each group's own count plus one per
 * loose media, track or file. Recipient text comes either from the email list, through a string
 * array of templates indexed by recipient count, or from the localized service name for the
 * recipient type.
 */
package com.att.android.digitallocker.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageDownloadListener;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.async.ImageRetrievalManager.ImageType;
import com.att.android.digitallocker.bsca.cursor.MediaCursor;
import com.att.eds.digitallocker.bsca.model.Album;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.Folder;
import com.att.eds.digitallocker.bsca.model.Media;
import com.att.eds.digitallocker.bsca.model.Playlist;
import com.att.eds.digitallocker.bsca.model.Recipient;
import com.att.eds.digitallocker.bsca.model.ShareHistory;
import com.att.eds.digitallocker.bsca.model.Track;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DigitalLockerFormatter {

	/**
	 * Suffix for sizes under 1024, appended after the raw count with a leading space; the unit
	 * suffixes below are appended with no space.
	 */
	private static final String BYTES = " bytes";
	private static final String KB = "KB";
	private static final String MB = "MB";
	private static final String GB = "GB";

	/**
	 * Returns the description of a group contained by sharedObject, built
	 * from the total number of shared items.
	 */
	public static String formatGroupDescription(Resources resources,
			ShareHistory sharedObject) {
		// The total sums each album, playlist and folder's own count plus the loose items, so one
		// shared album holding 12 photos yields 12.
		return formatGroupDescription(resources,
				getNumberOfSharedItems(sharedObject));
	}

	/**
	 * Returns the description of a group for the given number of items.
	 * 
	 * @param numTotalItems
	 *            number of items inserted into the description
	 */
	public static String formatGroupDescription(Resources resources,
			int numTotalItems) {
		// The template uses MessageFormat placeholders such as {0}, not the printf style used by
		// the other formatters here, and MessageFormat applies locale digit grouping to the
		// number.
		String template = resources
				.getString(R.string.shared_by_me_album_description);
		return MessageFormat.format(template, numTotalItems);
	}

	/**
	 * Returns the group name for the share event, or "--" if nothing was
	 * shared.
	 */
	public static String formatGroupTitle(Resources resources,
			ShareHistory sharedObject) {
		// Falls through the same precedence as formatItemType and setMostRecentItemThumbnail, and
		// names only the first element of the winning collection even when several are shared.
		String title = "--";
		// Group type
		if ((sharedObject.getAlbums() != null)
				&& (sharedObject.getAlbums().size() > 0)) {
			title = sharedObject.getAlbums().get(0).getName();
		} else if ((sharedObject.getPlaylists() != null)
				&& (sharedObject.getPlaylists().size() > 0)) {
			title = sharedObject.getPlaylists().get(0).getName();
		} else if ((sharedObject.getFolders() != null)
				&& (sharedObject.getFolders().size() > 0)) {
			title = sharedObject.getFolders().get(0).getName();
			// Item type
		} else if ((sharedObject.getMedia() != null)
				&& (sharedObject.getMedia().size() > 0)) {
			title = sharedObject.getMedia().get(0).getName();
		} else if ((sharedObject.getTracks() != null)
				&& (sharedObject.getTracks().size() > 0)) {
			title = sharedObject.getTracks().get(0).getName();
		} else if ((sharedObject.getFiles() != null)
				&& (sharedObject.getFiles().size() > 0)) {
			title = sharedObject.getFiles().get(0).getName();
		}
		return title;
	}

	/**
	 * Formats list of contacts shared to.
	 */
	public static String formatContacts(Resources mResources,
			ShareHistory shareObject, boolean isSharedByMe) {
		String d = "";
		// For my own shares the recipients are listed as emails or a service name; otherwise only
		// the first recipient email is shown, and a null or empty list leaves an empty string.
		if (isSharedByMe) {
			d = formatRecipients(mResources, shareObject);
		} else if ((shareObject.getRecipientEmails() != null)
				&& (shareObject.getRecipientEmails().size() > 0)) {
			d = shareObject.getRecipientEmails().get(0);
		}
		return d;
	}

	/**
	 * Returns a description for recent shared items.
	 */
	public static String formatRecentShareHistory(Resources resources,
			ShareHistory sharedObject) {
		String description = null;
		int numOfGroupsShared = getNumberOfSharedGroups(sharedObject);
		int numTotalItems = getNumberOfSharedItems(sharedObject);
		// With groups present, the plural word follows the group count and the template gets
		// groups, word and total items, e.g. two albums of 5 and 7 photos give (2, albums, 12);
		// without groups the word follows the item count.
		if (numOfGroupsShared > 0) {
			String itemType = formatItemType(resources, sharedObject,
					numOfGroupsShared);
			String format = resources
					.getString(R.string.recent_shared_group_quantities);
			description = String.format(format, numOfGroupsShared, itemType,
					numTotalItems);
		} else {
			String itemType = formatItemType(resources, sharedObject,
					numTotalItems);
			String format = resources
					.getString(R.string.recent_shared_item_quantities);
			description = String.format(format, numTotalItems, itemType);
		}
		return description;
	}

	/**
	 * Returns a description of a share history event.
	 */
	public static String formatShareHistory(Resources resources,
			ShareHistory sharedObject, boolean isSharedByMe) {
		if (isSharedByMe) {
			return formatShareHistoryDescription(resources, sharedObject,
					isSharedByMe, R.string.shared_by_me_event_description_with_contacts,
					R.array.list_of_recipients,
					R.string.shared_by_me_event_description_to_services);
		} else {
			return formatShareHistoryDescription(resources, sharedObject,
					isSharedByMe, R.string.shared_to_me_event_description_with_contacts,
					R.array.list_of_recipients,
					R.string.shared_to_me_event_description_to_services);
		}
	}

	/**
	 * Both share directions go through here and differ only in the template ids passed in.
	 */
	private static String formatShareHistoryDescription(Resources resources,
			ShareHistory sharedObject, boolean isSharedByMe, int rByEmail,
			int rRecipientList, int rToServices) {
		int numOfGroupsShared = getNumberOfSharedGroups(sharedObject);
		// The displayed count is the group count when any group is present, otherwise the loose
		// item count, and the plural word is chosen from that same number.
		int numTotalItems = numOfGroupsShared > 0 ? numOfGroupsShared
				: getNumberOfSharedItems(sharedObject);
		String itemType = formatItemType(resources, sharedObject, numTotalItems);
		String template;
		String recipients;
		String uploader = null;
		// Email shares use the contact template with the count-indexed recipient list; other
		// shares use the service template with the service's display name.
		if (sharedObject.isEmailRecipientType()) {
			template = resources.getString(rByEmail);
			recipients = formatRecipients(resources, sharedObject, rRecipientList);
		} else {
			template = resources.getString(rToServices);
			recipients = formatRecipients(resources, sharedObject);
			// The uploader is filled only for services shared to me, taken from the first
			// recipient email; in every other case it stays null.
			if (!isSharedByMe && (sharedObject.getRecipientEmails() != null)
					&& (sharedObject.getRecipientEmails().size() > 0)) {
				uploader = sharedObject.getRecipientEmails().get(0);
			}
		}
		// All four values are always passed; String.format ignores arguments a template does not
		// reference, so a template may leave out the uploader or recipients.
		return String.format(template, numTotalItems, recipients, itemType,
				uploader);
	}

	/**
	 * Returns the plural string for the item type in sharedObject.
	 * 
	 * @param count
	 *            Used to select the correct string
	 */
	private static String formatItemType(Resources mResources,
			ShareHistory sharedObject, int count) {
		// Stays null when every collection is null or empty.
		String itemType = null;
		// Group type
		if ((sharedObject.getAlbums() != null)
				&& (sharedObject.getAlbums().size() > 0)) {
			itemType = mResources.getQuantityString(R.plurals.album, count);
		} else if ((sharedObject.getPlaylists() != null)
				&& (sharedObject.getPlaylists().size() > 0)) {
			itemType = mResources.getQuantityString(R.plurals.playlist, count);
		} else if ((sharedObject.getFolders() != null)
				&& (sharedObject.getFolders().size() > 0)) {
			itemType = mResources.getQuantityString(R.plurals.folder, count);
			// Item type
		} else if ((sharedObject.getMedia() != null)
				&& (sharedObject.getMedia().size() > 0)) {
			itemType = mResources.getQuantityString(R.plurals.photo_video, count);
		} else if ((sharedObject.getTracks() != null)
				&& (sharedObject.getTracks().size() > 0)) {
			itemType = mResources.getQuantityString(R.plurals.track, count);
		} else if ((sharedObject.getFiles() != null)
				&& (sharedObject.getFiles().size() > 0)) {
			itemType = mResources.getQuantityString(R.plurals.file, count);
		}
		return itemType;
	}

	/**
	 * Returns how many groups are included in sharedObject
	 */
	private static int getNumberOfSharedGroups(ShareHistory sharedObject) {
		// Groups are albums, playlists and folders; each counts once whatever its size, and null
		// collections add nothing.
		int count = 0;
		if (sharedObject.getAlbums() != null) {
			count += sharedObject.getAlbums().size();
		}
		if (sharedObject.getPlaylists() != null) {
			count += sharedObject.getPlaylists().size();
		}
		if (sharedObject.getFolders() != null) {
			count += sharedObject.getFolders().size();
		}
		return count;
	}

	/**
	 * Returns the number of items in sharedObject group.
	 */
	private static int getNumberOfSharedItems(ShareHistory sharedObject) {
		// Groups add their own getCount values, while loose media, tracks and files add one each,
		// so a folder of 4 plus 2 tracks gives 6.
		int count = 0;
		if (sharedObject.getAlbums() != null) {
			for (Album a : sharedObject.getAlbums()) {
				count += a.getCount();
			}
		}
		if (sharedObject.getPlaylists() != null) {
			for (Playlist p : sharedObject.getPlaylists()) {
				count += p.getCount();
			}
		}
		if (sharedObject.getFolders() != null) {
			for (Folder f : sharedObject.getFolders()) {
				count += f.getCount();
			}
		}
		if (sharedObject.getMedia() != null) {
			count += sharedObject.getMedia().size();
		}
		if (sharedObject.getTracks() != null) {
			count += sharedObject.getTracks().size();
		}
		if (sharedObject.getFiles() != null) {
			count += sharedObject.getFiles().size();
		}
		return count;
	}

	/**
	 * Email shares become the contact list built from the default recipient template array; any
	 * other type becomes the localized service name for its recipient type.
	 */
	private static String formatRecipients(Resources mResources,
			ShareHistory historyObj) {
		String recipients;
		if (historyObj.isEmailRecipientType()) {
			recipients = formatRecipients(mResources, historyObj,
					R.array.list_of_recipients);
		} else {
			recipients = mResources.getString(getRecipientTypeString(historyObj
					.getRecipientType()));
		}
		return recipients;
	}

	private static String formatRecipients(Resources mResources,
			ShareHistory historyObj, int rRecipientList) {

		// How many are there total.
		int numRecipients;
		// The recipient list must be non-null and non-empty here: size() is called on it directly,
		// and zero recipients would give a template index of -1 below.
		List<String> sharingRecipients = historyObj.getRecipientEmails();
		numRecipients = sharingRecipients.size();
		int countOfFirstTwo;

		// Up to three names are copied and unused slots stay null, e.g. two recipients fill slots
		// 0 and 1 and leave slot 2 null.
		if (sharingRecipients.size() > 2) {
			countOfFirstTwo = 3;
		} else {
			countOfFirstTwo = numRecipients;
		}
		// Grab up to the first three usernames out. We'll need them later.
		String[] firstTwo = new String[3];

		for (int i = 0; i < countOfFirstTwo; i++) {
			firstTwo[i] = sharingRecipients.get(i);
		}

		int index;
		// The template index is the count minus one for one to three recipients and 3 beyond that,
		// so the array needs four entries; 5 recipients use template 3 with the first three names
		// and 3 as the count past the first two.
		if (sharingRecipients.size() > 3) {
			index = 3;
		} else {
			index = numRecipients - 1;
		}

		String recipientsFormat[] = mResources.getStringArray(rRecipientList);
		String recipients = String.format(recipientsFormat[index], firstTwo[0],
				firstTwo[1], firstTwo[2], numRecipients - 2);
		return recipients;

	}

	/**
	 * Returns 0 for any type that no branch matches, including null.
	 */
	public static int getRecipientTypeIcon(Recipient.Type type) {
		int icon = 0;
		if (type == Recipient.Type.EMAIL) {
			icon = R.drawable.icon_email;
		} else if (type == Recipient.Type.EMAIL) {
			icon = R.drawable.share_email_attachment;
		} else if (type == Recipient.Type.FB) {
			icon = R.drawable.icon_facebook;
		} else if (type == Recipient.Type.MS) {
			icon = R.drawable.icon_myspace;
		} else if (type == Recipient.Type.TW) {
			icon = R.drawable.twitter_icon_android;
		} else if (type == Recipient.Type.LI) {
			icon = R.drawable.icon_linkedin;
		} else if (type == Recipient.Type.FL) {
			icon = R.drawable.icon_flickr;
		}
		return icon;
	}

	/**
	 * Returns a string resource id naming the recipient type, or 0 when no branch matches.
	 */
	public static int getRecipientTypeString(Recipient.Type type) {
		int icon = 0;
		if (type == Recipient.Type.EMAIL) {
			icon = R.string.email;
		} else if (type == Recipient.Type.FB) {
			icon = R.string.sns_facebook;
		} else if (type == Recipient.Type.MS) {
			icon = R.string.sns_myspace;
		} else if (type == Recipient.Type.TW) {
			icon = R.string.sns_twitter;
		} else if (type == Recipient.Type.LI) {
			icon = R.string.sns_linkedin;
		} else if (type == Recipient.Type.FL) {
			icon = R.string.sns_flickr;
		}
		return icon;
	}

	/**
	 * Parses the type name and delegates, so the string type gets the same localized service name
	 * as the enum overload.
	 */
	public static String formatString(Resources res, int resource,
			String recipientTypeStr) {
		Recipient.Type recipientType = Recipient.Type
				.fromString(recipientTypeStr);
		return formatString(res, resource, recipientType);
	}

	public static String formatString(Resources res, int resource,
			Recipient.Type recipientType) {
		String recipient = res.getString(getRecipientTypeString(recipientType));
		// The resource is formatted with one argument, the localized type name resolved through
		// getRecipientTypeString.
		return res.getString(resource, recipient);
	}

	/**
	 * Sets the thumbnail for the shared content. Albums and media are
	 * fetched from their preview url, other types use a fixed drawable.
	 * 
	 * @param sharedObjectIcon
	 *            view the thumbnail is placed into
	 */
	public static void setMostRecentItemThumbnail(Resources resource,
			ImageView sharedObjectIcon, ShareHistory shareHistory,
			DigitalLockerApplication application) {

		// Group type
		if ((shareHistory.getAlbums() != null)
				&& (shareHistory.getAlbums().size() > 0)) {
			// Album thumbnails are requested only when a small preview url exists; otherwise the
			// view keeps whatever image it already held.
			Album album = shareHistory.getAlbums().get(0);
			String albumUrl = MediaCursor.getSmallPreviewUrl(album);
			if (albumUrl != null) {
				fetchAndSetThumbnailByUrl(sharedObjectIcon, album, application);
			}
		} else if ((shareHistory.getPlaylists() != null)
				&& (shareHistory.getPlaylists().size() > 0)) {
			sharedObjectIcon.setImageResource(R.drawable.playlist_001);
		} else if ((shareHistory.getFolders() != null)
				&& (shareHistory.getFolders().size() > 0)) {
			sharedObjectIcon.setImageResource(R.drawable.folder_007);

			// Item type
		} else if ((shareHistory.getMedia() != null)
				&& (shareHistory.getMedia().size() > 0)) {
			// Uses the first media item with a non-empty id, or the last item, rather than always
			// the first element.
			Media media = getMostRecentAvailableMedia(shareHistory);
			String mediaUrl = MediaCursor.getSmallPreviewUrl(media);
			if (mediaUrl != null) {
				Uri mediaUri = Uri.parse(mediaUrl);
				// Debug logging only; it does not affect which thumbnail is set.
				Log.d("DigitalLockerFormatter",
						"size: " + shareHistory.getMedia().size());
				Log.d("DigitalLockerFormatter", "URL: " + media.getUrl());
				Log.d("DigitalLockerFormatter", "Uri: " + mediaUri);
				fetchAndSetThumbnailByUrl(sharedObjectIcon, media, application);
			}

		} else if ((shareHistory.getTracks() != null)
				&& (shareHistory.getTracks().size() > 0)) {
			sharedObjectIcon.setImageResource(R.drawable.list_thumb_song);
		} else if ((shareHistory.getFiles() != null)
				&& (shareHistory.getFiles().size() > 0)) {
			sharedObjectIcon.setImageResource(R.drawable.list_thumb_file);
		} else {
			sharedObjectIcon.setImageResource(R.drawable.list_thumb_file);
		}
	}

	/**
	 * Each loop pass overwrites media, so the result is the first item with a non-empty id,
	 * otherwise the last item, and null for a missing or empty list.
	 */
	private static Media getMostRecentAvailableMedia(ShareHistory shareHistory) {
		List<Media> mediaList;
		Media media = null;

		// First media item that has an id, otherwise the last one
		if (shareHistory.getMedia() != null) {
			mediaList = shareHistory.getMedia();
		} else {
			mediaList = new ArrayList<Media>();
		}

		for (Media currentMedia : mediaList) {
			media = currentMedia;
			if (media.getId().length() != 0) {
				break;
			}
		}
		return media;
	}

	public static void setShareHistoryOverlay(Resources res,
			ImageView sharedObjectOverlayIcon, ShareHistory shareHistory) {
		// The play overlay appears only when exactly one media item is shared and its format is a
		// video; otherwise the overlay is made INVISIBLE, so it keeps its layout space.
		if ((shareHistory.getMedia() != null)
				&& (shareHistory.getMedia().size() == 1)
				&& MediaCursor.isVideo(shareHistory.getMedia().get(0)
						.getFormat())) {
			sharedObjectOverlayIcon.setVisibility(View.VISIBLE);
			sharedObjectOverlayIcon.setImageResource(R.drawable.play_button_black);
		} else {
			sharedObjectOverlayIcon.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Sets the thumbnail of an album. The album must not be null, or this
	 * will crash. The thumbnail is taken from the memory cache or fetched
	 * from the url and placed into sharedObjectIcon.
	 * 
	 * @param sharedObjectIcon
	 *            Asynchronously downloaded thumbnail will be put here.
	 * @param album
	 *            Contains the url used for downloading the thumbnail.
	 */
	private static void fetchAndSetThumbnailByUrl(ImageView sharedObjectIcon,
			Album album, DigitalLockerApplication application) {
		ImageRetrievalManager imageDownloader = application
				.getImageRetriever();
		// The album id is the cache and request key, and the small preview url is what gets
		// downloaded.
		String urlString = MediaCursor.getSmallPreviewUrl(album);
		String id = album.getId();
		Bitmap img = imageDownloader
				.getMemoryCachedImage(id, ImageType.THUMBNAIL);

		// A cached bitmap is set at once; on a miss the view, placeholder drawable and url go into
		// an ImageDownloadListener and the download is started through retrieveImage.
		if (img != null) {
			sharedObjectIcon.setImageBitmap(img);
		} else { // img is null
			ImageDownloadListener listener = new ImageDownloadListener(
					sharedObjectIcon,
					R.drawable.generic_photo_placeholder, urlString);
			imageDownloader.retrieveImage(id, urlString, ImageType.THUMBNAIL,
					listener);

		}
	}

	/**
	 * Sets the thumbnail of a media item. The media item must not be null, or
	 * this will crash. Nothing is done if the media has no url. The thumbnail
	 * is taken from the memory cache or fetched from the url and placed into
	 * sharedObjectIcon.
	 * 
	 * @param sharedObjectIcon
	 *            Asynchronously downloaded thumbnail will be put here.
	 * @param media
	 *            Contains the url used for downloading the thumbnail.
	 */
	private static void fetchAndSetThumbnailByUrl(ImageView sharedObjectIcon,
			Media media, DigitalLockerApplication application) {
		// The guard tests the media's own url, but the download itself uses the small preview url
		// derived through MediaCursor.
		if (media.getUrl() != null) {
			ImageRetrievalManager imageDownloader = application
					.getImageRetriever();
			String urlString = MediaCursor.getSmallPreviewUrl(media);
			String id = media.getId();
			Bitmap img = imageDownloader
					.getMemoryCachedImage(id, ImageType.THUMBNAIL);

			if (img != null) {
				sharedObjectIcon.setImageBitmap(img);
			} else { // img is null
				ImageDownloadListener listener = new ImageDownloadListener(
						sharedObjectIcon,
						R.drawable.generic_photo_placeholder, urlString);
				imageDownloader.retrieveImage(id, urlString,
						ImageType.THUMBNAIL, listener);

			}
		}
	}

	/**
	 * Formats the time relative to now: minutes ago within the last hour,
	 * otherwise a resource-defined format for today, yesterday, the past
	 * week or earlier.
	 */
	public static String formatTime(Resources resources, Date dateToFormat) {
		String returnTime = null;

		// A null date returns null rather than an empty string.
		if (dateToFormat == null) {
			returnTime = null;
		} else {
			Calendar rightNow = Calendar.getInstance();
			Calendar yesterday = Calendar.getInstance();

			// Now minus one calendar day; used below to compare calendar dates rather than elapsed
			// hours.
			yesterday.add(Calendar.DAY_OF_YEAR, -1);

			Calendar uploadDate = Calendar.getInstance();
			uploadDate.setTime(dateToFormat);

			// Each step truncates: 90 minutes gives 1 hour and 0 days, and 30 hours gives 1 day.
			long minutesElapsed = (rightNow.getTimeInMillis() - uploadDate
					.getTimeInMillis()) / 1000 / 60;
			long hoursElapsed = minutesElapsed / 60;
			long daysElapsed = hoursElapsed / 24;

			StringBuilder buffer = new StringBuilder();

			// Traces: 45 minutes ago gives "45 minutes ago", 5 hours ago uses the time-only
			// pattern, 30 hours ago reaches the yesterday check on year and day of year, 3 days
			// ago uses the day pattern, and 10 days ago uses the full date pattern.
			if (hoursElapsed < 1l) {
				// Something was posted in the past hour
				buffer.append((int) minutesElapsed + " minutes ago");
			} else if (daysElapsed < 1l) {
				// Posted within the last day, just need time
				SimpleDateFormat formatter = new SimpleDateFormat(
						resources.getString(R.string.time_only_format));
				buffer.append(formatter.format(uploadDate.getTime()));
			} else if (uploadDate.get(Calendar.YEAR) == yesterday
					.get(Calendar.YEAR)
					&& uploadDate.get(Calendar.DAY_OF_YEAR) == yesterday
							.get(Calendar.DAY_OF_YEAR)) {
				// Posted yesterday
				SimpleDateFormat formatter = new SimpleDateFormat(
						resources.getString(R.string.yesterday_at_time_format));
				buffer.append(formatter.format(uploadDate.getTime()));
			} else if (daysElapsed < 7l) {
				// Posted within the past week
				SimpleDateFormat formatter = new SimpleDateFormat(
						resources.getString(R.string.day_at_time_format));
				buffer.append(formatter.format(uploadDate.getTime()));
			} else {
				// Posted before this week
				SimpleDateFormat formatter = new SimpleDateFormat(
						resources
								.getString(R.string.month_day_comma_year_format));
				buffer.append(formatter.format(uploadDate.getTime()));
			}
			returnTime = buffer.toString();
		}
		return returnTime;
	}

	public static String formatFileSize(long fileSize) {

		String formattedSize = null;
		// Sizes below 1024 print as a whole count, e.g. 512 gives "512 bytes".
		if (fileSize < 1024l) {
			formattedSize = fileSize + BYTES;
		} else {

			BigDecimal denominationValue;
			String denominationType = null;
			// Units step in powers of 1024: 1073741824 bytes per GB, 1048576 per MB, 1024 per KB.
			if (fileSize > 1073741824l) {
				denominationValue = new BigDecimal((double) fileSize
						/ (double) 1073741824);
				denominationType = GB;
			} else if (fileSize > 1048576) {
				denominationValue = new BigDecimal((double) fileSize
						/ (double) 1048576);
				denominationType = MB;
			} else {
				denominationValue = new BigDecimal((double) fileSize
						/ (double) 1024);
				denominationType = KB;
			}
			// Rounds to one decimal, half up: 1536 gives 1.5KB, 5000000 divides to about 4.77 and
			// gives 4.8MB, and 3221225472 gives 3.0GB.
			denominationValue = denominationValue.setScale(1,
					BigDecimal.ROUND_HALF_UP);
			formattedSize = denominationValue + denominationType;
		}

		return formattedSize;
	}

	public static int getShareConfirmationStringId(Resources resources,
			String recipientType) {
		// Any type not listed in the switch keeps -1 as the result.
		int result = -1;
		Recipient.Type type = Recipient.Type.fromString(recipientType);
		switch (type) {
		case EMAIL:
			result = R.string.share_via_email_confirmation;
			break;
		case FB:
			result = R.string.share_via_facebook_confirmation;
			break;
		case MS:
			result = R.string.share_via_myspace_confirmation;
			break;
		case TW:
			result = R.string.share_via_twitter_confirmation;
			break;
		case FL:
			result = R.string.share_via_flickr_confirmation;
			break;
		case LI:
			result = R.string.share_via_linkedin_confirmation;
			break;
		}
		return result;

	}

	public static String getShareProgressString(Resources resources,
			String recipientType) {
		int progress = getShareProgressStringId(resources, recipientType);
		String progressString = "";
		// Only positive ids are looked up, so a type with no progress string, which yields -1,
		// gives an empty string.
		if (progress > 0) {
			progressString = resources.getString(progress);
		}
		return progressString;
	}

	public static int getShareProgressStringId(Resources resources,
			String recipientType) {
		// Stays -1 for any type without a case below, which getShareProgressString reads as no
		// message.
		int progressString = -1;
		Recipient.Type type = Recipient.Type.fromString(recipientType);
		switch (type) {
		case EMAIL:
			progressString = R.string.share_via_email_progress;
			break;
		case FB:
			progressString = R.string.share_via_facebook_link_progress;
			break;
		case MS:
			progressString = R.string.share_via_myspace_link_progress;
			break;
		case TW:
			progressString = R.string.share_via_twitter_progress;
			break;
		case FL:
			progressString = R.string.share_via_flickr_progress;
			break;
		case LI:
			progressString = R.string.share_via_linkedin_progress;
			break;
		}
		return progressString;

	}

}
