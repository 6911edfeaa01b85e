/*
 * Holds one alternate rendition of a media item as unchangeable values (width, height, MIME type,
 * byte size, URL and name) and can open an authorized stream to that URL. getInputStream reads an
 * access token from the SDK's authentication manager, turns it into an Authorization header
 * through DvConfigurationImpl, connects, and returns a buffered stream that the caller must close.
 */
package com.minonia.cloudsdk.impl.pdstorage.media;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.api.pdstorage.media.IPDAlternateContent;
import com.minonia.cloudsdk.impl.authentication.atp.IAuthenticationManagerEx;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfigurationImpl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Alternate content of a media item
 *
 */
public class PDAlternateContent implements IPDAlternateContent
{
	// Fields
	private final int width;
	private final int height;
	private final String mimeType;
	private final long size;
	private final String url;
	private final String name;

	public PDAlternateContent (int width, int height, String mimeType, long size, String url, String name) 
	{
	    this.width = width;
	    this.height = height;
	    this.mimeType = mimeType;
	    this.size = size;
	    this.url = url;
	    this.name = name;
	}

    /**
     * @see java.lang.Object#toString()
     */
	@Override
	public String toString() {
		
		StringBuilder poSB = new StringBuilder();
		// name is left out of this text.
		poSB.append (String.format ("<ALT.CONTENT> w=%d h=%d mime=%s size=%d url=%s", width, height, mimeType, size, url));
		return poSB.toString();
	}

	/**
	 * @see com.minonia.cloudsdk.api.pdstorage.media.IPDAlternateContent#getWidth()
	 */
    @Override
	public int getWidth() {
    	return width;
	}
	/**
	 * @see com.minonia.cloudsdk.api.pdstorage.media.IPDAlternateContent#getHeight()
	 */
    @Override
	public int getHeight() {
    	return height;
	}
	/**
	 * @see com.minonia.cloudsdk.api.pdstorage.media.IPDAlternateContent#getMimeType()
	 */
    @Override
    public String getMimeType() {
        return mimeType;
    }
	/**
	 * @see com.minonia.cloudsdk.api.pdstorage.media.IPDAlternateContent#getSize()
	 */
    @Override
    public long getSize() {
    	return size;
    }
	/**
	 * @see com.minonia.cloudsdk.api.pdstorage.media.IPDAlternateContent#getUrl()
	 */
    @Override
    public String getUrl() {
    	return url;
    }
	/**
	 * @see com.minonia.cloudsdk.api.pdstorage.media.IPDAlternateContent#getInputStream()
	 */
    @Override
	public InputStream getInputStream() throws PDStorageManagerException, IOException {
        // A malformed url fails here with MalformedURLException, an IOException, before any token
        // is read.
        URL poUrl = new URL(url);
        //get configuration
        DvConfigurationImpl poDvConfig = new DvConfigurationImpl();
        // Open a connection to the URL
        URLConnection poConnection = poUrl.openConnection();
        // get the cloud sdk instance
        CloudSDK poSDK = CloudSDK.getInstance();
        //get the token
        IAuthenticationManagerEx poAuthMgr = (IAuthenticationManagerEx) poSDK.getAuthenticationManager();
		// The token is looked up under the fixed key "1". A null or empty token stops the call
		// before connect with OTHER_EXCEPTION.
		String psAccessToken = poAuthMgr.getTokenByKey("1");
		if (TextUtils.isEmpty(psAccessToken))
		{
            // no token, the connection cannot be authorized
            throw new PDStorageManagerException(CloudSDKException.ErrorCode.OTHER_EXCEPTION, "Error opening an URL connection.");
		}
		
        //add header property
		poConnection.addRequestProperty("Authorization", poDvConfig.getFormattedAuthorizationHeaderValue(psAccessToken));
        // open connection
        poConnection.connect();
        //return input stream
        return  new BufferedInputStream(poConnection.getInputStream());
	}

}
