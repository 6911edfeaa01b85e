package com.minonia.cloudsdk.utils;

import android.text.TextUtils;

import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.containers.DetailFormatter;

import java.text.ParseException;
import java.util.Date;

/**
 * Implementation of the {@link DetailFormatter} interface.
 */
public class DetailFormatterImpl implements DetailFormatter {

	/** {@inheritDoc} */
	@Override
	public final String formatSize(long size){
		return Converter.toUnitValue(size).toString();
	}

	/** {@inheritDoc} */
	@Override
	public final String formatDateTime(Date date){
		return converter.formatDate(date, false);
	}

	/** {@inheritDoc} */
	@Override
	public final String formatIsoDate(Date date){
		return converter.formatDateTime(date, false);
	}

	/** {@inheritDoc} */
	@Override
	public final String formatDateShort(Date date, boolean showYear){
		// showYear does not affect the result. The short form always comes from formatDateTime
		// with true.
		return converter.formatDateTime(date, true);
	}

	/** {@inheritDoc} */
	@Override
	public final String formatDateWithPattern(Date date, String pattern){
		return date == null ? "" : new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(date);
	}

	/** {@inheritDoc} */
	@Override
	public final String formatDateLong(Date date){
		return converter.formatLongDate(date);
	}

	/** {@inheritDoc} */
	@Override
	public final String localizeString(String string) {
		String result;
		if (!TextUtils.isEmpty(string)) {
			// Returns the segment after "/repository/". For example,
			// "/api/repository/photos/a.jpg" gives "photos". The marker only counts when it is not
			// at index 0. If no further "/" follows, the rest of the string is returned.
			int start = string.indexOf("/repository/");
			if (start > 0) {
				String marker = "/repository/";
				int end = string.indexOf("/", start + marker.length());
				result = string.substring(start + marker.length(), end >= 0 ? end : string.length());
			} else {
				result = string;
			}
		} else {
			result = string;
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public final String formatDisplayName(String name) {
		String result = null;
		if (name != null) {
			// name is a duration in milliseconds. For example, "125000" gives 125 s, which is
			// shown as "2:05". Minutes are not split into hours. Non-numeric text throws
			// NumberFormatException, and null returns null.
			long duration = Long.parseLong(name) / 1000;
			long seconds = duration % 60;
			duration /= 60;
			result = duration + (seconds < 10? ":0": ":") + seconds;
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public final String formatSizeAndResolution(long fileSize, int width, int height) {
		String size = Converter.toUnitValue(fileSize).toString();
        // The resolution is appended only when both dimensions are positive, e.g. "<size>,
        // 640x480".
        return height > 0 && width > 0 ? size + ", " + width + "x" + height : size;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean isUndatedDate(Date date){
		return apiConfigManager.isDateRecent(date);
	}

	/** {@inheritDoc} */
	@Override
	public final Date parseIsoDate(String date) throws ParseException{
		return converter.parseDate(date);
	}
	
	/** {@inheritDoc} */
	@Override
	public final String escapeFileName(String fileName){
		return Converter.encodeUrlComponent(fileName);
	}

	/** {@link com.minonia.cloudsdk.impl.configuration.ApiConfigManager} object. */
	private final ApiConfigManager apiConfigManager;
	/** {@link com.minonia.cloudsdk.utils.Converter} object. */
	private final Converter converter;

	/**
	 * Constructor.
	 *
	 * @param converter {@link Converter} object.
	 * @param apiConfigManager {@link com.minonia.cloudsdk.impl.configuration.ApiConfigManager} object.
	 */
	public DetailFormatterImpl(final Converter converter, final ApiConfigManager apiConfigManager) {
		this.converter = converter;
		this.apiConfigManager = apiConfigManager;
	}
}
