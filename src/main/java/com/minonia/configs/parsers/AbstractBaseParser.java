package com.minonia.configs.parsers;

import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shared base for the XML parsers. It holds the log and input stream and offers decoding and
 * number helpers.
 */
public abstract class AbstractBaseParser {

    /** Logger used to log messages while parsing */
    protected final Log    log;

    /** Stream the XML document is read from */
    protected InputStream  stream;

    public AbstractBaseParser(final Log log, final InputStream stream) {
        this.log = log;
        this.stream = stream;
    }

    /**
     * A null stream is skipped, so this can be called when none was given.
     */
    protected final void closeStream() throws IOException {
        if (stream != null) {
            stream.close();
        }
    }

    /**
     * Reads an attribute form current parsing event and decodes it to string.
     * <p>
     * The used charset is UTF-8
     * </p>
     * 
     * <p>
     * Note: If decoding fails the raw attribute value is returned.
     * </p>
     * 
     * @param parser
     *            Parser to read event from
     * @param index
     *            Index of the attribute
     * @return returns a string representation of the attribute
     */
    protected final String getDecodedAttribute(final XmlPullParser parser, final int index) {
        return decode(parser.getAttributeValue(index));
    }

    /**
     * Reads the text of the current element and decodes it.
     * 
     * @param parser
     *            Parser to read the text from
     * @return the decoded text
     * @throws IOException
     *             if reading fails
     * @throws XmlPullParserException
     *             if the current event is not a text-only element
     */
    protected final String nextDecodedText(final XmlPullParser parser) throws IOException, XmlPullParserException {
        return decode(parser.nextText());
    }

    /**
     * Decodes a given string. If decoding fails the raw value will be returned.
     * 
     * @param encodedValue
     *            String to decoded
     * @return returns the decoded string, the raw string if decoding fails or {@code null} for {@code null}
     */
    public final String decode(String encodedValue) {

        if (encodedValue != null) {
            try {
                // URLDecoder also turns '+' into a space, so a value with a literal plus changes
                // even without percent escapes; e.g. "a+b%20c" becomes "a b c".
                encodedValue = URLDecoder.decode(encodedValue, "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support. If this branch runs anyway,
                // the raw value is still returned.
                log.e("Can't decode string: %s", e.getMessage());
            } catch (final IllegalArgumentException e) {
                /* parsed value is not a valid encoded string, use raw */
            }
        }

        return encodedValue;
    }

    /**
     * Parses a string to a {@code long}.
     * <p>
     * Using this helper method instead of {@link Long#parseLong(String)} will throw a
     * {@link ParseException} with proper message to handle {@link NumberFormatException}.
     * </p>
     * 
     * @param longString
     *            String to parse
     * @return returns the parsed value
     * @throws ParseException
     *             will be thrown if {@code longString} cannot parsed to long value.
     */
    public static long parseLong(final String longString) throws ParseException {

        try {
            return Long.valueOf(longString);
        } catch (final NumberFormatException e) {
            // The offset is 0 because the failing position is not known. A null input also ends up
            // here.
            throw new ParseException(e.getMessage(), 0);
        }
    }

    /**
     * This never throws: null, empty, out-of-range or non-numeric input yields 0, which cannot be
     * told apart from a real "0".
     */
    public static int parseInt(final String intString) {
    	
    	int retVal = 0;
    	try {
			// Values beyond int range, e.g. "3000000000", throw here and give 0.
			retVal = Integer.valueOf(intString);
		} catch (final NumberFormatException e) {
			retVal = 0;
		}
    	
    	return retVal;
    }
}
