/*
 * Maps file extensions and MIME types to whether the app treats them as openable documents, and
 * checks whether an installed app can view a downloaded file. OPENABLE_FORMATS and MIME_TYPES are
 * parallel lists matched by index, and isAppOpenable combines the MIME test with a package manager
 * query.
 */
package com.att.android.digitallocker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.att.android.digitallocker.application.DigitalLockerApplication;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MimeTypeUtil
{

	public static final String MIME_HTML = "text/html";
	public static final String MIME_TEXT = "text/plain";
	public static final String MIME_PDF = "application/pdf";
	public static final String MIME_XML = "text/xml";

	// unix/dos text.
	private static final List<String> OPENABLE_FORMATS = Arrays
			.asList(new String[] { "pdf", "rtf", "rtf", "xml", "xml", "html",
					"txt", "unix", "dos", "xls", "xlsx", "ppt", "pptx", "doc",
					"doc", "docx" });

	/**
	 * Must keep the same length and order as OPENABLE_FORMATS; repeated extensions such as rtf and
	 * doc pair with different types, but indexOf only finds the first of each.
	 */
	private static final List<String> MIME_TYPES = Arrays
			.asList(new String[] { "application/pdf", "text/rtf",
					"application/rtf", "text/xml", "application/xml",
					"text/html", "text/plain", "text/plain", "text/plain",
					"application/vnd.ms-excel",
					"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
					"application/vnd.ms-powerpoint",
					"application/vnd.openxmlformats-officedocument.presentationml.presentation",
					"application/msword", "application/vnd.ms-word",
					"application/vnd.openxmlformats-officedocument.wordprocessingml.document" });

	@Deprecated
	public static String findMimeType(String extension)
	{
		if (extension != null)
		{
			String ext = extension.toLowerCase();
			String mime = null;
			if (OPENABLE_FORMATS.contains(ext))
			{
				// The first match wins: doc is found at index 13 and gives application/msword, so
				// application/vnd.ms-word is never returned here.
				int idx = OPENABLE_FORMATS.indexOf(ext);
				mime = MIME_TYPES.get(idx);
			}
			return mime;
		}
		else
			return null;
	}

	public static boolean isOpenableFileType(String cp)
	{
		boolean retvalue = false;
		if (cp != null)
		{
			for (String type : MIME_TYPES)
			{
				// Substring match, so a value with parameters, such as text/plain; charset=UTF-8,
				// still counts as openable.
				if (cp.contains(type))
				{
					retvalue = true;
					break;
				}
			}
			return retvalue;
		}
		else
			return retvalue;
	}

	/*
	 * Get MIME Type for file extension. Returns null if no mime type present
	 */
	public static String getMimeFromExt(String fileExt)
	{
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		return myMime.getMimeTypeFromExtension(fileExt);
	}

	/*
	 * Check whether the mime type can be opened by any application in phone
	 */
	public static boolean isAppOpenable(String fileName, String mime)
	{
		boolean isOpenable = false;
		// The type must pass isOpenableFileType before any app is queried, the file is looked up
		// in the shared download directory, and with no app context the answer is false.
		if (MimeTypeUtil.isOpenableFileType(mime))
		{
			Context context = DigitalLockerApplication.getAppContext();
			if (context != null)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				File file = new File(MediaDownloader.getDownloadDirectory(),
						fileName);

				intent.setDataAndType(Uri.fromFile(file), mime);
				List<ResolveInfo> list = context.getPackageManager()
						.queryIntentActivities(intent, 0);

				if (list != null && !list.isEmpty())
				{
					isOpenable = true;
				}
			}
		}

		return isOpenable;

	}
}
