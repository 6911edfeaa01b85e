package com.minonia.cloudsdk.utils.provider;

import com.minonia.cloudsdk.utils.Converter;
import com.minonia.util.Log;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base class of the local cache. It provides the methods building the where
 * clauses used to search items in this cache.
 */
public abstract class BDBCache {
	/** Logger. */
	protected final Log log;

	/** Provider converter. */
	protected final Converter converter;

	/**
	 * Instantiates a new bDB cache.
	 * 
	 * @param log
	 *            the log
	 * @param converter
	 *            the converter
	 */
	public BDBCache(Log log, Converter converter) {
		this.log = log;
		this.converter = converter;
	}

	/**
	 * Builds the limit clause.
	 * 
	 * @param startIndex
	 *            the start index of the clause
	 * @param count
	 *            the limit of the clause
	 * 
	 * @return the corrected string
	 */
	protected static String buildLimitClause(Integer startIndex, Integer count) {
		String limit = null;
		if ((startIndex != null) && (count != null)) {
			// startIndex is a 1-based page number and count the page size: startIndex 3 with count
			// 20 gives offset 40, i.e. "40,20". With no count the result is null and no limit
			// applies.
			limit = ((startIndex - 1) * count) + "," + count;
		} else if (count != null) {
			limit = String.valueOf(count);
		}
		return limit;
	}

	/**
	 * Adds the field clause which contain a field.
	 * 
	 * @param queryString
	 *            the query string
	 * @param fieldName
	 *            the field name
	 * @param whereClauses
	 *            the where clauses
	 * @param whereArgs
	 *            the where args
	 * @param criteriaIsBoolean
	 *            flag if this search should use a field content with boolean
	 *            result
	 */
	protected final void addFieldClause(String queryString, String fieldName, List<String> whereClauses,
			List<String> whereArgs, boolean criteriaIsBoolean) {

		int idx = 0;
		StringBuilder sb = new StringBuilder();
		do {
			// Every occurrence of "fieldName:" adds one alternative, OR-ed into a single clause.
			idx = queryString.indexOf(fieldName + ":", idx);
			if (idx != -1) {
				int endIndex;
				String value = null;

				// The closing-quote search starts one character past the colon, so a quote right
				// after the colon is not taken as the closing one.
				endIndex = queryString.indexOf("\"", idx + fieldName.length() + 1 + 1);
				// An unquoted value stops at the next space when that space comes before the next
				// quote.
				if (queryString.charAt(idx + fieldName.length() + 1) != '\"') {

					int nextspace = queryString.indexOf(' ', idx + fieldName.length() + 1 + 1);
					if (nextspace != -1 && endIndex != -1 && endIndex > nextspace) {
						endIndex = nextspace;
					}
				}
				if (endIndex != -1) {
					// The end index includes the quote or space; the space is trimmed and the
					// quotes are stripped below.
					endIndex = endIndex + 1;
					value = queryString.substring(idx + fieldName.length() + 1, endIndex);
				} else {
					// no closing quote: the value ends at the next space, if any
					int nextspace = queryString.indexOf(" ", idx + fieldName.length() + 1 + 1);
					if (nextspace != -1) {
						nextspace = nextspace + 1;
						value = queryString.substring(idx + fieldName.length() + 1, nextspace);
					} else {
						value = queryString.substring(idx + fieldName.length() + 1);
					}
				}

				if ((value != null) && (value.length() > 0)) {
					// For `name:"my\ file"` the raw value `"my\ file"` becomes `my file`.
					value = unquote(removeEscapes(value).trim());
				}

				if (sb.length() != 0) {
					sb.append(" OR ");
				}

				if (criteriaIsBoolean) {
					// Any text other than "true", ignoring case, is stored as "0".
					boolean b = Boolean.parseBoolean(value);
					sb.append(fieldName + "=?");
					whereArgs.add(b ? "1" : "0");
				} else if (value.endsWith("*") || value.startsWith("*")) {

					sb.append(fieldName + " LIKE ?");
					whereArgs.add("%" + Converter.stripTrailingStars(value) + "%");
				} else {
					sb.append(fieldName + "=?");
					whereArgs.add(value);
				}

				// Stepping one past the match makes the next search find the following occurrence;
				// the loop ends when none is left.
				idx++;
			}
		} while (idx != -1);

		String where = sb.toString();
		if (where.length() > 0) {

			// Parentheses keep the OR alternatives grouped when the clauses are later joined with
			// AND.
			whereClauses.add("(" + where + ")");
		}
	}

