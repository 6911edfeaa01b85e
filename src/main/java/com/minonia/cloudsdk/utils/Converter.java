/*
 * Converts between server text and app values: it parses dates by trying a list of UTC patterns,
 * formats dates with the device's date and time settings, URL-encodes and decodes text, escapes
 * and unescapes query text, escapes HTML, normalizes paths and turns byte counts into a unit and
 * value. The date patterns and query escape characters are built once per instance in the
 * constructor; the static helpers need no instance. Several methods swallow their exceptions and
 * fall back to the input, zero or an empty string instead of failing.
 */
package com.minonia.cloudsdk.utils;

import android.content.Context;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.utils.units.ByteUnit;
import com.minonia.cloudsdk.utils.units.UnitValuePair;
import com.minonia.util.Log;

import java.io.UnsupportedEncodingException;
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

public class Converter {

    private final Context context;
    private final Log log;
    /**
     * parseDate tries these in insertion order and takes the first that parses from the start of
     * the string; e.g. a string with seconds and a Z but no fraction fails the first four and is
     * read by the fifth.
     */
    private final List<SimpleDateFormat> dateFormats = new ArrayList<SimpleDateFormat>();
    private final List<String> escapeChars = new ArrayList<String>();

    public Converter(Context context, Log log) {
        this.context = context;
        this.log = log;
        initDateFormats();
        // Order matters in unescapeQuery: backslash pairs collapse first, so two backslashes and a
        // plus end as a bare plus.
        escapeChars.add("\\");
        escapeChars.add("+");
        escapeChars.add("-");
        escapeChars.add("&&");
        escapeChars.add("||");
        escapeChars.add("!");
        escapeChars.add("(");
        escapeChars.add(")");
        escapeChars.add("{");
        escapeChars.add("}");
        escapeChars.add("[");
        escapeChars.add("]");
        escapeChars.add("^");
        escapeChars.add("\"");
        escapeChars.add("~");
        escapeChars.add("*");
        escapeChars.add("?");
        escapeChars.add(":");
        escapeChars.add(" ");
    }

