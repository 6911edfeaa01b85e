/*
 * Picasso downloader that adds an HTTP basic Authorization header to every image request. The
 * header value is built once in the constructor from the phoneNumber and nab_token entries in
 * ch_prefs, so changes to them later are not seen by an existing instance.
 */
package com.bridato.syncdrive.android.ui.nab.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bridato.syncdrive.android.ui.R;
import com.squareup.picasso.UrlConnectionDownloader;

import org.bouncycastle.util.encoders.Base64;

import java.io.IOException;
import java.net.HttpURLConnection;

public class WSGHttpImageDownloader extends UrlConnectionDownloader {
    private final String authorizationCode;

    public WSGHttpImageDownloader(Context context) {
        super(context);
        SharedPreferences prefs = context.getSharedPreferences("ch_prefs",
                Context.MODE_PRIVATE);
        String phoneNumber = prefs.getString("phoneNumber", null);
        String nabToken=prefs.getString("nab_token", null);
        authorizationCode = getAuthorizationCode(context,phoneNumber, nabToken);
    }

    /** Each image request carries the credentials as HTTP basic authorization. */
    @Override
    protected HttpURLConnection openConnection(Uri path) throws IOException {
        HttpURLConnection connection = super.openConnection(path);
        connection.setRequestProperty("Authorization", "Basic " + authorizationCode);
        return connection;
    }

    /**
     * Joins name and token with a colon, prefixes ICS_ID| when the use_ics_auth_format flag is
     * set, then Base64-encodes the bytes. Example: user and tok give user:tok, or ICS_ID|user:tok
     * with the flag, before encoding.
     */
    public String getAuthorizationCode(Context context,String agentAuthName, String nabToken) {
        StringBuilder authBuilder = new StringBuilder();
        String WebId;
        authBuilder.append(agentAuthName).append(":").append(nabToken);
        WebId = authBuilder.toString();
        boolean isICSFormat= context.getResources().getBoolean(R.bool.use_ics_auth_format);
        if(isICSFormat){
            WebId = "ICS_ID|" + WebId;
        }
        byte[] encodedBytes = Base64.encode(WebId.getBytes());
        return new String(encodedBytes);
    }
}
