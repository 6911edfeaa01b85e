package com.att.android.digitallocker.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.att.android.digitallocker.R;
import com.att.eds.digitallocker.bsca.model.BscaGroup;

import java.util.List;
import java.util.Set;

/**
 * Allows to create {@link ArrayAdapter} of Groups, where each group can have a thumbnail.
 *
 * The code that assigns the thumbnail is based on
 * {@link BscaGroupAdapterListener} which needs to be implemented when generating the adapter.
 */
public class BscaGroupAdapterFactory {
	/**
	 * To be implemented code that assigns thumbnails to groups on the new created adapter.
	 *
	 * @see BscaGroupAdapterFactory
	 */
	public interface BscaGroupAdapterListener {
		void setGroupThumbnail(BscaGroup group, ImageView thumbnailImageView, int position);
	}
	/**
	 * Create a ArrayAdapter with some BscaGroups.
	 *
	 * @param context Context of the application.
	 * @param groups List of {@link BscaGroup}.
	 * @param checkedGroups Set of {@link BscaGroup} to track when a {@link CheckBox} inside the view
	 * of the {@link ArrayAdapter} is checked/unchecked. The reason is that for performance reasons
	 * {@link ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)} is called only for
	 * visible views, so it could happen that a group is checked but the adapter is not aware of it.
	 * @param bscaGroupAdapterListener {@link BscaGroupAdapterListener} used to handle events
	 * during setup of the adapter, such as the assignment of thumbnails.
	 *
	 * @return {@link ArrayAdapter<BscaGroup>} ready to be set in a ListView.
	 */
	public static ArrayAdapter<BscaGroup> getGroupListAdapter(Context context, List<BscaGroup> groups,
			final Set<BscaGroup> checkedGroups, final BscaGroupAdapterListener bscaGroupAdapterListener) {

		final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.getTag() instanceof BscaGroup) {
					BscaGroup group = (BscaGroup) buttonView.getTag();
					if (buttonView.isChecked()) {
						checkedGroups.add(group);
					} else {
						checkedGroups.remove(group);
					}
				}
			}
		};

		ArrayAdapter<BscaGroup> adapter= new ArrayAdapter<BscaGroup>(context, R.layout.album_list_item, R.id.albumNameTextView, groups) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position,  convertView, parent);
				if (view != null) {
					BscaGroup group = getItem(position);

					// Keep a reference to group in the view.
					view.setTag(group);

					TextView groupNameTextView = (TextView) view.findViewById(R.id.albumNameTextView);

					// Set the name of the group
					groupNameTextView.setText(group.getName());

					// Let the listener assign the thumbnail of the group
					ImageView groupThumbnailImageView = (ImageView) view.findViewById(R.id.albumThumbnailImageView);
					bscaGroupAdapterListener.setGroupThumbnail(group, groupThumbnailImageView, position);

					CheckBox checkBox =(CheckBox) view.findViewById(R.id.albumRow).findViewById(R.id.albumSelectedCheckBox);
					checkBox.setTag(group);
					if (checkedGroups.contains(group)) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}

					checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
				}
				return view;
			}
		};
		return adapter;
	}
}