	/**
	 * Adds the media type clause.
	 * 
	 * @param queryString
	 *            the query string
	 * @param whereClauses
	 *            the where clauses
	 * @param whereArgs
	 *            the where args
	 * @param sortClauses
	 *            not used
	 */
	protected final void addMediaTypeClause(String queryString, List<String> whereClauses, List<String> whereArgs,
			List<String> sortClauses) {
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		do {
			idx = queryString.indexOf("contentType:", idx);
			if (idx != -1) {
				int fieldOffset = 11;
				int valueStart = idx + fieldOffset + 1;
				int valueEnd = queryString.indexOf("*", valueStart) + 1;
				if (valueEnd == 0) {
					int nextspace = queryString.indexOf(' ', valueStart);
					valueEnd = nextspace != -1 ? nextspace : queryString.length();
				}
				String value = queryString.substring(valueStart, valueEnd);
				value = URLDecoder.decode(value);
				value = removeEscapes(value);
				value = value.trim();
				value = unquote(value);
				if (value.startsWith("\"")) {
					value = value.substring(1);
				}
				// media types: 0 unknown, 1 image, 2 audio, 3 video
				int mediaType = 0;
				if (value.startsWith("image/*")) {
					mediaType = 1;
				} else if (value.startsWith("video/*")) {
					mediaType = 3;
				} else if (value.startsWith("audio/*")) {
					mediaType = 2;
				}
				// Unrecognised types add neither a condition nor an argument.
				if (mediaType != 0) {
					if (sb.length() != 0) {
						sb.append(" OR ");
					}
					sb.append("mediaType=?");
					whereArgs.add(String.valueOf(mediaType));
				}

				idx++;
			}
		} while (idx != -1);
		String where = sb.toString();
		if (where.length() > 0) {
			whereClauses.add("(" + where + ")");
		}
	}

	/**
	 * Removes the escapes.
	 * 
	 * @param input
	 *            the input
	 * 
	 * @return the corrected string
	 */
	private static String removeEscapes(String input) {
		// The regex matches a backslash followed by a space, which becomes a plain space.
		return input.replaceAll("\\\\ ", " ");
	}

	/**
	 * Adds the range clause.
	 * 
	 * @param queryString
	 *            the query string
	 * @param whereClauses
	 *            the where clauses
	 * @param whereArgs
	 *            the where args
	 * @param fieldName
	 *            the field name
	 * @param localFieldName
	 *            the local field name
	 */
	protected final void addRangeClause(String queryString, List<String> whereClauses, List<String> whereArgs,
			String fieldName, String localFieldName) {
		int idx = 0;
		StringBuilder sb = new StringBuilder();
		do {
			idx = appendDateRange(queryString, sb, whereArgs, idx, fieldName, localFieldName);
		} while (idx != -1);
		String where = sb.toString();
		if (where.length() > 0) {

			whereClauses.add("(" + where + ")");
		}
	}

