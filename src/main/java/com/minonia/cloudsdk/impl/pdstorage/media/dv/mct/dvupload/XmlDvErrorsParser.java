package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import android.text.TextUtils;
import android.util.Xml;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.BaseParser;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for error responses.
 */
public class XmlDvErrorsParser<C> extends BaseParser<C>
{

    /**
     * Constructor for a given log and converter utility.
     * 
     * @param converter Converter
     * @param log Log
     * @param inputStream input stream to parse
     */
    public XmlDvErrorsParser(final C converter, final Log log, final InputStream inputStream)
    {
        super(converter, log, inputStream);
    }

    /**
     * Parse the xml error response that is input from stream.
     * 
     * @throws XmlPullParserException if parsing the input xml string failed.
     * @return map of error codes to their messages.
     */
    public final Map<String, String> parseErrors() throws IOException, XmlPullParserException
    {
        // Maps each error code to its message. An empty map means no <error> carried a code.
        Map<String, String> errors = new HashMap<String, String>();

        String code = null;
        String message = null;

        try
        {
            XmlPullParser parser = Xml.newPullParser();
            // Set the input.
            parser.setInput(stream, null);

            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next())
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if ("error".equalsIgnoreCase(tag))
                        {
                            // Each <error> starts fresh, so an earlier error's code or message is
                            // not carried over.
                            message = null;
                            code = null;

                            final int attributesCount = parser.getAttributeCount();

                            // Only the first code attribute is used, matched case-insensitively.
                            for (int i = 0; i < attributesCount; ++i)
                            {
                                // Found the error code
                                if (parser.getAttributeName(i).equalsIgnoreCase("code"))
                                {
                                    code = parser.getAttributeValue(i);
                                    break;
                                }
                            }
                        }
                        else if ("message".equalsIgnoreCase(tag))
                        {
                            // Get the message.
                            message = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = parser.getName();
                        if ("error".equalsIgnoreCase(tag))
                        {
                            // Put error if it has one.
                            if (! TextUtils.isEmpty(code))
                            {
                                // Errors without a code are dropped, and an empty message falls
                                // back to the code, so <error code="E1"/> maps E1 to E1. A
                                // repeated code keeps the last message.
                                errors.put(code, TextUtils.isEmpty(message) ? code : message);
                            }
                            message = null;
                            code = null;
                        }
                        break;
                }
            }
        }
        finally
        {
            // Closes the stream even when parsing throws.
            closeStream();
        }

        return errors;
    }

}
