package com.att.android.digitallocker.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.async.ImageRetrievalManager;
import com.att.android.digitallocker.bsca.cursor.MusicCursor;
import com.att.android.digitallocker.model.Customer;
import com.att.android.digitallocker.utils.CustomMediaController;
import com.att.android.digitallocker.utils.ProgressiveDownloadProxy;
import com.att.eds.digitallocker.bsca.model.Metadata;
import com.att.eds.digitallocker.bsca.model.Track;

public class MusicPreviewActivity extends BasePreviewActivity {

	private String mItemId;
	private String mPreviewUrl;
	protected int mCurrentItemCount;
	private String mLibraryId;
	private TextView musicTitle;
	private TextView musicArtist;
	private String mPlayUrl;

	/** Logging tag. */
	private static final String TAG = "DigitalLocker.MusicPreviewActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters. The intent values and cursor must be set before the preview image loads.
		// The title views are found in initVideoView before setMusicHeader. The proxy and video
		// view must exist before playback.
		super.onCreate(savedInstanceState, R.layout.music_preview);
		
		getValueFromIntent();
		initVideoView();
		setMusicHeader();
		playMusicFile();
	}
	
	private void getValueFromIntent() {
		mApplication = (DigitalLockerApplication) getApplication();
		Intent intent = getIntent();
		mPlayUrl = intent.getStringExtra("url");
		mItemId = intent.getExtras().getString("ID");
		mPreviewUrl = intent.getExtras().getString("LARGE_PREVIEW_URL");
		mCurrentItemCount = intent.getIntExtra("currentItemPosition", 0);
		mLibraryId = intent.getStringExtra("playlistId");
		mPlaySingleMusicItem = intent.getBooleanExtra("playSingle", false);

		if (mLibraryId != null) {
			// A library id selects the cursor stored under that group id. Without one, the
			// all-tracks cursor is used.
			mCursor = mApplication.getCustomer().getTrackCursor(mLibraryId);
		} else {
			mCursor = mApplication.getCustomer().getAllTracksCursor();
		}

		// moveToFirst returns false on an empty cursor, which skips positioning. Otherwise the
		// cursor jumps to currentItemPosition, which defaults to 0.
		if (!mPlaySingleMusicItem && mCursor.moveToFirst()) {
			mCursor.moveToPosition(mCurrentItemCount);
		}
	}

	private void setMusicHeader() {
		Customer customer = ((DigitalLockerApplication) getApplication()).getCustomer();
		// The track must already be in the customer model. MusicMultiListActivity adds every
		// listed track before opening a viewer.
		Track track = customer.getTrack(mItemId);
		String title = track.getMetadata().get(Metadata.Key.TITLE);
		String artist = track.getMetadata().get(Metadata.Key.ARTIST);
		// A null title or artist leaves the current text unchanged.
		if (title != null) {
			musicTitle.setText(title);
		}
		if (artist != null) {
			musicArtist.setText(artist);
		}
	}
	
	private void initVideoView() {

		musicTitle = (TextView) findViewById(R.id.musicTitle);
		musicArtist = (TextView) findViewById(R.id.musicArtist);
		mVideoView = (VideoView) findViewById(R.id.video);
		mImageView = (ImageView) findViewById(R.id.albumArtImageView); 
		mProxy = new ProgressiveDownloadProxy();
		mProxy.init();
		// The proxy is started here because playMusicFile builds local URLs on its port on older
		// API levels.
		mProxy.startProxy();
		
		setMusicPreview();

		// Add the media controller used by the MediaPlayer.
		final CustomMediaController controller = new CustomMediaController(this);
		controller.setMediaPlayer(mVideoView);

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				
				Log.i(TAG, "media ready for playback");
				// Closes the progress dialog that playMusicFile shows while the media prepares.
				dismissTranscodingProgressDialog();
				controller.startProgressBar();
			}
		});
		

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.i(TAG, "media playback completed");
				dismissTranscodingProgressDialog();
				if(!isDownloadedFile){
					// For a streamed track, the cursor advances unless single play is on or the
					// cursor is on its last row. After a locally downloaded track, the flag is
					// cleared before moving on.
					if (!mPlaySingleMusicItem && !mCursor.isLast()) {
						mCursor.moveToNext();
						moveToNextMusicFile();
					}
				}else{
					if(!isLastItem){
						isDownloadedFile = false;
						moveToNextMusicFile();
					}
				}
				
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				dismissTranscodingProgressDialog();
				if(!isLastItem){
					if(isDownloadedFile){
						Log.e(TAG, "After File downloaded :" + "media error - what=" + what + ", extra=" + extra);
						isDownloadedFile = false;
						moveToNextMusicFile();
					}else if(!mDownloading) {
						Log.e(TAG, "Before File downloaded :" + "media error - what=" + what + ", extra=" + extra);
						// The flag is set before the download starts, so a further error does not
						// start a second download.
						mDownloading = true;
						downloadAndPlay(mPlayUrl);
						// NOTE: we are now playing locally, don't move to the
						// next one just yet
					}
				}
				// Returning true tells VideoView the error is handled, so it shows no error dialog
				// and does not call the completion listener.
				return true;
			}
		});
	}

	protected void dismissTranscodingProgressDialog() {
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
			// The field is cleared so later calls from the prepared, completion and error
			// listeners do nothing.
			mProgressDialog = null;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		DigitalLockerApplication application = (DigitalLockerApplication) getApplication();

		switch (id) {
		case R.string.preview_streaming_unavailable:
			dialog = application.createInformationDialog(this, id);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}
	
	@Override
	public void onBackPressed() {

		Intent data = new Intent();
		if (!mPlaySingleMusicItem) {
			// The position is returned under the same "currentItemPosition" key that is read on
			// entry.
			data.putExtra("currentItemPosition", mCursor.getPosition());
		}
		setResult(RESULT_OK, data);

		super.onBackPressed();
	}

	private void moveToNextMusicFile() {
		// Skip DRM protected tracks.
		while(MusicCursor.isDrmProtected((Track) mCursor.getCurrentObject())){
			if(mCursor.isLast()){
				return;
			}
			if(!mCursor.moveToNext()){
				break;
			}
		}

		mPlayUrl = mCursor.getString(mCursor.getColumnIndex("TRACK_PREVIEW_URL"));
		mPreviewUrl = mCursor.getString(mCursor.getColumnIndex("LARGE_PREVIEW_URL"));
		mItemId = mCursor.getString(mCursor.getColumnIndex("ID"));
		setMusicPreview();
		setMusicHeader();
		playMusicFile();
	}
	
	private void setMusicPreview() {

		Bitmap fullImage = ((DigitalLockerApplication) getApplication()).getImageRetriever().getMemoryCachedImage(
				mItemId, ImageRetrievalManager.ImageType.FULLSIZE);

		// Only load the icon at full size if it is in the cache.
		if (fullImage != null) {
			BitmapDrawable imageDrawable = new BitmapDrawable(fullImage);
			mImageView.setImageBitmap(fullImage);
		} else {
			
			// Use the default icon for the File Type
			mImageView.setImageResource(R.drawable.music_generic);
			// Both an id and a preview URL are needed to fetch the full-size image. Otherwise the
			// generic icon stays.
			if (mItemId != null && mPreviewUrl != null) {
				// Attempt to retrieve the larger sized image. Return immediately
				// so that the view is not blocked. The listener sets the large
				// bitmap once it is retrieved.
				((DigitalLockerApplication) getApplication()).getImageRetriever().retrieveImage(mItemId,
						mPreviewUrl, ImageRetrievalManager.ImageType.FULLSIZE,
						new ImageRetrievalManager.DownloadListener() {

							@Override
							public void onDownloadComplete(String requestedUrl, Bitmap image) {
								if (image != null) {
									BitmapDrawable imageDrawable = new BitmapDrawable(image);
									mImageView.setImageBitmap(image);
								}
							}

							@Override
							public void onDownloadStart(String requestedUrl) {
								
							}
						});
			}
		}
	}
	
	private void playMusicFile() {
		// For API level less than 12 the music is played through the local proxy.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			String proxyUrl = String.format("http://127.0.0.1:%d/%s", mProxy.getProxyPort(), mPlayUrl);
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage(getResources().getString(R.string.transcoding_title_music));
			mProgressDialog.show();
			mVideoView.setVideoURI(Uri.parse(proxyUrl));
			mVideoView.start();
		} else {
			
				// On API 12 and above, the play URL is streamed directly, with the same progress
				// dialog.
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setIndeterminate(true);

				mProgressDialog.setMessage(getResources()
						.getString(
								R.string.transcoding_title_music));
				mProgressDialog.show();

				mVideoView.setVideoURI(Uri.parse(mPlayUrl));
				mVideoView.start();
		}

	}
	
}
