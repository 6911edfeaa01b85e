/*
 * Hands out three lazily built, shared Apache HttpClient instances (default, image download and
 * upload), each with its own thread-safe connection manager, timeouts and per-route limit. The
 * user agent and SSL socket factory are read only when a client is built, so they must be set
 * before the first getter call, or be followed by a reset, to take effect. initNewClient rebuilds
 * the default client but keeps its cookies, while the reset methods clear cookies and drop clients
 * so the next getter builds fresh ones.
 */
package com.att.android.digitallocker.utils;

import org.apache.http.client.CookieStore;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientFactory
{

private static DefaultHttpClient defaultClient;
private static DefaultHttpClient imageDownloadClient;
private static DefaultHttpClient uploadClient;
private static String userAgentString;

private static SSLSocketFactory sslSocketFactory;

public static final int MAX_CONNECTIONS_PER_ROUTE = 5;
public static final int CONNECTION_TIMEOUT_MILLIS = 30 * 1000;
public static final int SOCKET_TIMEOUT_MILLIS = 120 * 1000;

/**
 * The image client is rebuilt at once, but the upload client is only cleared and is recreated on
 * the next getHttpClientForUpload call.
 */
public synchronized static DefaultHttpClient initNewClient() {
	CookieStore oldCookieStore = null;
	if (defaultClient != null)
	{
		oldCookieStore = defaultClient.getCookieStore();
		defaultClient = null;
	}
	// Called for its side effect: defaultClient was nulled above, so this always builds a new
	// client, which the setCookieStore below relies on.
	getThreadSafeClient();
	
	// init cookie store to the one used in the previous client
	if (oldCookieStore != null)
	{
		defaultClient.setCookieStore(oldCookieStore);
	}
	
	// Reset the other clients; the image download client is recreated right away
	imageDownloadClient = null;
	uploadClient = null;
	getHttpClientForImageDownload();
	
	return defaultClient;
}

/**
 * Returns the same instance until initNewClient or resetDefaultClient sets the field to null.
 */
public synchronized static DefaultHttpClient getThreadSafeClient() {
	if (defaultClient == null)
	{
		defaultClient = createHttpClient();
	}
	return defaultClient;
}

public synchronized static DefaultHttpClient getHttpClientForImageDownload() {
	if (imageDownloadClient == null)
	{
		imageDownloadClient = createHttpClient();
	}
	return imageDownloadClient;
}

public synchronized static DefaultHttpClient getHttpClientForUpload() {
	if (uploadClient == null)
	{
		uploadClient = createHttpClient();
	}
	return uploadClient;
}

/**
 * Yields a 120 s socket timeout, a 30 s connect timeout and at most 5 connections per route. The
 * first client only supplies the params and default scheme registry; the returned client wraps
 * them in a ThreadSafeClientConnManager so it can be shared across threads.
 */
private static DefaultHttpClient createHttpClient() {
	DefaultHttpClient defaultClient = new DefaultHttpClient();
	HttpParams params = defaultClient.getParams();
	if (userAgentString != null)
	{
		HttpProtocolParams.setUserAgent(params, userAgentString);
	}
	HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MILLIS);
	HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MILLIS);
	params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(MAX_CONNECTIONS_PER_ROUTE));
	ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, getDigitalLockerSchemeRegistry(defaultClient));
	return new DefaultHttpClient(ccm, params);
}

public static void 	resetClients() {
	// Resetting the clients
	resetDefaultClient();
	resetClientFOrImageDownload();
	resetClientForUpload();
}

/**
 * The client is dropped only when it exists and has a non-null cookie store; otherwise the field
 * keeps its current value.
 */
public synchronized static void resetDefaultClient() {
	// Resetting the default client
	if (defaultClient!=null && defaultClient.getCookieStore()!=null)
	{
		defaultClient.getCookieStore().clear();
		defaultClient = null;
	}
}
public synchronized static void resetClientFOrImageDownload() {
	// Resetting the client For Image Download
	if (imageDownloadClient!=null && imageDownloadClient.getCookieStore()!=null)
	{
		imageDownloadClient.getCookieStore().clear();
		imageDownloadClient = null;
	}
}
public synchronized static void resetClientForUpload() {
	// Resetting the client For Upload
	if (uploadClient!=null && uploadClient.getCookieStore()!=null)
	{
		uploadClient.getCookieStore().clear();
		uploadClient = null;
	}
}




/**
 * With no custom SSL factory, the throwaway client's default registry is reused; otherwise plain
 * http is registered on port 80 and https on 443 with the supplied factory.
 */
private static SchemeRegistry getDigitalLockerSchemeRegistry(DefaultHttpClient cli)
{
	SchemeRegistry result;
	if (sslSocketFactory == null)
	{
		result = cli.getConnectionManager().getSchemeRegistry();
	}
	else
	{
		result = new SchemeRegistry();
		result.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		result.register(new Scheme("https", sslSocketFactory, 443));
	}
	return result;
}

public static void setSslSocketFactory(SSLSocketFactory sslSocketFactory)
{
	HttpClientFactory.sslSocketFactory = sslSocketFactory;
}

public static void setUserAgentString(String userAgentString)
{
	HttpClientFactory.userAgentString = userAgentString;
}

}
