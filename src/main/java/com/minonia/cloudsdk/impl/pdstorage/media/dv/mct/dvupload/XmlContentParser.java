package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload;

import android.util.Xml;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentChallenge;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentsResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.xml.BaseParser;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlContentParser<C> extends BaseParser<C>
{

	public XmlContentParser(C converter, Log log, InputStream stream)
	{
		super(converter, log, stream);
	    
	}

	/**
	 * Parse the xml response of a content request that is input from stream. 
	 * @return the ContentResponse parsed from the input stream.
	 * @throws XmlPullParserException
	 *             if parsing the input xml stream failed.
	 */
	public final ContentResponse parseContentResponse() throws IOException, XmlPullParserException
	{
		// Tags are matched case-insensitively, and a repeated tag overwrites the earlier value, so
		// the last one wins.
		ContentResponse item = null;		
		XmlPullParser parser = Xml.newPullParser();
		try {
		// Set the input.
		parser.setInput(stream, null);

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_DOCUMENT:
				// The pull parser reports START_DOCUMENT first, so the item exists before any
				// start tag is handled.
				item = new ContentResponse();
				break;
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if (tag.equalsIgnoreCase("contentToken"))
				{	// Start tag <contentToken>			
					String contentToken = parser.nextText();
					item.setName(contentToken);
					break;
				}
				else if (tag.equalsIgnoreCase("checksum"))
				{	// Start tag <checksum>			
					String checksum = parser.nextText();
					// The checksum is stored through setType.
					item.setType(checksum);
					break;
				}
				else if (tag.equalsIgnoreCase("size"))
				{	// Start tag <size>			
					String size = parser.nextText();
					// Long.valueOf throws NumberFormatException on an empty or non-numeric size,
					// and the exception leaves this method.
					item.setLength(Long.valueOf(size));
				}				    					
				break;
			}
			eventType = parser.next();
		}
		} finally {
		closeStream();
		}
		
		return item;
	}

	/**
	 * Parse the xml response of several content or challenged content requests that is input from stream.
	 * @return the ContentsResponse parsed from the input stream.
	 * @throws XmlPullParserException
	 *             if parsing the input xml string failed.
	 * @throws IOException 
	 */
	public final ContentsResponse parseContentsResponse() throws IOException, XmlPullParserException
	{
		XmlPullParser parser = Xml.newPullParser();
		try {
		// Set the input.
		parser.setInput(stream, null);		

		int eventType = parser.getEventType();
		ContentsResponse items = null;
		ContentResponse contentItem = null;
		ContentChallenge challengeItem = null;
		// Both lists are always set on the result, and they are empty when the response has none.
		ArrayList<ContentResponse> contentItems = new ArrayList<ContentResponse>();
		ArrayList<ContentChallenge> challengeItems = new ArrayList<ContentChallenge>();

		while (eventType != XmlPullParser.END_DOCUMENT)
		{
			switch (eventType)
			{
			case XmlPullParser.START_DOCUMENT:
				items = new ContentsResponse();
				break;
			case XmlPullParser.START_TAG:
				String tag = parser.getName();
				if (tag.equalsIgnoreCase("content"))
				{	// Start tag <content>
					// Each <content> starts a new item. The token, checksum and size tags fill the
					// most recent item, which is added on </content>.
					contentItem = new ContentResponse();			
		    	}			    	
				else if (tag.equalsIgnoreCase("contentToken"))
				{	// Start tag <contentToken>			
					String contentToken = parser.nextText();
					contentItem.setName(contentToken);
		    	}			    	
				else if (tag.equalsIgnoreCase("checksum"))
				{	// Start tag <checksum>			
					String checksum = parser.nextText();
					contentItem.setType(checksum);
		    	}			    	
				else if (tag.equalsIgnoreCase("size"))
				{	// Start tag <size>			
					String size = parser.nextText();
					contentItem.setLength(Long.valueOf(size));
		    	}			    	
				else if (tag.equalsIgnoreCase("contentChallenge"))
				{	// Start tag <content challenge>			
					challengeItem = new ContentChallenge();
					// Challenge data comes from attributes, not child tags. A missing length or
					// offset makes Long.valueOf throw NumberFormatException.
					challengeItem.setKey(parser.getAttributeValue(null, "token"));
					challengeItem.setValue(parser.getAttributeValue(null, "checksum"));
					challengeItem.setSize(Long.valueOf(parser.getAttributeValue(null, "length")));
					challengeItem.setOffset(Long.valueOf(parser.getAttributeValue(null, "offset")));
		    	}			    	

				break;
			case XmlPullParser.END_TAG:
				String end = parser.getName();
				if (end.equalsIgnoreCase("content"))
				{	// End tag </content>
					if (contentItem != null)
					{
						contentItems.add(contentItem); 
					}
				}
				else if (end.equalsIgnoreCase("contentChallenge"))
				{	// End tag </contentChallenge>
					// Skips an end tag seen before any matching start tag.
					if (challengeItem != null)
					{
						challengeItems.add(challengeItem); 
					}
				}
				break;
			}

			eventType = parser.next();			
		}

		items.setContents(contentItems);
		items.setChallenges(challengeItems);
		return items;
		} finally {
		closeStream();
		}
	}
}
