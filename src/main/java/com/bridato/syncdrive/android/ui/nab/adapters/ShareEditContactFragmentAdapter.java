/*
 * Shows the contacts picked for editing a share, where each list entry is either a
 * ContactsDescriptionItem or a ContactData and is bound with that type's name, picture and
 * favourite marker. Pictures load through a Picasso instance using WSGHttpImageDownloader, from
 * URLs built on a base assembled once from the "wsg.url" setting and the phone number stored in
 * "ch_prefs". The count and items come from the caller's list, not from ArrayAdapter's own
 * storage, which stays empty. A position-keyed SparseBooleanArray records the selection;
 * toggleSelection, selectView and removeSelection change it and refresh the list, and getView
 * highlights the selected rows.
 */
package com.bridato.syncdrive.android.ui.nab.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavio.android.sync.provider.Settings.SettingsTable;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.UrlUtil;
import com.bridato.syncdrive.android.ui.nab.util.WSGHttpImageDownloader;
import com.squareup.picasso.Picasso;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ContactsDescriptionItem;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.contacts.ContactData;

import java.util.List;

public class ShareEditContactFragmentAdapter extends ArrayAdapter<DescriptionItem> {

	private final LayoutInflater mInflater;
	private final String baseContactPictureUrl;
	/**
	 * The caller's list, held as is, so remove() changes the caller's list too.
	 */
	private final List<Object> contactToEdit;
	/**
	 * Holds only true entries because selectView deletes on false, so size() equals the selected
	 * count.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	private final Picasso picasso;
	private final Converter mConverter;

	public ShareEditContactFragmentAdapter(Context context, int textViewResourceId, List<Object> contactToEdit, Converter converter){
		super(context, textViewResourceId);
		this.contactToEdit = contactToEdit;
		this.mConverter = converter;
		this.mInflater = LayoutInflater.from(context);

		final SharedPreferences sharedPreferences = context
				.getSharedPreferences("ch_prefs", Context.MODE_PRIVATE);

		// Read once here and fixed into every picture URL for this adapter's lifetime.
		final String ssoid = sharedPreferences.getString("phoneNumber",
				null);
		picasso = new Picasso.Builder(context).downloader(new WSGHttpImageDownloader(context)).build();

		String serverUrl = SettingsTable.getStringSetting(context
				.getContentResolver(), "wsg.url") + "/";
		String origin = UrlUtil.getOrigin(serverUrl);
		// For wsgId 42 and picture URI "p1", the URL becomes this base followed by
		// "42/picture/p1".
		baseContactPictureUrl = origin
				+ "/wsg/public/nab/v1/" + ssoid + "/ab/contacts/";

		mSelectedItemsIds = new SparseBooleanArray();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;
		TextView friendName;
		if(convertView == null) {
			view = mInflater.inflate(R.layout.ap, parent, false);			
		} else {
			view = convertView;		
		}
		friendName = (TextView) view.findViewById(R.id.iO);
		ImageView friendPicture = (ImageView) view.findViewById(R.id.kq);

		// The two entry types use different favourite views and getters; an entry of any other
		// type leaves the name, picture and marker as the recycled row had them.
		if (contactToEdit.get(position) instanceof ContactsDescriptionItem) {
			ImageView favoriteIcon = (ImageView) view.findViewById(R.id.fi);

			ContactsDescriptionItem contactToEdit = (ContactsDescriptionItem) this.contactToEdit.get(position);
			friendName.setText(contactToEdit.getName());

			// A null or empty URI sets the placeholder directly, so a recycled row does not keep
			// the previous contact's picture.
			if (contactToEdit.getPictureUri() != null && contactToEdit.getPictureUri().length() > 0 ) {
				String profilePictureUrl = baseContactPictureUrl + contactToEdit.getWsgId() + "/picture/" + contactToEdit.getPictureUri();
				picasso.load(profilePictureUrl)
				.placeholder(R.drawable.y)
				.fit().into(friendPicture);
			} else {
				friendPicture.setImageResource(R.drawable.y);
			}

			favoriteIcon
			.setImageResource(R.drawable.ck);
			// A non-zero int counts as favourite; INVISIBLE keeps the icon's space, so names stay
			// aligned.
			if(contactToEdit.getIsFavorite() != 0) {
				favoriteIcon.setVisibility(View.VISIBLE);
			} else {
				favoriteIcon.setVisibility(View.INVISIBLE);
			}
		} else if (contactToEdit.get(position) instanceof ContactData) {
			// Here the favourite marker is a TextView with a different id than the ImageView used
			// above.
			TextView favoriteIcon = (TextView) view.findViewById(R.id.py);

			ContactData contactToEdit = (ContactData) this.contactToEdit.get(position);
			friendName.setText(contactToEdit.getDisplayName());
			if (contactToEdit.getPictureUri() != null && contactToEdit.getPictureUri().length() > 0 ) {
				String profilePictureUrl = baseContactPictureUrl + contactToEdit.getWsgId() + "/picture/" + contactToEdit.getPictureUri();
				picasso.load(profilePictureUrl)
				.placeholder(R.drawable.y)
				.fit().into(friendPicture);
			} else {
				friendPicture.setImageResource(R.drawable.y);
			}
			if(contactToEdit.isFavorite()) {
				favoriteIcon.setVisibility(View.VISIBLE);
			} else {
				favoriteIcon.setVisibility(View.INVISIBLE);
			}
		}

		// Unselected rows are reset to this color, which clears a highlight left on a recycled
		// view.
		final int currentColor = view.getDrawingCacheBackgroundColor();
		if(mSelectedItemsIds.get(position)) {
			view.setBackgroundColor(view.getContext().getResources().getColor(R.color.A));
		} else {	   
			view.setBackgroundColor(currentColor);
		}

		return view;
	}

	@Override
	public int getCount() {
		return contactToEdit.size();
	}

	public void removeSelection() {
		// Swaps in a new array, so an array taken earlier from getSelectedIds no longer follows
		// the selection.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}
	/*
	 * Remove specific item by position
	 */
	public void remove(int position) {
		if (contactToEdit != null) {
			// Selection keys are not shifted, so a selected position above the removed one now
			// points at the next entry.
			contactToEdit.remove(position);
		}
		notifyDataSetChanged();
	}

	public void toggleSelection(int position) {
		// A position absent from the array reads false, so the first toggle selects it.
		selectView(position, !mSelectedItemsIds.get(position));
	} 

	public void selectView(int position, boolean value) {
		if(value) {
			mSelectedItemsIds.put(position, value);
		} else {
			mSelectedItemsIds.delete(position);
		}
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	public SparseBooleanArray getSelectedIds() {
		// Returns the adapter's own array, so later selection changes show through it until
		// removeSelection replaces it.
		return mSelectedItemsIds;
	}

}
