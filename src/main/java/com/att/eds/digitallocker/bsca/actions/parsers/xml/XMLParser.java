/*
 * Walks an XML string with an XmlPull parser and reports document start and end, plus start and
 * end tags mapped to Tag values, to the one XMLParserDelegate given to setDelegate. A start tag's
 * callback carries the element's text from nextText, or null when that call fails, as for an
 * element holding child elements. Names with no Tag value are skipped. Parse and I/O errors are
 * logged, not thrown, while runtime exceptions are logged and rethrown.
 */
package com.att.eds.digitallocker.bsca.actions.parsers.xml;

import java.io.IOException;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {

	private final static Logger logger = Logger.getLogger(XMLParser.class);

	/**
	 * When this is null the document is still walked, but nothing is reported.
	 */
	private XMLParserDelegate	mDelegate;
	
	/**
	 * Returns false only when no parser can be created. Null or empty input, logged parse errors
	 * and a stop on a null tag name all return true.
	 */
	public boolean parse(String xml) {
		logger.debug("parsing response");
		if ((xml == null) || xml.equals("")) {
			return true;
		}
		XmlPullParser parser = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();
		}
		catch (XmlPullParserException e) {
			logger.error("An error occurred in the XML parsing code migrated from Android:", e);
			return false;
		}
		
		try {
			parser.setInput(new StringReader(xml));
	
			int event = parser.getEventType();
			
			// If the input begins at END_DOCUMENT, the loop never runs and onEndDocument is not
			// called.
			boolean endOfDocument	= event == XmlPullParser.END_DOCUMENT;
			boolean boolAlreadyAdvanced = false;
			
			while (!endOfDocument) {
				switch(event) {
					case XmlPullParser.START_DOCUMENT: {
						if (mDelegate != null) {
							mDelegate.onStartDocument();
						}
						break;
		            }
		            case XmlPullParser.END_DOCUMENT: {
		            	if (mDelegate != null) {
		            		mDelegate.onEndDocument();
		            	}
		                endOfDocument = true;
		                break;
		            }
		                
		            case XmlPullParser.START_TAG: {
		            	// A self-closing element such as <a/> gets no onStartTag, but next() then
		            	// reaches its END_TAG, so the delegate sees only onEndTag.
		            	if (parser.isEmptyElementTag()) {
		            		logger.debug("Skipping empty element tag: " + parser.getName());
		            		break;
		            	}
		            	
		            	// This call to getName can return a null reference and
			            // still not return a failure code.
		            	String tagName = parser.getName();
		            	if (null == tagName) {
	            			String errMsg = "Unable to parse downstream response -- invalid XML: " + xml;
	            			logger.error(errMsg);
	            			endOfDocument = true;
	            			break;
		            	}
		            	
		                String elementText = null;
		                try {
		                	// On success nextText leaves the parser on this element's END_TAG,
		                	// which the next() below steps past. So a leaf like <ID>5</ID> gets
		                	// onStartTag(ID, "5") and never onEndTag.
		                	elementText = parser.nextText();
		                } catch (XmlPullParserException ex) {
		                	// nextText has already moved the parser on to the next event,
		                	// so the loop must not advance it again
		                	boolAlreadyAdvanced = true;
		                }
		                
		            	if (mDelegate != null) {
		            		Tag tag = Tag.fromString(tagName);
		            		
		            		if (tag != null) {
		            			mDelegate.onStartTag(tag, elementText);
		            		}
		            		else {
		            			logger.debug("No Tag enum value was found for response tag: " + tagName);
		            		}
		            	}
		            	
		            	break;
		            }
		           
		            case XmlPullParser.END_TAG: {
		            	// Reached only for elements whose nextText failed or that were
		            	// self-closing, because leaf end tags are stepped past.
		            	String tagName = parser.getName();
		            	if (null == tagName) {
	            			String errMsg = "Unable to parse downstream response -- invalid XML: " + xml;
	            			logger.error(errMsg);
	            			endOfDocument = true;
	            			break;
		            	}
		            	
			            	if (mDelegate != null) {
			                if(Tag.fromString(tagName) != null) {
			                	mDelegate.onEndTag(Tag.fromString(tagName));
			                }
		            	}
		            	
		            	break;
		            }
				}
				
				// Skipped after a failed nextText. The event variable then still holds START_TAG,
				// so the next pass goes through that branch at whatever event the parser now sits
				// on.
				if (!endOfDocument && !boolAlreadyAdvanced) {
					event = parser.next();
				}
				
				// Reset on every pass so that the skip applies to a single iteration.
				boolAlreadyAdvanced = false;
			}
		} catch (XmlPullParserException e) {
			logger.error("A parsing error occurred while parsing " + xml, e);
		} catch (IOException e) {
			logger.error("A parsing error occurred while parsing " + xml, e);
		}
		// catching and rethrowing for logging purposes only
		catch (RuntimeException e) {
			logger.error("A parsing error occurred while parsing " + xml, e);
			throw e;
		}
		
		return true;
	}

	public void setDelegate(XMLParserDelegate delegate) {
		mDelegate = delegate;
	}

	public XMLParserDelegate getDelegate() {
		return mDelegate;
	}
	
	/**
	 * Receives callbacks in document order, and the text given to onStartTag is null when nextText
	 * failed.
	 */
	public interface XMLParserDelegate {
		public void onStartDocument();
		public void onEndDocument();

		public void onStartTag(Tag tag, String text);
		public void onEndTag(Tag tag);
	}
	
	
}
