/*
 * Runs a single Action through RestClient on an AsyncTask worker thread, then handles the result
 * on the UI thread. BaseTask's progress dialog is shown in onPreExecute and hidden in
 * onPostExecute. After a network error it shows a toast. Depending on the session error type it
 * opens the re-authentication, outage or sign-in screen. Otherwise it removes entries with
 * repeated ids from album, playlist and folder listings. Every completed run ends by passing the
 * same Action to the listener.
 */
package com.att.android.digitallocker.remote.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.att.android.digitallocker.R;
import com.att.android.digitallocker.activities.AccountAuthenticationActivity;
import com.att.android.digitallocker.activities.OutageActivity;
import com.att.android.digitallocker.activities.SignInActivity;
import com.att.android.digitallocker.application.DigitalLockerApplication;
import com.att.android.digitallocker.bsca.interfaces.rest.RestClient;
import com.att.android.digitallocker.remote.BSCAAdapter;
import com.att.eds.digitallocker.bsca.actions.Action;
import com.att.eds.digitallocker.bsca.actions.files.ListFolderContents;
import com.att.eds.digitallocker.bsca.actions.media.ListAlbumContents;
import com.att.eds.digitallocker.bsca.actions.music.ListPlaylistContents;
import com.att.eds.digitallocker.bsca.actions.security.LoginWithToken;
import com.att.eds.digitallocker.bsca.actions.security.LoginWithUserId;
import com.att.eds.digitallocker.bsca.model.BscaError;
import com.att.eds.digitallocker.bsca.model.File;
import com.att.eds.digitallocker.bsca.model.SessionError;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BSCAActionTask extends BaseTask {
	private static final String TAG = "DigitalLocker.BSCAActionTask";

	private BSCAAdapter.OnActionListener mOnActionListener;
	private String mProgressText;
	private Action mAction;

	private static final boolean DEBUG_TEST_CLIENT = false;

	/**
	 * Non-static inner class that reads the outer task's context, progress text and listener.
	 */
	private class Task extends AsyncTask<Action, Void, Action> {

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute() called");
			super.onPreExecute();
			// The dialog appears only when the constructor was given showProgress true.
			showProgressDialog (mProgressText);
		}


		/**
		 * Runs on the worker thread and returns the same Action, so onPostExecute reads whatever
		 * executeAction recorded on it.
		 */
		protected Action doInBackground(Action... params) {
			Log.i(TAG, "doInBackground() called");
			// Set the action to the only parameter
			Action action = params[0];

			// Only params[0] is used; execute passes exactly one action.
			RestClient rest = new RestClient(action);
			rest.executeAction();
			
			return action;
		}

		protected void onCancelled() {
			Log.i(TAG, "onCancelled() called");
			super.onCancelled();
		}

		protected void onProgressUpdate(Void... values) {
			Log.i(TAG, "onProgressUpdate() called");
			super.onProgressUpdate(values);
		}


		protected void onPostExecute(Action response) {
			Log.i(TAG, "onPostExecute() called");
			super.onPostExecute(response);

			DigitalLockerApplication app = null;
			if (mContext != null) {
				app = (DigitalLockerApplication) mContext.getApplicationContext();
			}

			hideProgressDialog();
			
			// With a null context this is false, so no session-error screen is opened and the
			// listener still receives the response.
			boolean hasSessionError = mContext != null && response.getResponse() != null
					&& response.getResponse().getSessionError() != null;
			SessionError.Type sessionErrorType = null;
			if (hasSessionError) {
				sessionErrorType = response.getResponse().getSessionError().getType();
			}

			// Detect technical network issues (rather than a logical error)
			if ((app != null) && (response.getError() != null)) {
				// The toast is shown only in the main process and only for NETWORK_ERROR; other
				// error codes go straight to the later checks.
				if (app.isMainProcess() && response.getError().getErrorCode() == BscaError.NETWORK_ERROR) {

                    boolean isInAirplaneMode = false;
                    if(mContext != null) {
                         // AIRPLANE_MODE_ON defaults to 0 when unset; a value of 1 selects the
                         // airplane-mode message instead of the generic network one.
                         isInAirplaneMode = Settings.System.getInt(mContext.getContentResolver(),
                                    Settings.System.AIRPLANE_MODE_ON, 0) == 1;
                    }

                    int resId;
                    if (isInAirplaneMode) {
                        resId = R.string.airplane_mode_dialog;
                    } else {
                        resId = R.string.sign_in_page_network_problem;
                    }

                    Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
				}
			}
				
			boolean isInvalidCredentials = sessionErrorType == SessionError.Type.INVALID_CREDENTIALS;

			// Check for an invalid credentials session error code
			// Don't goto Sign in page if the ActionTask Request is from Auto sign-in
			// (Case:Muti-process application)
			if (hasSessionError && isInvalidCredentials
					&& !(response instanceof LoginWithToken)
					&& !(response instanceof LoginWithUserId)
					&& response.getRequest().getPassword() == null) {
				// Re-authentication opens only when a customer is signed in and this is the main
				// process; otherwise no screen opens, but the listener is still called below.
				if((app != null) && (app.getCustomer() != null)) {
					if (app.isMainProcess()) {
						// Redirect to the re-authentication screen if the password is not available
						Intent intent = new Intent (mContext, AccountAuthenticationActivity.class);

						boolean rememberMe = app.getRememberMeOption();

						intent.putExtra("REMEMBER_ME", rememberMe);
						intent.putExtra("IS_INVALID_CREDENTIALS", isInvalidCredentials);
						// SINGLE_TOP reuses the authentication activity if it is already on top
						// instead of stacking a second copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

						// The Action object (and all the data it contains) is stored
						// to the app
						app.addResponseParams(response,mOnActionListener);

						// Launch the authentication activity
						Log.i("CR64","calling reauth intent finally");
						mContext.startActivity(intent);
					}
				}
			} else if (hasSessionError && (app != null) &&
					(sessionErrorType == SessionError.Type.IS_OUTAGE)) {
				// The customer is cleared in every process, but the outage screen opens only in
				// the main process.
				if (app.getCustomer() != null) {
					app.setCustomer(null);
				}
				if (app.isMainProcess()) {
					Intent intent = new Intent(mContext, OutageActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					mContext.startActivity(intent);
				}
			} else if (hasSessionError &&
					(sessionErrorType == SessionError.Type.CLIENT_VERSION_OBSOLETE ||
							sessionErrorType == SessionError.Type.UNKNOWN)
					&& !(response instanceof LoginWithUserId) && app != null) {
				// If we get back a session expiration, forward them to the sign in screen
				if (app.getCustomer() != null) {
					// For an obsolete client version or an unknown session error the customer is
					// dropped, and the main process returns to sign-in with CLEAR_TOP removing the
					// activities above it.
					app.setCustomer(null);
				}
				if (app.isMainProcess()) {
					Toast.makeText(mContext, R.string.session_expired, Toast.LENGTH_LONG).show();
					Intent intent = new Intent(mContext, SignInActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}
			} else {
				// Strip duplicates from the response
				if (mOnActionListener != null) {
					// Duplicate removal runs only when a listener exists and the response is one
					// of the three listing types; any other type leaves files null.
					List<? extends File> files = null;
					if (response instanceof ListAlbumContents) {
						ListAlbumContents albumResponse = (ListAlbumContents) response;
						files = albumResponse.getResponse().getMedia();
					}
					else if (response instanceof ListPlaylistContents) {
						ListPlaylistContents playlistResponse = (ListPlaylistContents) response;
						files = playlistResponse.getResponse().getTracks();
					}
					else if (response instanceof ListFolderContents) {
						ListFolderContents filesResponse = (ListFolderContents) response;
						files = filesResponse.getResponse().getFiles();
					}
					
					if (files != null) {
						// Track the ID of each of the items and spot duplicates
						Set<String> ids = new TreeSet<String>();
						Iterator<? extends File> iterator = files.iterator();
						while (iterator.hasNext()) {
							File track = iterator.next();
							if (ids.contains(track.getId())) {
								// Strip the duplicate
								iterator.remove();
							}
							// Adding an id that is already present leaves the set unchanged.
							ids.add(track.getId());
						}
					}
				}
			}

			// Return the processed response
			if (mOnActionListener != null) {
				// The listener gets the response on every path, including after a redirect has
				// started.
				mOnActionListener.onActionComplete(response);
			}

			// Assumes the response's request is non-null.
			Log.i("CR64","ACTION-Request PERFORMED = "+response.getRequest().toString());
		}
	}


	/**
	 * Constructor
	 *
	 */
	public BSCAActionTask (Context context, BSCAAdapter.OnActionListener onActionListener,
			Action action, String progressText, boolean showProgress) {

		// mContext and mShowProgress belong to BaseTask and drive the progress dialog.
		mContext = context;
		mShowProgress = showProgress;
		mOnActionListener = onActionListener;
		mAction = action;
		mProgressText = progressText;
		}


	public void execute() {
		// Run the synch task
		Task task = new Task();
		// Stored so BaseTask.cancelTask can cancel this run.
		mAsyncTask = task;
		try {
			task.execute (mAction);
		}
		catch (Exception e) {
			// If starting the task throws, the dialog is hidden and the listener is never called.
			task.cancel(true);
			hideProgressDialog();
			e.printStackTrace();
		}
	}
}
