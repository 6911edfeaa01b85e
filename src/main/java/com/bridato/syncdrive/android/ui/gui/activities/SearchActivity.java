/*
 * Turns an incoming search request into a launch of the matching browse screen, and shows no UI of
 * its own. onCreate reads "search_query_type" from the "app_data" bundle and answers queries
 * shorter than three characters with a warning screen. Otherwise it builds an ACTION_SEARCH intent
 * whose target class and rewritten "app_data" depend on that type. The finished intent goes to the
 * class named by "return_search_query_to_activity" when one is given, and is otherwise started for
 * result after the soft keyboard is hidden.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.dialogs.factory.WarningActivity;

public class SearchActivity extends AbstractActivity implements Constants {

	/**
	 * Sets the target component only for mode 1 or 2, and both cases do the same thing. Any other
	 * mode leaves the intent without a class, while the RECENT, ALL and timeline branches below
	 * set it directly.
	 */
	private void setIntentClass(Class< ? > classToExecute, int mode, Intent intent) {
		switch (mode) {
		case 1:
			intent.setClass(this, classToExecute);
			break;
		case 2:
			intent.setClass(this, classToExecute);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only marks the activity to close once onCreate returns, so the routing below
		// still runs and this activity does not stay in the back stack.
		finish();
		if (getIntent().getBundleExtra("app_data") != null) {
			Intent sourceIntent = getIntent();
			String adapterType = sourceIntent.getBundleExtra("app_data").
					getString("search_query_type");
			Intent searchIntent = null;

			if (adapterType != null) {
				// getInt returns 0 when "MODE" is absent, and setIntentClass ignores 0.
				int mode = sourceIntent.getBundleExtra("app_data").getInt("MODE");
				searchIntent = new Intent();
				Bundle appData = sourceIntent.getBundleExtra("app_data");
				String query = sourceIntent.getStringExtra("query");
				// The limit of 3 is also passed into the warning text. For example, "ab" (length
				// 2) opens WarningActivity and leaves searchIntent null, so neither launch path
				// below starts anything.
				if (query.length() < 3) {
	                int title = R.string.search_query_too_short_title;
	                Bundle bundle = new Bundle();
	                bundle.putInt("TITLE", title);
	                bundle.putString("HEAD_FULL", getString(R.string.search_query_too_short_message, 3));
	                Intent intent = new Intent(this, WarningActivity.class);
	                intent.putExtras(bundle);
	                startActivity(intent);
	                searchIntent = null;
	            } else {
		            // The lower-cased text feeds the intent's "query" extra and the collection
		            // names of the ALBUMS, ARTISTS and GENRES branches. "name" and the song
		            // branch's "collection_name" read the original extra again, so they keep the
		            // user's casing.
		            query = query.toLowerCase();
		            // Every song-list type, filtered or not, is collapsed to plain "SONG", with
		            // the typed text as the collection name.
		            if (adapterType.equals("SONG") || adapterType.equals("SONG_WITH_SPECIFIC_ALBUM") ||
		                    adapterType.equals("SONG_WITH_SPECIFIC_ARTIST") ||
		                    adapterType.equals("SONG_WITH_SPECIFIC_GENRE") ||
		                    adapterType.equals("SONG_WITH_SPECIFIC_PLAYLIST")) {
		                setIntentClass(SongsActivity.class, mode, searchIntent);
						appData.putString("adapter_type", "SONG");
		                appData.putString("collection_name", sourceIntent.getStringExtra("query"));
		            }
		            else if (adapterType.equals("PICTURE")) {
		                setIntentClass(GridActivity.class, mode, searchIntent);
		                appData.putString("adapter_type", "PICTURE");
		                searchIntent.putExtra("is_action_bar_without_spinner", true);
		            }
		            else if (adapterType.equals("GALLERY")) {
		                setIntentClass(GridActivity.class, mode, searchIntent);
		                searchIntent.putExtra("is_action_bar_without_spinner", true);
		            }
		            else if (adapterType.equals("MOVIE")) {
		                setIntentClass(GridActivity.class, mode, searchIntent);
		                appData.putString("adapter_type", "MOVIE");
		                searchIntent.putExtra("is_action_bar_without_spinner", true);
		            }
		            else if (adapterType.equals("DOCUMENT")) {
		                setIntentClass(ListActivity.class, mode, searchIntent);
		                appData.putString("adapter_type", "DOCUMENT");
		            }
		            else if (adapterType.equals("RECENT")) {
		                searchIntent.setClass(this, ListActivity.class);
		                appData.putString("adapter_type", "RECENT");
		            }
		            else if (adapterType.equals("ALL")) {
		                searchIntent.setClass(this, ListActivity.class);
		                appData.putString("adapter_type", "ALL");
		            }
		            else if (adapterType.equals("ALBUMS")) {
		                setIntentClass(SongsActivity.class, mode, searchIntent);
						appData.putString("adapter_type", "SONG_WITH_SPECIFIC_ALBUM");
						appData.putString("collection_name", query);
		            }
		            else if (adapterType.equals("ARTISTS")) {
		                setIntentClass(SongsActivity.class, mode, searchIntent);
		                appData.putString("adapter_type", "SONG_WITH_SPECIFIC_ARTIST");
		                appData.putString("collection_name", query);
		            }
		            else if (adapterType.equals("GENRES")) {
		                // For example, GENRES with "Rock" stores "rock" as both "collection_name"
		                // and "genre_name" under SONG_WITH_SPECIFIC_GENRE, while "name" below
		                // keeps "Rock".
		                setIntentClass(SongsActivity.class, mode, searchIntent);
		                appData.putString("adapter_type", "SONG_WITH_SPECIFIC_GENRE");
		                appData.putString("collection_name", query);
		                appData.putString("genre_name", query);
		            }
					else if (adapterType.equals("PICTURE_ALBUMS")) {
		                setIntentClass(GridActivity.class, mode, searchIntent);
						appData.putString("adapter_type", "PICTURE");
		                searchIntent.putExtra("is_action_bar_without_spinner", true);
					}
					else if (adapterType.equals("PICTURES_WITH_SPECIFIC_ALBUM")) {
		                setIntentClass(GridActivity.class, mode, searchIntent);
						appData.putString("name", getString(R.string.search_results_title));
						appData.putString("adapter_type", "PICTURE");
		                searchIntent.putExtra("is_action_bar_without_spinner", true);
					}
		            else if (adapterType.equals("GALLERY_ALBUMS")) {
		                setIntentClass(GridActivity.class, mode, searchIntent);
		                appData.putString("adapter_type", "GALLERY");
		                searchIntent.putExtra("is_action_bar_without_spinner", true);
		            }
		            else if (adapterType.equals("GALLERY_WITH_SPECIFIC_ALBUM")) {
		                setIntentClass(GridActivity.class, mode, searchIntent);
		                appData.putString("name", getString(R.string.search_results_title));
		                appData.putString("adapter_type", "GALLERY");
		                searchIntent.putExtra("is_action_bar_without_spinner", true);
		            }
		            else if (adapterType.equals("COLLECTIONS") || adapterType.equals("MOVIES_WITH_SPECIFIC_COLLECTION")) {
		                setIntentClass(GridActivity.class, mode, searchIntent);
		                appData.putString("adapter_type", "MOVIE");
		                searchIntent.putExtra("is_action_bar_without_spinner", true);
		            }
		            else if (adapterType.equals("PLAYLISTS")) {
		                setIntentClass(SongsActivity.class, mode, searchIntent);
		                appData.putString("adapter_type", "SONG");
		                // Clears any collection name the incoming bundle carries.
		                appData.putString("collection_name", null);
		            }
					else if (adapterType.equals("PICTURES_WITH_SPECIFIC_TIMELINE") ||
		                    adapterType.equals("GALLERY_WITH_SPECIFIC_TIMELINE") ||
							adapterType.equals("MOVIES_WITH_SPECIFIC_TIMELINE")) {
		                // The timeline types keep the incoming "adapter_type" unchanged and set
		                // the class regardless of mode.
		                searchIntent.setClass(this, GridActivity.class);
		            }

		            // The two album-specific types already got the localized results title as
		            // "name". Every other type uses the raw query as the name.
		            if (!adapterType.equals("PICTURES_WITH_SPECIFIC_ALBUM") &&
		                    !adapterType.equals("GALLERY_WITH_SPECIFIC_ALBUM")) {
		                appData.putString("name", sourceIntent.getStringExtra("query"));
		            }
		            searchIntent.setAction(Intent.ACTION_SEARCH);
					searchIntent.putExtra("app_data", appData);
		            searchIntent.putExtra("query", query);
					// A missing "first_search" reads as false, so only a first search opens a
					// fresh instance. Later searches use FLAG_ACTIVITY_SINGLE_TOP, so an instance
					// already on top receives them through onNewIntent instead of a copy being
					// stacked.
					if (!sourceIntent.getBundleExtra("app_data").getBoolean("first_search")) {
		                searchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}
					// Lifts the sharing-picker flag from the bundle to a top-level extra,
					// defaulting to false.
					searchIntent.putExtra("is_picker_for_sharing", 
							appData.getBoolean("is_picker_for_sharing", false));
					searchIntent.putExtra("refresh", true);
				}
			}
			// When a return target is named, the search is delivered there instead of being
			// started for result, and the keyboard is not hidden.
			if (getIntent().getBundleExtra("app_data").getString("return_search_query_to_activity") != null) {
				if (searchIntent != null) {
					try {
						// Copies the extras and action onto an explicit intent for the named
						// class. Any exception from Class.forName or startActivity is caught and
						// ignored, and then nothing opens.
						Intent intent = new Intent(this,
								(Class< ? >) Class
										.forName(getIntent()
												.getBundleExtra("app_data")
												.getString(
														"return_search_query_to_activity")));
						intent.putExtras(searchIntent);
						intent.setAction(searchIntent.getAction());
						startActivity(intent);
					} catch (Exception e) {}
				}
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View view = getCurrentFocus();
				// A throwaway View stands in when nothing has focus, so hideSoftInputFromWindow
				// still gets a view to take a window token from.
				if (view == null) {
					view = new View(this);
				}
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				if (searchIntent != null) {
					startActivityForResult(searchIntent, 2);
				}
			}
		}
	}

}