	/**
	 * Adds the comparison clause.
	 * 
	 * @param queryString
	 *            the query string
	 * @param whereClauses
	 *            the where clauses
	 * @param whereArgs
	 *            the where args
	 * @param fieldName
	 *            the field name
	 * @param localFieldName
	 *            the local field name
	 */
	protected final void addComparisonClause(String queryString, List<String> whereClauses, List<String> whereArgs,
			String fieldName, String localFieldName) {

		// A "]" anywhere in the query switches to range parsing.
		if (queryString.indexOf("]") >= 0) {
			addRangeClause(queryString, whereClauses, whereArgs, fieldName, localFieldName);
		} else {

			StringBuilder sb = new StringBuilder();
			int idx = queryString.indexOf(fieldName, 0);
			if (idx == -1) {
				return;
			}
			int representation = 0;
			// Two-character operators are tested before one-character ones, so ">=" is not read as
			// ">". representation holds the operator length that is skipped to reach the value.
			if ((queryString.indexOf(">=", idx + fieldName.length()) == idx + fieldName.length())) {

				sb.append(localFieldName).append(" >= ?");
				representation = 2;
			} else if (queryString.indexOf("<=", idx + fieldName.length()) == idx + fieldName.length()) {

				sb.append(localFieldName).append(" <= ?");
				representation = 2;
			} else if (queryString.indexOf("<", idx + fieldName.length()) == idx + fieldName.length()) {

				sb.append(localFieldName).append(" < ?");
				representation = 1;
			} else if (queryString.indexOf(">", idx + fieldName.length()) == idx + fieldName.length()) {

				sb.append(localFieldName).append(" > ?");
				representation = 1;
			} else if ((queryString.indexOf("=", idx + fieldName.length()) == idx + fieldName.length())
					|| (queryString.indexOf(":", idx + fieldName.length()) == idx + fieldName.length())) {

				sb.append(localFieldName).append(" = ?");
				representation = 1;
			} else {
				representation = -1;
			}
			if (representation >= 0) {
				// The value must be followed by a space; it runs from just after the operator up
				// to that space.
				String value = queryString.substring(idx + fieldName.length() + representation,
						queryString.indexOf(" ", idx + fieldName.length() + representation));
				value = URLDecoder.decode(value);
				Object[] arrayOfObject = new Object[1];
				arrayOfObject[0] = value;
				// A dash marks a UTC timestamp in the yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form, passed on
				// as epoch milliseconds; any other value is passed as is.
				if (value.contains("-")) {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'", Locale.US);
					f.setTimeZone(TimeZone.getTimeZone("UTC"));

					try {
						Date d1 = f.parse(value);
						Calendar cal = Calendar.getInstance();
						cal.setTime(d1);
						if ((cal.get(Calendar.YEAR)) < 1970) {

							sb.setLength(0);
							sb.append(localFieldName).append(" < 0");
						} else {
							whereArgs.add(String.valueOf(d1.getTime()));
						}
					} catch (Exception e) {
						// unparsable dates are passed as is
						whereArgs.add(value);
					}
				} else {
					whereArgs.add(value);
				}
				String where = sb.toString();
				if (where.length() > 0) {

					whereClauses.add("(" + where + ")");
				}
			}
		}
	}

	/**
	 * Rewrite date value using a simple replace, cheat for
	 * SimpleCriteriaNodeImpl usage.
	 * 
	 * @param queryString
	 *            the query string
	 * @param fieldName
	 *            the field name to find
	 * @param replaceField
	 *            the field used for replacement
	 * @return the string
	 */
	protected final String rewriteDateValue(String queryString, String fieldName, String replaceField) {
		int idx = queryString.indexOf(fieldName, 0);
		if (idx != -1) {
			int representation = 0;
			if (queryString.indexOf(">=", idx + fieldName.length()) == idx + fieldName.length()) {

				representation = 2;
			} else if (queryString.indexOf("<=", idx + fieldName.length()) == idx + fieldName.length()) {

				representation = 2;
			} else if ((queryString.indexOf("<", idx + fieldName.length()) == idx + fieldName.length())
					|| (queryString.indexOf(">", idx + fieldName.length()) == idx + fieldName.length())
					|| (queryString.indexOf("=", idx + fieldName.length()) == idx + fieldName.length())
					|| (queryString.indexOf(":", idx + fieldName.length()) == idx + fieldName.length())) {

				representation = 1;
			} else {
				representation = -1;
			}
			if (representation >= 0) {
				String value = queryString.substring(idx + fieldName.length() + representation,
						queryString.indexOf(" ", idx + fieldName.length() + representation));
				value = URLDecoder.decode(value);
				Object[] arrayOfObject = new Object[1];
				arrayOfObject[0] = value;
				// A value containing a dash is already a textual timestamp, so only the field name
				// is replaced.
				if (value.contains("-")) {
					queryString = queryString.replace(fieldName, replaceField);
				} else {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'", Locale.US);
					f.setTimeZone(TimeZone.getTimeZone("UTC"));

					try {
						Date d1 = new Date();
						value = value.replace("\"", "");
						// A numeric value is read as epoch milliseconds and rewritten as a UTC
						// timestamp string.
						d1.setTime(Long.parseLong(value));
						String expectedStringRepresentation = f.format(d1);
						// String.replace changes every occurrence of the field name and of the
						// value, not only the first.
						queryString = queryString.replace(fieldName, replaceField);
						// If the value was already quoted, only the digits are replaced, so the
						// quotes are not doubled.
						if (queryString.indexOf("\"" + value + "\"") != -1) {
							queryString = queryString.replace(value, expectedStringRepresentation);
						} else {
							queryString = queryString.replace(value, "\"" + expectedStringRepresentation + "\"");
						}
					} catch (Exception e) {
						// ignore unparsable values
					}
				}
			}
		}
		return queryString;
	}

