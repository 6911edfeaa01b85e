/*
 * Lists the entries of a string-to-string map, one row per entry. Each row shows the key as text
 * and, when the value is non-empty, a round avatar built from the value's first character. Row
 * positions follow the map's iteration order, recomputed from the entry set on each getItem and
 * getView call, so a position points at the same entry only while the map is unchanged. Row views
 * are recycled through a ViewHolder kept in the view's tag.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.util.TextDrawable;
import com.minonia.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class GroupSpaceMemberDetailsListAdapter extends AbstractBaseAdapter {

	private final LayoutInflater layoutInflater;

	private final HashMap<String, String> members;

	public GroupSpaceMemberDetailsListAdapter(Context context, Log log, ApiConfigManager apiConfigManager, HashMap<String, String> members) {
		super(context, log, apiConfigManager);
		this.layoutInflater = LayoutInflater.from(context);
		this.members = members;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns a Map.Entry, taken from the map's current iteration order at this position.
		return members.entrySet().toArray()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view = convertView;

		if (view == null) {
			view = layoutInflater.inflate(R.layout.ci, null);

			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) view.findViewById(R.id.gx);
			viewHolder.setDetailText((TextView) view.findViewById(R.id.ec));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Map.Entry<String,String> member = (Map.Entry<String, String>) members.entrySet().toArray()[position];
		if (member != null) {
			// The empty check also guards the substring below, which would throw on an empty
			// value. With no value, the icon is hidden and only the key is shown.
			if(!TextUtils.isEmpty(member.getValue())) {
				// Avatar showing the first letter of the value on a random opaque colour
				Random rand = new Random();
				// A new Random is created on every bind, so the same member can get a different
				// colour each time its row is bound again, for example after scrolling away and
				// back.
				int rgbColor = Color.argb(0xFF, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
				TextDrawable drawable = TextDrawable.newBuilder().withBorder().setFontSize(30).
						toShapeBuilder().buildRound(member.getValue().substring(0, 1), rgbColor);
				if (viewHolder != null && viewHolder.iconView != null) {
					viewHolder.iconView.setImageDrawable(drawable);
				}
				setIconVisibility(viewHolder, View.VISIBLE);
				setDescriptionText(viewHolder, member.getKey());
			}
			else {
				setIconVisibility(viewHolder, View.GONE);
				setDescriptionText(viewHolder, member.getKey());
			}
		}

		return view;
	}

	private static void setIconVisibility(ViewHolder viewHolder, int visibility) {
		if (viewHolder != null && viewHolder.iconView != null) {
			viewHolder.iconView.setVisibility(visibility);
		}
	}

	private static void setDescriptionText(ViewHolder viewHolder, String text) {
		if (viewHolder != null && viewHolder.getDetailText() != null) {
			viewHolder.getDetailText().setText(text);
		}
	}
}