    private void initDateFormats() {
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS'Z'", Locale.US));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SSS", Locale.US));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.'SS'Z'", Locale.US));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.US));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US));
        dateFormats.add(new SimpleDateFormat("dd/MM/yyyy hh:mm aa", Locale.US));
        // The Z in the patterns is literal text, not a zone, so every parsed string is taken as
        // UTC.
        for (SimpleDateFormat format : dateFormats) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }

    public static Path toPath(String path) {
        return new Path(path);
    }

    /**
     * Only "true" in any letter case gives true; null and everything else give false.
     */
    public static boolean toBoolean(String value) {
        return Boolean.valueOf(value);
    }

    /**
     * Null, non-numeric text or a value outside the long range becomes a ParseException at offset
     * 0.
     */
    public static long toLong(String value) throws ParseException {
        try {
            return Long.valueOf(value);
        } catch (NumberFormatException e) {
            throw new ParseException(e.getMessage(), 0);
        }
    }

    /**
     * Unlike toLong, null, non-numeric or out-of-range text silently gives 0, so 0 does not tell
     * success from failure.
     */
    public static int toInt(String value) {
        int result = 0;
        try {
            result = Integer.valueOf(value);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * Only when every pattern fails is a ParseException thrown, at offset 1.
     */
    public final Date parseDate(String dateString) throws ParseException {
        for (SimpleDateFormat format : dateFormats) {
            try {
                return format.parse(dateString);
            } catch (ParseException e) {
            }
        }
        throw new ParseException("Date parse exception", 1);
    }

    /**
     * Uses the device's short date format; with isEstDate false the date is shown in UTC,
     * otherwise in the default zone. A null date or a NullPointerException while formatting gives
     * an empty string.
     */
    public final String formatDate(Date date, boolean isEstDate) {
        String result;
        if (date == null) {
            result = "";
        } else {
            result = "";
            try {
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
                if (!isEstDate) {
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                result = dateFormat.format(date);
            } catch (NullPointerException e) {
            }
        }
        return result;
    }

    /**
     * Same rules as formatDate, with the device's time format.
     */
    private String formatTime(Date date, boolean isEstDate) {
        String result;
        if (date == null) {
            result = "";
        } else {
            result = "";
            try {
                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
                if (!isEstDate) {
                    timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                result = timeFormat.format(date);
            } catch (NullPointerException e) {
            }
        }
        return result;
    }

    public final String formatDateTime(Date date, boolean isEstDate) {
        String result = "";
        try {
            // A null date gives an empty string, not a lone space.
            result = date == null ? "" : formatDate(date, isEstDate) + " " + formatTime(date, isEstDate);
        } catch (NullPointerException e) {
        }
        return result;
    }

    /**
     * Decodes percent escapes and plus signs as UTF-8; a malformed escape such as a trailing
     * percent sign leaves the text unchanged. Null stays null.
     */
    public final String urlDecode(String text) {
        if (text != null) {
            try {
                text = URLDecoder.decode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            } catch (IllegalArgumentException e) {
            }
        } else {
            text = null;
        }
        return text;
    }

    public final String urlEncode(String text, boolean fix) {
        return encode(text);
    }


    /**
     * Decodes first, then turns a few percent escapes that survive back into characters, drops
     * %5C, and removes the backslash in front of each escape character; e.g. a%5C%3Ab decodes to
     * a\:b and ends as a:b. Null text fails with NullPointerException at the replace calls.
     */
    public final String unescapeQuery(String text) {
        try {
            text = URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
        }

        text = text.replace("%5C", "")
                   .replace("%20", " ")
                   .replace("%26", "&")
                   .replace("%28", "(")
                   .replace("%29", ")");
        for (String c : escapeChars) {
            text = text.replace("\\" + c, c);
        }
        return text;
    }

    public final String escapeQuery(String text) {
        // URLEncoder leaves the asterisk as is, so it is replaced by %2A here; null text fails at
        // the replace calls.
        return encode(text).replace("*", "%2A").replace(":", "%3A");
    }

    private String encode(String text) {
        if (text != null){
            text = URLEncoder.encode(text);
        }
        return text;
    }

    /** Trims the URL and encodes its spaces, so that it parses as a URI. */
    public static String normalizeUrl(String url) {
        return (url != null) ? encodeSpaces(url.trim()) : null;
    }

    public static String encodeSpaces(String text) {
        return (text != null) ? text.replace(" ", "%20") : null;
    }

    /**
     * Source must not be null, since the character iterator cannot be built from null. Example:
     * "<a & 'b'>" becomes "&lt;a &amp; &#039;b&#039;&gt;".
     */
    public static String escapeHtml (String source) {
        StringBuilder result = new StringBuilder();
        StringCharacterIterator iterator = new StringCharacterIterator(source);
        char character =  iterator.current();
        while (character != CharacterIterator.DONE ){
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
                result.append(character);
            }
            character = iterator.next();
        }
        return result.toString();
    }

    /**
     * This is the live list, not a copy, so changes made by a caller affect unescapeQuery.
     */
    public final List<String> getEscapeChars() {
        return escapeChars;
    }

    /**
     * Fixed US English pattern with month name, day and 12-hour time, in the default zone; null or
     * any exception gives an empty string.
     */
    public final String formatLongDate(Date date) {
        String result = "";
        try {
            result = date == null ? "" : new SimpleDateFormat("MMMM d, h:mm aaa", Locale.US).format(date);
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Encodes as UTF-8, then turns +, !, ', (, ), / and ~ back into %20 or the plain character;
     * e.g. a b/c(1) becomes a%20b/c(1).
     */
    public static String encodeUrlComponent(String text) {
        try {
            text = URLEncoder.encode(text, "UTF-8");
            text = text.replaceAll("\\+", "%20");
            text = text.replaceAll("\\%21", "!");
            text = text.replaceAll("\\%27", "\'");
            text = text.replaceAll("\\%28", "(");
            text = text.replaceAll("\\%29", ")");
            text = text.replaceAll("\\%2F", "/");
            text = text.replaceAll("\\%7E", "~");
        } catch (UnsupportedEncodingException e) {
        }
        return text;
    }

    /**
     * A file path in one form: one leading slash and no doubled slashes, so "a//b.mp3" gives
     * "/a/b.mp3". Null stays null.
     */
    public final String normalizePath(String path) {
        // Trimming happens before the slash is added and a trailing slash is kept, so " a/ " gives
        // /a/.
        return (path == null) ? null : ("/" + path.trim()).replaceAll("/{2,}", "/");
    }

    /**
     * Removes asterisks from the end only: a/b** gives a/b and *** gives an empty string, while
     * stars elsewhere stay. A null path fails when the builder is made.
     */
    public static String stripTrailingStars(String path) {
        StringBuilder sb = new StringBuilder(path);
        int length;
        while ((length = sb.length()) > 0 && sb.charAt(length - 1) == '*') {
            sb.deleteCharAt(length - 1);
        }
        return sb.toString();
    }

    /**
     * Steps by 1024 and uses the first unit whose value is below 1024: bytes stay whole, kilobytes
     * round to whole numbers and larger units to one decimal. E.g. 1536 gives 2 KILO_BYTES, as 1.5
     * rounds up, and 1572864 gives 1.5 MEGA_BYTES. From 1024 TB up no branch matches and the pair
     * gets a null unit and -1.
     */
    public static UnitValuePair toUnitValue(long sizeInBytes) {
        ByteUnit shortUnit = null;
        double shortSize = -1;
        if(sizeInBytes < 1024){
            shortUnit = ByteUnit.BYTES; 
            shortSize = sizeInBytes;		
        }
        else {
            double kb = (sizeInBytes / 1024.0);
            if(kb < 1024){
                shortUnit = ByteUnit.KILO_BYTES;
                shortSize = Math.round(kb);
            }
            else{
               double mb = (kb / 1024.0);
               if(mb < 1024){
                   shortUnit = ByteUnit.MEGA_BYTES;
                   shortSize = Math.round(mb * 10) /10.0;
               }
               else{
                   double gb = (mb / 1024.0);
                   if(gb < 1024){
                       shortUnit = ByteUnit.GIGA_BYTES;
                       shortSize = Math.round(gb * 10) /10.0;
                   }
                   else{
                       double tb = (gb / 1024.0);
                       if(tb < 1024){
                           shortUnit = ByteUnit.TERA_BYTES;
                           shortSize = Math.round(tb * 10) /10.0;
                       }                        
                   }
               }
            }
        }
        return new UnitValuePair(shortUnit, shortSize);
    }

}
