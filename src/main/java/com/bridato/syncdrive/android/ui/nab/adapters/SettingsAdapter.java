/*
 * Binds SettingsRow items to list rows and picks each row's extras by its mId: 7 shows a checkbox
 * tied to a per-user push-notification flag, 9 a checkbox for pausing sync while roaming, and 10 a
 * clear button whose enabled state follows the row's secondary title. Subtitles for ids 0 to 3 are
 * built on every bind, from the selected data classes or from the sync settings table read through
 * the content resolver. Child views are cached in a SettingsAdapter$SettingsRowHolder stored as
 * the row's tag. Checkbox changes are written straight back to preferences from the listeners.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.ui.nab.model.DataClass;
import com.bridato.syncdrive.android.ui.nab.model.SettingsRow;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.storage.preferences.PreferencesEndPoint;
import com.minonia.syncdrive.android.nab.NabManager;
import com.minonia.util.Log;

public class SettingsAdapter extends ArrayAdapter<SettingsRow> {
	private static final String TAG = "SettingsAdapter";
	private Context mContext;
	private int layoutResourceId;
	private LayoutInflater inflater;
	private Resources resources;
	private ContentResolver resolver;
	/**
	 * Read only when a row with mId 0 is bound, so it must be non-null by then.
	 */
	private DataClass dataClasses_data[];
	private final View.OnClickListener mOnClearClickListener;
	private Log mLog;
	private final AuthenticationStorage mAuthenticationStorage;	

	final PreferencesEndPoint mPreferenceEndPoint;
	final NabManager mNabManager;
	public String buddyMobNo;

	/**
	 * No refresh is triggered here; the new array shows on the next getView.
	 */
	public void swapDataClass(DataClass[] dataClasses) {
		dataClasses_data = dataClasses;
	}

	public SettingsAdapter(Context context, Log log,int resId, SettingsRow[] objects, DataClass[] dataClass, 
			final AuthenticationStorage authenticationStorage, final PreferencesEndPoint preferenceEndPoint,
			final NabManager nabManager,
			final View.OnClickListener onClearClickListener) {
		super(context, resId, objects);
		mContext = context;
		mLog = log;
		layoutResourceId = resId;
		resources = context.getResources();
		resolver = context.getContentResolver();
		dataClasses_data = dataClass;
		mContext = context;
		mAuthenticationStorage = authenticationStorage;
		mOnClearClickListener = onClearClickListener;
		mPreferenceEndPoint = preferenceEndPoint;
		mNabManager = nabManager;
		// The inflater comes from a themed wrapper, so inflated rows take the R.style.c theme.
		inflater = (LayoutInflater) new ContextThemeWrapper(context, R.style.c).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SettingsAdapter$SettingsRowHolder holder;
		// Only a freshly inflated row gets a new holder; a recycled row brings its holder back
		// through its tag.
		if (convertView == null) {
			convertView = inflater.inflate(layoutResourceId, parent, false);

			holder = new SettingsAdapter$SettingsRowHolder();
			holder.title = (TextView)convertView.findViewById(R.id.oB);
			holder.icon = (ImageView)convertView.findViewById(R.id.gI);
			holder.subtitle = (TextView)convertView.findViewById(R.id.oz);
			holder.checkBox = (CompoundButton) convertView.findViewById(R.id.jw);
			holder.button = (Button) convertView.findViewById(R.id.jA);
			convertView.setTag(holder);
		} else {
			holder = (SettingsAdapter$SettingsRowHolder)convertView.getTag();
		}

		SettingsRow row = getItem(position);
		holder.title.setText(row.mTitle);
		// Both branches set a background, so a recycled row never keeps the previous row's
		// highlight.
		if (row.mSelected) {
			convertView.setBackgroundResource(R.drawable.cN);
		} else {
			convertView.setBackgroundResource(R.drawable.cC);
		}

		// The optional controls are null-checked because the row layout may not contain them.
		if(holder.checkBox != null) {
			if(row.mId == 7) {
				holder.checkBox.setVisibility(View.VISIBLE);
				final String userId = mAuthenticationStorage.loadUserId();
				final SharedPreferences sharedPreferences = 
						mContext.getSharedPreferences("PushNotificationPrefs", Context.MODE_PRIVATE);
				// The key carries the user id, so each account keeps its own flag, and an unset
				// flag reads as true.
				final boolean notificationValue = sharedPreferences.getBoolean("notification" + userId, true);

				// disable listener as data is updated in setChecked() method call
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setChecked(notificationValue);
				// The commit writes synchronously, so the value is saved before the callback
				// returns.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						final SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean("notification" + userId, isChecked);
						editor.commit();					
					}
				});
			} else if(row.mId == 9) {
				holder.checkBox.setVisibility(View.VISIBLE);

				final PreferencesEndPoint preferenceEndPoint = mPreferenceEndPoint;
				// Presence of the key is checked separately so that an unset preference can be
				// shown as checked.
				final boolean pauseSyncBackupUponRoamingKeyExists = preferenceEndPoint.getSharedPreferences().contains("settings_pause_sync_backup_upon_roaming");
				final boolean pauseSyncBackupUponRoamingPreviousVal = preferenceEndPoint.getBoolean2("settings_pause_sync_backup_upon_roaming");

				// disable listener as data is updated in setChecked() method call
				holder.checkBox.setOnCheckedChangeListener(null);
				// Checked unless the key exists and holds false: no key shows checked, a stored
				// false shows unchecked.
				holder.checkBox.setChecked(true);
				if(pauseSyncBackupUponRoamingKeyExists && !pauseSyncBackupUponRoamingPreviousVal) {
					holder.checkBox.setChecked(false);
				}
				holder.checkBox.setOnCheckedChangeListener(new PauseOnRoamingChangeListener(this));
			} else {
				// The listener is cleared before hiding, so a recycled row left over from id 7 or
				// 9 can no longer write that row's preference.
				holder.checkBox.setOnCheckedChangeListener(null);
				holder.checkBox.setVisibility(View.GONE);
			}
		}
		if(holder.button != null) {
			if(row.mId == 10) {
				holder.button.setVisibility(View.VISIBLE);
				holder.button.setOnClickListener(mOnClearClickListener);
				// Enabled only for a non-empty secondary title that does not start with "0 "; a
				// title such as "0 x" disables the button, "3 x" enables it.
				final boolean enable = !TextUtils.isEmpty(row.mSecondaryTitle) && !row.mSecondaryTitle.startsWith("0 ");
				holder.button.setEnabled(enable);
			} else {
				holder.button.setVisibility(View.GONE);
				// Clearing the listener stops a recycled row from still firing the clear action.
				holder.button.setOnClickListener(null);
			}
		}
		if(holder.icon != null){
			// Rows 7, 9 and 10 hide the icon to make room for their control; every other id shows
			// it again on recycled rows.
			if(row.mId == 7 || row.mId == 9 || row.mId == 10) {
				holder.icon.setVisibility(View.GONE);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
			}
		}
		// Staying null for ids outside 0 to 3 and 10 clears any subtitle left on a recycled row.
		String subtitle = null;
		switch (row.mId) {
		case 0:
			subtitle = generateDataClassesSubTitle();
			break;
		case 1:
			subtitle = generateNetworkSubTitle();
			break;
		case 2:
			subtitle = generateIntervalSubTitle();
			break;
		case 3:
			subtitle = generateEmailSubTitle();
			break;
		case 10:
			subtitle = row.mSecondaryTitle;
			break;
		}
		holder.subtitle.setText(subtitle);

		return convertView;
	}

	/**
	 * Joins the titles of the selected data classes with ", "; with classes 0 and 2 selected the
	 * result is "title0, title2", and an empty string when none is selected.
	 */
	private String generateDataClassesSubTitle() {
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < dataClasses_data.length; i++) {
			if (dataClasses_data[i].selected) {
				if(builder.length() > 0 && i < dataClasses_data.length) {
					builder.append(", ");
				}
				builder.append(resources.getString(dataClasses_data[i].title));
			}
		}
		return builder.toString();
	}

	private String generateEmailSubTitle() {
		// A missing setting gives a null subtitle, which the TextView shows as empty.
		return SettingsTable.getStringSetting(resolver, "email.address");
	}

	private String generateNetworkSubTitle() {
		String network;
		Integer wifiOn = SettingsTable.getIntSetting(resolver, "is.wifi.on");
		// A missing setting (null) or any value other than 1 selects the R.string.rM text.
		if (wifiOn != null && wifiOn == 1) {
			network = resources.getString(R.string.rO);
		} else {
			network = resources.getString(R.string.rM);
		}

		return network;
	}

	private String generateIntervalSubTitle() {
		// set subtitle depending on the interval saved
		Integer intervalInSecObj = SettingsTable.getIntSetting(resolver, "sync.interval.seconds");
		// A missing setting maps to -1, which no case matches, so it falls to the default.
		int intervalInSec = (intervalInSecObj == null)?-1:intervalInSecObj;
		String interval;
		// debug message that is built but never logged
		new StringBuilder("interval = ").append(intervalInSec);

		// 3600 and the default share R.string.rI, so any unlisted value shows the same text as
		// 3600; only 86400 and -86400 get their own strings.
		switch (intervalInSec) {
		case 3600:
			interval = resources.getString(R.string.rI);
			break;
		case 86400:
			interval = resources.getString(R.string.rJ);
			break;
		case -86400:
			interval = resources.getString(R.string.rK);
			break;
		default:
			interval = resources.getString(R.string.rI);
			break;
		}
		return interval;
	}

	public void setBuddyMobNo(String buddymobNo) {
		buddyMobNo = buddymobNo;
	}

	/**
	 * Static, so it reaches the preference endpoint and sync manager only through the adapter
	 * passed in.
	 */
	static class PauseOnRoamingChangeListener implements CompoundButton.OnCheckedChangeListener {
	    final SettingsAdapter adapter;

	    PauseOnRoamingChangeListener(SettingsAdapter adapter) {
	        this.adapter = adapter;
	    }

	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        // Checked means pause, so roaming is allowed with the opposite value; a
	        // RuntimeException from the sync manager is dropped, and the stored preference stays
	        // changed.
	        this.adapter.mPreferenceEndPoint.putBoolean("settings_pause_sync_backup_upon_roaming", isChecked);
	        try {
	            this.adapter.mNabManager.getSyncManager().setAllowRoaming(!isChecked, null);
	        } catch (RuntimeException e) {
	        }
	    }
	}
}
