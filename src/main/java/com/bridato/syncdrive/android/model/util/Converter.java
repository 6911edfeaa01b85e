/*
 * Parses and formats dates, numbers, URLs and byte sizes. Date parsing tries a fixed list of UTC
 * patterns in order, then falls back to DateConverter. Formatting follows the device's date and
 * time formats from the injected Context. The URL helpers backslash-escape a set of query-syntax
 * characters before URL-encoding, and unescapeUrl undoes both steps. The SimpleDateFormat list is
 * instance state shared by every parseDate call on this singleton.
 */
package com.bridato.syncdrive.android.model.util;

import com.minonia.cloudsdk.utils.units.ByteUnit;
import android.content.Context;
import android.text.TextUtils;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class Converter {

    /**
     * Order matters: parseDate returns the result of the first pattern that parses.
     */
    private final List<SimpleDateFormat> dateFormats = new ArrayList<SimpleDateFormat>();
    private final Context context;
    private final Log log;
    /**
     * Characters, and the two-character sequences "&&" and "||", that encodeUrlIfNeeded prefixes
     * with a backslash and unescapeUrl strips again.
     */
    private final ArrayList<String> specialChars = new ArrayList<String>();

    @Inject
    public Converter(Context context, Log log) {
        this.context = context;
        this.log = log;
        initDateFormats();
        // Backslash must stay first, because escaping runs in list order. This way backslashes
        // added for later characters are not escaped again: "a+b" becomes "a\+b", not "a\\+b".
        specialChars.add("\\");
        specialChars.add("+");
        specialChars.add("-");
        specialChars.add("&&");
        specialChars.add("||");
        specialChars.add("!");
        specialChars.add("(");
        specialChars.add(")");
        specialChars.add("{");
        specialChars.add("}");
        specialChars.add("[");
        specialChars.add("]");
        specialChars.add("^");
        specialChars.add("\"");
        specialChars.add("~");
        specialChars.add("*");
        specialChars.add("?");
        specialChars.add(":");
        specialChars.add(" ");
    }

    private void initDateFormats() {
        dateFormats.add(new SimpleDateFormat("dd/MM/yyyy hh:mm aaa", Locale.getDefault()));
        dateFormats.add(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()));
        dateFormats.add(new SimpleDateFormat("dd/MM/yyyy hh:mm aaa", Locale.getDefault())); // format with AM PM
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'", Locale.getDefault())); // with milliseconds
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS", Locale.getDefault())); // with milliseconds
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SS'Z'", Locale.getDefault()));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.getDefault()));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()));

        for (SimpleDateFormat dateFormat : dateFormats) {
            // Every pattern reads its input as UTC. The quoted 'Z' is a literal letter, not a
            // zone, and strings without it are also taken as UTC.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    public static Path toPath(String oldPath) {
        return new Path(oldPath);
    }

    /**
     * parses a long from a string
     * 
     * @param string
     *            the string in decimal form, including negative numbers
     * @return the parsed number
     * @throws ParseException
     *             thrown if string could not be parsed.
     */
    public static long parseLong(String string) throws ParseException {
        try {
            // A null or non-numeric string such as "12a" becomes a ParseException with error
            // offset 0.
            return Long.valueOf(string);
        } catch (NumberFormatException e) {
            throw new ParseException(e.getMessage(), 0);
        }
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-int-range input, so 0 cannot be told apart
     * from a failed parse.
     */
    public final int parseInt(String string) {
        int result = 0;
        if (!TextUtils.isEmpty(string)) {
            try {
                result = Integer.valueOf(string);
            } catch (NumberFormatException e) { /* NOP */
            }
        }
        return result;
    }

    public final Date parseDate(String dateStr) throws ParseException {
        Date returnDate;
        if (dateStr == null)
            throw new ParseException("Date parse exception", 1);

        // For example, "2020-01-05T10:20:30Z" fails the three millisecond patterns, which expect
        // '.' after the seconds, and the space pattern, then matches the first "...ss'Z'" pattern.
        // parse(String) need not consume the whole text, so a longer string can match an earlier,
        // shorter pattern.
        for (SimpleDateFormat dateFormat : dateFormats) {
            try {
                return dateFormat.parse(dateStr);
            } catch (ParseException e) {
                // try the next date format.
            }
        }

        try {
            // A null return or any exception from DateConverter falls through to the final
            // ParseException.
            returnDate = DateConverter.parseDate(dateStr);
            if (returnDate != null) {
                return returnDate;
            }
        } catch (Exception e) {
        }

        throw new ParseException("Date parse exception", 1);
    }

    public final String formatDate(Date date, boolean isLocalTime) {
        String formatted = "";
        if (date != null) {
            try {
                // The formatter is fetched on every call, so it follows the device's current date
                // setting. It uses UTC when isLocalTime is false and the default zone otherwise.
                DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(context);
                if (!isLocalTime) {
                    dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                formatted = dateFormatter.format(date);
            } catch (NullPointerException N) {
                formatted = "";
            }
        }
        return formatted;
    }

    private String formatTime(Date date, boolean isLocalTime) {
        String formatted = "";
        if (date != null) {
            try {
                DateFormat timeFormatter = android.text.format.DateFormat.getTimeFormat(context);
                if (!isLocalTime) {
                    timeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                formatted = timeFormatter.format(date);
            } catch (NullPointerException N) {
                formatted = "";
            }
        }
        return formatted;
    }

    public final String formatDateTime(Date date, boolean isLocalTime) {
        String formatted = "";
        try {
            if (date == null) {
                formatted = "";
            } else {
                // Date and time are joined by one space. A failure in either half yields an empty
                // part, not an exception.
                formatted = formatDate(date, isLocalTime) + " " + formatTime(date, isLocalTime);
            }
        } catch (NullPointerException N) {
            formatted = "";
        }
        return formatted;
    }

    @Deprecated
    public final Date parseDateAndTime(String dateStr) throws ParseException {
        if (TextUtils.isEmpty(dateStr)) {
            throw new ParseException("unsupported format: " + dateStr, 0);
        }
        int offset;
        Date returnDate;
        // Resets the process-wide default zone to the system's, which affects every other user of
        // TimeZone.getDefault.
        TimeZone.setDefault(null);
        String[] split = dateStr.split(" ");
        // Two tokens mean date plus a time without AM/PM, e.g. "05/01/2020 14:30". Three tokens
        // carry AM/PM as the third, e.g. "05/01/2020 2:30 PM".
        if (split.length == 2) {
            // in this case there is only one space so there is no AM PM
            Date dayDate = android.text.format.DateFormat.getDateFormat(context).parse(split[0]);
            // parseTimeToMillis gives milliseconds since midnight, or -1 when it cannot split the
            // time. In that case the device time format is used instead, and its Date falls on the
            // epoch day in the default zone, so the zone's current offset is added back.
            long l12hrTime = parseTimeToMillis(split[1], null);
            if (l12hrTime == -1l) {
                Date time = android.text.format.DateFormat.getTimeFormat(context).parse(split[1]);
                l12hrTime = time.getTime();
                offset = TimeZone.getDefault().getOffset((new Date()).getTime());
            } else {
                offset = 0;
            }
            Object[] logArgs = { new Date(dayDate.getTime() + l12hrTime), offset };

            returnDate = new Date(l12hrTime + dayDate.getTime() + offset);
        } else if (split.length == 3) {
            Date dayDate = android.text.format.DateFormat.getDateFormat(context).parse(split[0]);
            long l12hrTime = parseTimeToMillis(split[1], split[2]);
            if (l12hrTime == -1l) {
                Date time = android.text.format.DateFormat.getTimeFormat(context).parse(split[1] + " " + split[2]);
                l12hrTime = time.getTime();
                offset = TimeZone.getDefault().getOffset((new Date()).getTime());
            } else {
                offset = 0;
            }
            Object[] logArgs = { new Date(dayDate.getTime() + l12hrTime), offset };
            returnDate = new Date(l12hrTime + dayDate.getTime() + offset);
        } else {
            // convert failed.
            throw new ParseException("unsupported format: " + dateStr, 0);
        }
        return returnDate;
    }

    /**
     * Splits the time at its first non-digit, so "2:30" and "2.30" both work. For "2:30" with
     * "PM", hours are 14 and the result is (14*3600 + 30*60)*1000 = 52,200,000. "12:15 AM" maps
     * hour 12 to 0. It returns -1 when there is no separator or a part is not numeric, e.g. ":30"
     * or "230", and 0 for empty input. Minutes are not range-checked.
     */
    private long parseTimeToMillis(String time, String am) {
        if (!TextUtils.isEmpty(time)) {
            int a = -1;
            for (int i = 0; i < time.length(); i++) {
                if (!Character.isDigit(time.charAt(i))) {
                    a = i;
                    break;
                }
            }
            long l12hrTime = -1l;
            if (a >= 0) {
                int hour = -1;
                int min = -1;
                try {
                    String hs = time.substring(0, a).trim();
                    String ms = time.substring(a + 1, time.length());
                    hour = Integer.parseInt(hs);
                    min = Integer.parseInt(ms);
                } catch (Exception e) {
                }
                if (hour != -1 && min != -1) {
                    if (hour == 12 && ("AM".equalsIgnoreCase(am) || "PM".equalsIgnoreCase(am))) {
                        hour = 0;
                    }
                    if (!TextUtils.isEmpty(am) && "PM".equalsIgnoreCase(am)) {
                        hour = hour + 12;
                    }
                    l12hrTime = (hour * 3600 + min * 60) * 1000;
                    Object[] logArgs = { hour, min, l12hrTime, time, am };
                }
            }
            return l12hrTime;
        }
        return 0;
    }

    /**
     * A null url is returned as null. '+' decodes to a space, and a malformed escape such as "%G1"
     * leaves the input unchanged.
     */
    public final String decodeUrl(String url) {
        if (url != null) {
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Object[] logArgs = { e.getMessage() };
            } catch (IllegalArgumentException e) {
            }
        }
        return url;
    }

    private String decodeUrlPlus(String url) {
        if (url != null) {
            // A literal '+' is turned into %2B first so it survives decoding, then %20 becomes '+'
            // and decodes to a space, and encoded backslashes are dropped. For example, "a+b%20c"
            // becomes "a+b c".
            url = url.replace("+", "%2B");
            url = url.replace("%20", "+");
            url = url.replace("%5C", "");
            try {
                Object[] logArgs = { url };
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Object[] logArgs = { e.getMessage() };
            } catch (IllegalArgumentException e) {
            }
            Object[] logArgs = { url };
        }
        return url;
    }

    public final String encodeUrl(String url, boolean replaceSpace) {
        return replaceSpace ? encodeUrlIfNeeded(url) : encodeUrlPlain(url);
    }

    public final String encodeUrlDefault(String url) {
        return encodeUrl(url, false);
    }

    /**
     * Encodes only when decoding changes nothing (ignoring case), the decoded text is empty, or
     * the text is not a parseable URL. A valid URL that already contains escapes is returned as
     * is. Null or empty input gives null.
     */
    private String encodeUrlIfNeeded(String url) {
        if (url != null && url.length() > 0) {
            Object[] inputLogArgs = { url };
            String decodedString = decodeUrlPlus(url);
            URL urlString = null;
            try {
                urlString = new URL(url);
            } catch (MalformedURLException e) {
                // urlString stays null
            } catch (StringIndexOutOfBoundsException e) {
                // urlString stays null
            }
            // sometimes URL could be already encoded
            if (decodedString == null || decodedString.length() == 0 || url.equalsIgnoreCase(decodedString)
                    || urlString == null) {
                // For example, "my file+1" is not a URL. Escaping gives "my\ file\+1", and
                // encoding gives "my%5C+file%5C%2B1"; the replace below then turns this into
                // "my%5C%20file%5C%2B1".
                for (String s : specialChars) {
                    url = url.replace(s, "\\" + s);
                }
                try {
                    url = URLEncoder.encode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Object[] logArgs = { e.getMessage() };
                    // The one-argument encode uses the platform default charset.
                    url = URLEncoder.encode(url);
                }
                // Keeps an escaped space as %20 instead of the '+' form URLEncoder produces.
                url = url.replace("%5C+", "%5C%20");
            }
            Object[] logArgs = { url };
        } else {
            url = null;
        }
        return url;
    }

    /**
     * url must be non-null. Decoding twice undoes double encoding, e.g. "%255C" becomes "%5C" and
     * then "\". If a decode throws, the text decoded so far continues through the replacements.
     */
    public final String unescapeUrl(String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            Object[] logArgs = { url };
        }

        url = url.replace("%5C", "");
        url = url.replace("%20", " ");
        url = url.replace("%26", "&");
        url = url.replace("%28", "(");
        url = url.replace("%29", ")");
        url = url.replace("%27", "'");
        url = url.replace("%3F", "?");

        // Removes the backslash that encodeUrlIfNeeded put before each special character.
        for (String s : specialChars) {
            url = url.replace("\\" + s, s);
        }
        return url;
    }

    public final String encodeQueryValue(String url) {
        url = encodeUrlPlain(url);
        // URLEncoder leaves '*' unencoded, so it is encoded here; url must be non-null or replace
        // fails.
        url = url.replace("*", "%2A");
        url = url.replace(":", "%3A");
        return url;
    }

    private String encodeUrlPlain(String url) {
        if (url != null) {
            // Uses the platform default charset, and a space becomes '+'.
            url = URLEncoder.encode(url);
        }
        Object[] logArgs = { url };
        return url;
    }

    public static String encodeSpaces(String url) {
        if (url != null)
            return url.replace(" ", "%20");
        return null;
    }

    /**
     * Repeatedly divides by 1024 until the value is below 1024. Kilobytes round to whole numbers,
     * while megabytes and larger keep one decimal: 1,572,864 bytes gives 1.5 MB. A value just
     * below a boundary can round up to 1024 of the smaller unit. A value of 1024 TB or more yields
     * -1 with a null unit, and bytes are not rounded.
     */
    public static UnitValuePair toUnitValue(long size) {
        double newSize = size;
        ByteUnit byteUnit;
        if (newSize < 1024d) {
            // bytes unit
            byteUnit = ByteUnit.BYTES;
        } else {
            // kb unit
            newSize /= 1024d;
            if (newSize < 1024d) {
                byteUnit = ByteUnit.KILO_BYTES;
                newSize = Math.round(newSize);
            } else {
                // mb unit
                newSize /= 1024d;
                if (newSize < 1024d) {
                    byteUnit = ByteUnit.MEGA_BYTES;
                    newSize = Math.round(newSize * 10) / (double) 10;
                } else {
                    // gb unit
                    newSize /= 1024d;
                    if (newSize < 1024d) {
                        byteUnit = ByteUnit.GIGA_BYTES;
                        newSize = Math.round(newSize * 10) / (double) 10;
                    } else {
                        // tb unit
                        newSize /= 1024d;
                        if (newSize < 1024d) {
                            byteUnit = ByteUnit.TERA_BYTES;
                            newSize = Math.round(newSize * 10) / (double) 10;
                        } else {
                            newSize = -1;
                            byteUnit = null;
                        }
                    }
                }
            }
        }

        return new UnitValuePair(byteUnit, newSize);
    }

    /**
     * formats a time duration from milliseconds to a format of min:secs
     */
    public static String formatDuration(long durationMillis) {
        // Minutes are not capped at 60: 65,432 ms gives "1:05", and 3,600,000 ms gives "60:00".
        long secs = durationMillis / 1000;

        long secondsOfMinute = secs % 60;
        long minutes = secs / 60;
        String minutesPrefix = ":";
        // add an additional 0 if seconds < 10
        if (secondsOfMinute < 10) {
            minutesPrefix = ":0";
        }
        return minutes + minutesPrefix + secondsOfMinute;
    }

    public static String escapeHtml(String content) {
        // Null gives "". '&' is escaped per character, so existing entities are escaped again:
        // "&lt;" becomes "&amp;lt;".
        if (null == content) {
            return "";
        }
        final StringBuilder result = new StringBuilder();
        // iterator over all chars in the String.
        final StringCharacterIterator iterator = new StringCharacterIterator(content);
        char character = iterator.current();
        while (character != CharacterIterator.DONE) {
            if (character == '<') {
                result.append("&lt;");
            } else if (character == '>') {
                result.append("&gt;");
            } else if (character == '\"') {
                result.append("&quot;");
            } else if (character == '\'') {
                result.append("&#039;");
            } else if (character == '&') {
                result.append("&amp;");
            } else {
                // The char is not a special HTML char.
                // Append it to the ongoing result string.
                result.append(character);
            }
            character = iterator.next();
        }
        return result.toString();
    }

    /**
     * A new formatter is built per call in the default locale and zone, not UTC. A null or invalid
     * pattern yields "".
     */
    public final String formatDateWithPattern(Date date, String pattern) {
        String dateStr = "";
        try {
            if (date == null) {
                dateStr = "";
            } else {
                SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern, Locale.getDefault());
                dateStr = dateFormatter.format(date);
            }
        } catch (NullPointerException N) {
            dateStr = "";
        } catch (Exception e) {
            dateStr = "";
        }
        return dateStr;
    }

    /**
     * For example, "a b/(c)!" encodes to "a+b%2F%28c%29%21" and then becomes "a%20b/(c)!", leaving
     * '/', '!', '\'', '(', ')' and '~' literal.
     */
    public static String encodeRfc3986(String url) {
        try {
            if (url == null) {
                return null;
            }
            return URLEncoder.encode(url, "UTF-8").replaceAll("\\+", "%20").replaceAll("\\%21", "!")
                    .replaceAll("\\%27", "'").replaceAll("\\%28", "(").replaceAll("\\%29", ")")
                    .replaceAll("\\%2F", "/").replaceAll("\\%7E", "~");

        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Strips only trailing '*' characters: "abc**" gives "abc", "***" gives "" and "*a*" gives
     * "*a".
     */
    public static String trimTrailingStars(String filter) {
        if (filter == null) return null;

        StringBuilder filterBuilder = new StringBuilder(filter);
        while (filterBuilder.length() > 0 &&
                filterBuilder.charAt(filterBuilder.length() - 1) == '*') {
            filterBuilder.deleteCharAt(filterBuilder.length() - 1);
        }
        return filterBuilder.toString();
    }
}
