/*
 * Shows a list of IconItem rows, each with an optional icon, a title and a detail line. getView
 * inflates a row layout only when no recycled view is given and caches its child views in a
 * ViewHolder stored as the view's tag. It then fills those views from the item at that position.
 * Every setter goes through a null-checking helper, so a layout that lacks one of the views still
 * binds the rest.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.IconItem;
import com.minonia.util.Log;

import java.util.List;

public class FileDetailsListAdapter extends AbstractBaseAdapter {

	private final LayoutInflater layoutInflater;

	private final List<IconItem> iconItems;

	/**
	 * The list is kept by reference, not copied, and getCount reads its size on each call, so
	 * changes to the list show once the list view is told the data changed.
	 */
	public FileDetailsListAdapter(Context context, Log log, ApiConfigManager apiConfigManager, List<IconItem> iconItems) {
		super(context, log, apiConfigManager);
		this.layoutInflater = LayoutInflater.from(context);
		this.iconItems = iconItems;
	}

	@Override
	public int getCount() {
		return iconItems.size();
	}

	@Override
	public Object getItem(int position) {
		return iconItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		long id = iconItems.get(position).getId();
		// An item id of zero is treated as unset and replaced by the position. For example, an
		// item with id 0 at position 3 reports 3, while an item with id 42 reports 42.
		return id == 0 ? position : id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view = convertView;

		if (view == null) {
			view = layoutInflater.inflate(R.layout.be, null);

			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) view.findViewById(R.id.gx);

			viewHolder.setSecondaryText((TextView) view.findViewById(R.id.oh));
			viewHolder.setDetailText((TextView) view.findViewById(R.id.ec));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		IconItem iconItem = iconItems.get(position);
		if (iconItem != null) {
			// A drawable takes precedence over a resource id, and -1 as the resource id means
			// none. With neither, the icon is set to GONE so it takes no space in the row.
			if (iconItem.getIcon() != null) {
				Drawable drawable = iconItem.getIcon();
				if (viewHolder != null && viewHolder.iconView != null) {
					viewHolder.iconView.setImageDrawable(drawable);
				}
				setIconVisibility(viewHolder, View.VISIBLE);
			} else if (iconItem.getIconId() != -1) {
				int resId = iconItem.getIconId();
				if (viewHolder != null && viewHolder.iconView != null) {
					viewHolder.iconView.setImageResource(resId);
				}
				setIconVisibility(viewHolder, View.VISIBLE);
			} else {
				setIconVisibility(viewHolder, View.GONE);
			}

			setTitleText(viewHolder, iconItem.getTitle());
			setDescriptionText(viewHolder, iconItem.getDescription());
		} else {
			setIconVisibility(viewHolder, View.GONE);
			setTitleText(viewHolder, "");
			setDescriptionText(viewHolder, "");
		}

		return view;
	}

	private static void setIconVisibility(ViewHolder viewHolder, int visibility) {
		if (viewHolder != null && viewHolder.iconView != null) {
			viewHolder.iconView.setVisibility(visibility);
		}
	}

	private static void setTitleText(ViewHolder viewHolder, String text) {
		if (viewHolder != null && viewHolder.getTitleView() != null) {
			viewHolder.getTitleView().setText(text);
		}
	}

	private static void setDescriptionText(ViewHolder viewHolder, String text) {
		if (viewHolder != null && viewHolder.getDetailText() != null) {
			viewHolder.getDetailText().setText(text);
		}
	}

}
