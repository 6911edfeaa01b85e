/*
 * Provides the Android implementations of the platform services. Most getters build their object
 * on the first call and return that same instance afterwards, whereas getMessageDigest creates a
 * new one on every call. The context and configuration passed in are handed on to the log and HTTP
 * manager when they are created, and the HTTP manager also receives this platform.
 */
package com.bridato.lcc.platform.android;

import android.content.Context;

import com.bridato.lcc.platform.BufferedInputStreamFactory;
import com.bridato.lcc.platform.BufferedOutputStreamFactory;
import com.bridato.lcc.platform.Configuration;
import com.bridato.lcc.platform.DateFormatter;
import com.bridato.lcc.platform.FileFactory;
import com.bridato.lcc.platform.FileStreamFactory;
import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Android specific implementation of Platform interface 
 */
public class AndroidPlatform implements Platform {

	private Context context;
	private Configuration configuration;
	private FileStreamFactory fileStreamFactory;
	private HttpManager httpManager;
	private Log log;
	private XmlPullParserFactory xmlParserFactory;
	private com.bridato.lcc.platform.Encoder encoder;
	private DateFormatter dateFormatter;
	private FileFactory fileFactory;
	private BufferedOutputStreamFactory bufferedOutputStreamFactory;
	private BufferedInputStreamFactory bufferedInputStreamFactory;

	/**
	 * Only stores its arguments. Every service is created later, when it is first requested.
	 */
	protected AndroidPlatform(Context context, Configuration configuration) {
		this.context = context;
		this.configuration = configuration;
	}

	@Override
	public final MessageDigest getMessageDigest(String algorithm) {
		// Not cached: each call builds a new digest for the given algorithm name.
		return new AndroidMessageDigest(algorithm);
	}

	@Override
	public final FileStreamFactory getFileStreamFactory() {

		if (fileStreamFactory == null) fileStreamFactory = new AndroidFileStreamFactory();

		return fileStreamFactory;
	}

	@Override
	public final HttpManager getHttpManager() {

		// Passes this platform along, so the manager can reach the other services.
		if (httpManager == null) httpManager = new AndroidHttpManager(context, configuration, this);

		return httpManager;

	}

	@Override
	public final com.bridato.lcc.platform.Encoder getEncoder() {

		if (encoder == null) encoder = new AndroidEncoder();

		return encoder;
	}

	@Override
	public final Log getLog() {

		// AndroidLog reads the "logLevel" property on each isLoggable call, not once here.
		if (log == null) log = new AndroidLog(configuration);

		return log;
	}

	@Override
	public final DateFormatter getDateFormatter() {

		if (dateFormatter == null) dateFormatter = new AndroidDateFormatter();

		return dateFormatter;
	}

	@Override
	public final XmlPullParserFactory getXmlPullParserFactory(String minorType) throws XmlPullParserException {

		// Only "xml" is accepted. Any other value, including null, throws the unchecked
		// IllegalArgumentException rather than XmlPullParserException.
		if ("xml".equals(minorType)) {

			if (xmlParserFactory == null) {

				// If newInstance throws, the field stays null and the next call tries again. The
				// same factory is returned to every caller, so namespace awareness is set only
				// once and any change a caller makes affects later callers.
				xmlParserFactory = XmlPullParserFactory.newInstance();
				xmlParserFactory.setNamespaceAware(true);
			}
			return xmlParserFactory;
		}

		throw new IllegalArgumentException( "Unsupported type: " + minorType);
	}

	@Override
	public final FileFactory getFileFactory() {

		if (fileFactory == null) fileFactory = new AndroidFileFactory();

		return fileFactory;
	}

	@Override
	public final BufferedOutputStreamFactory getBufferedOutputStreamFactory() {

		if (bufferedOutputStreamFactory == null) bufferedOutputStreamFactory = new AndroidBufferedOutputStreamFactory();

		return bufferedOutputStreamFactory;
	}

	@Override
	public final BufferedInputStreamFactory getBufferedInputStreamFactory() {

		// Same lazy pattern: created on the first request and reused afterwards.
		if (bufferedInputStreamFactory == null) bufferedInputStreamFactory = new AndroidBufferedInputStreamFactory();

		return bufferedInputStreamFactory;
	}

}
