/*
 * Runs the media scanner on one file path. Once the scanner reports a content Uri for it, this
 * opens the manual upload screen with that Uri and finishes the calling activity. The constructor
 * starts the connection; the scanner then calls onMediaScannerConnected and later onScanCompleted,
 * which always disconnects.
 */
package com.att.android.digitallocker.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.att.android.digitallocker.activities.ManualUploadActivity;

public class UploadFileUri implements MediaScannerConnection.MediaScannerConnectionClient {

	private final String TAG = "DigitalLocker.UploadFileUri";
	
    String mFilePath;
    Context mContext;
    boolean mIsExternalStart;
    MediaScannerConnection mMsc;
    
    /**
     * The context must be an Activity, because onScanCompleted casts it in order to finish it.
     * isExternalStart must not be null, because it is unboxed into a boolean field.
     */
    public UploadFileUri(Context context, String filePath, Boolean isExternalStart) {
        mFilePath = filePath;
        mContext = context;
        mIsExternalStart = isExternalStart;
        mMsc = new MediaScannerConnection(context, this);
        mMsc.connect();
    }

    public void onMediaScannerConnected() {
        mMsc.scanFile(mFilePath, null);	//Passing null for mimetype - meaning it will make the scanner to scan filename and work out mimeType.
    }

    public void onScanCompleted(String path, Uri uri) {
        try {
            if (uri != null) {
                Log.d(TAG, "Uri: " + uri.toString());
                
                Intent intent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_FINISHED);
				intent.setClass(mContext, ManualUploadActivity.class);
				intent.putExtra("URI", uri);
				intent.putExtra("externalStart", mIsExternalStart);	//Check if caller is us or some external application
				mContext.startActivity(intent);
				
				((Activity) mContext).finish();	//Finish off current context
            }
        } finally {
            // Runs even when no Uri is returned or the launch throws, so the scanner connection is
            // released in every case.
            mMsc.disconnect();
        }
    }
}