	/**
	 * Append date range.
	 * 
	 * @param queryString
	 *            the query string
	 * @param sb
	 *            the string builder
	 * @param whereArgs
	 *            the where args
	 * @param idx
	 *            the local index in the query
	 * @param fieldName
	 *            the field name
	 * @param localFieldName
	 *            the local field name
	 * 
	 * @return the index to continue the search from, or -1 when no more field is found
	 */
	private int appendDateRange(String queryString, StringBuilder sb, List<String> whereArgs, int idx,
			String fieldName, String localFieldName) {
		int localIdx = queryString.indexOf(fieldName, idx);
		if (localIdx != -1) {

			String value = queryString.substring(localIdx + fieldName.length(),
					queryString.indexOf("]", localIdx + fieldName.length()));
			value = URLDecoder.decode(value);
			// Moves past this value so the next call continues searching after it.
			localIdx = localIdx + fieldName.length() + value.length();
			Object[] arrayOfObject2 = new Object[1];
			arrayOfObject2[0] = value;
			String[] tokens = value.split(" ");

			// Backslashes are removed from the first token only.
			value = tokens[0].replaceAll("\\\\", "");
			Object[] arrayOfObject3 = new Object[1];
			arrayOfObject3[0] = value;
			if (value.contains("/")) {
				// Slash form is day/month/year and covers one month starting at midnight, local
				// time, of that day.
				String[] parts = value.split("/");
				String year = parts[2];
				String month = parts[1];
				String day = parts[0];
				if (sb.length() != 0) {
					sb.append(" OR ");
				}
				if (Integer.parseInt(year) < 1970) {

					sb.append("(").append(localFieldName).append(" < 0)");
				} else {
					// Date takes the year minus 1900 and a 0-based month: year 2014 becomes 114
					// and month 3 becomes 2.
					Date parsedDate = new Date(Integer.parseInt(year) - 1900, Integer.parseInt(month) - 1,
							Integer.parseInt(day));

					Calendar c = Calendar.getInstance();
					c.setTime(parsedDate);
					c.add(Calendar.MONTH, 1);
					Date endDate = c.getTime();
					sb.append("(").append(localFieldName).append(" >= ?) AND ");
					whereArgs.add(String.valueOf(parsedDate.getTime()));
					sb.append(localFieldName).append(" < ?");
					whereArgs.add(String.valueOf(endDate.getTime()));
				}
			} else if (value.contains("-")) {
				// Dash form is "start TO end": tokens[0] is the start and tokens[2] the end, both
				// UTC timestamps. The range includes the start and excludes the end.
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'", Locale.US);
				f.setTimeZone(TimeZone.getTimeZone("UTC"));

				try {
					String value2 = tokens[2];
					Date parsedDate = f.parse(value);
					Date endDate = f.parse(value2);
					Calendar cal = Calendar.getInstance();
					cal.setTime(parsedDate);
					if (sb.length() != 0) {
						sb.append(" OR ");
					}
					if ((cal.get(Calendar.YEAR)) < 1970) {

						sb.append("(").append(localFieldName).append(" < 0)");
					} else {
						sb.append(localFieldName).append(" >= ? AND ");
						whereArgs.add(String.valueOf(parsedDate.getTime()));
						sb.append(localFieldName).append(" < ?");
						whereArgs.add(String.valueOf(endDate.getTime()));
					}
				} catch (Exception e) {
					// An unparsable range adds no condition and no argument.
					Object[] arrayOfObject1 = new Object[1];
					arrayOfObject1[0] = e;
				}
			}
		}
		// Returns the position after this value, or -1 when the field no longer occurs.
		return localIdx;
	}

	/**
	 * Removes the surrounding quotes.
	 * 
	 * @param input
	 *            the input
	 * 
	 * @return the corrected string
	 */
	private static String unquote(String input) {
		if ((input.startsWith("\"")) && (input.endsWith("\""))) {
			return input.substring(1, input.length() - 1);
		}
		return input;
	}

	/**
	 * Join a list of where clause to a big where clause, joined by " AND ".
	 * 
	 * @param whereClauses
	 *            where clauses list to process
	 * @return a where clause
	 */
	protected static String joinAndClauses(List<String> whereClauses) {
		// An empty list yields an empty string.
		StringBuilder whereBuffer = new StringBuilder();
		boolean isFirst = true;
		for (String item : whereClauses) {
			if (!isFirst) {
				whereBuffer.append(" AND ");
			}
			isFirst = false;
			whereBuffer.append(item);
		}

		return whereBuffer.toString();
	}
}
