package com.bridato.lcc.platform;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Abstraction layer for platform specific objects.
 */
public interface Platform {

	/**
	 * @return MessageDigest object
	 */
	MessageDigest getMessageDigest(String md5);

	/**
	 * @return FileStreamFactory object
	 */
	FileStreamFactory getFileStreamFactory();

    /**
     * @return HttpManager object
     */
    HttpManager getHttpManager();

	/**
	 * The Android implementation accepts only "xml" and throws IllegalArgumentException for any
	 * other value.
	 */
	XmlPullParserFactory getXmlPullParserFactory(String minorType)
			throws XmlPullParserException;

	Encoder getEncoder();

	Log getLog();

	DateFormatter getDateFormatter();

	FileFactory getFileFactory();

	BufferedOutputStreamFactory getBufferedOutputStreamFactory();

	BufferedInputStreamFactory getBufferedInputStreamFactory();

}
