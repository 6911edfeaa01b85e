/*
 * Supplies the list rows for blocked buddies: each row shows an underlined name, a photo loaded
 * through the activity's Picasso instance and an unblock button. The constructor copies the given
 * rows into its own list, and getView reads rows from that list by position. A press on a row's
 * unblock button goes through ProfileSettings.UnblockClickListener to unblockBuddy. unblockBuddy
 * shows the activity's wait dialog and sends a MODIFY_BUDDY_STATUS call, whose result comes back
 * to the activity as the NabResultHandler.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.nab.util.NabActions;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.nab.model.BlockBuddyRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileSettings$BuddySettingsAdapter extends ArrayAdapter<BlockBuddyRow>
{

    /**
     * A reference to the context for later use
     */
    Context context;

    /**
     * The owning activity, which supplies the wait dialog, the NabManager, the Picasso instance
     * and the contacts URL used below.
     */
    final ProfileSettings settings;

    /**
     * Rows as they were when the adapter was built; getView reads its rows from here by position.
     */
    private final ArrayList<BlockBuddyRow> buddies;

    /**
     * Asks the server to unblock the given buddy while showing the wait dialog.
     */
    static void unblockBuddy(ProfileSettings$BuddySettingsAdapter adapter, String buddyId)
    {
        // Not cancelable, so it stays up until the activity's onNabCallSuccess or onNabCallFail
        // dismisses it.
        adapter.settings.waitDialog.setCancelable(false);
        adapter.settings.waitDialog.show();
        HashMap<String, Object> param = new HashMap<String, Object>();
        // The id goes in as a one-element list under "buddiesguid", next to the new status
        // "unblocked".
        List<String> buddyIds = new ArrayList<String>();
        buddyIds.add(buddyId);
        param.put("buddiesguid", buddyIds);
        param.put("buddiesstatustype", "unblocked");
        // The activity is the result handler; on success it reloads the blocked list through
        // ReloadBlockedBuddiesTask.
        adapter.settings.mNabManager.getRemoteAccess().makeNabCall(NabActions.MODIFY_BUDDY_STATUS, param, adapter.settings);
    }

    public ProfileSettings$BuddySettingsAdapter(ProfileSettings profileSettings, Context context,
            int resource, ArrayList<BlockBuddyRow> list) {
        super(context, resource, list);
        settings = profileSettings;
        this.context = context;
        this.buddies = new ArrayList<BlockBuddyRow>();
        this.buddies.addAll(list);
    }

    /**
     * Reuses a recycled row when one is passed in: views are looked up only when a row is first
     * inflated, then kept in a ViewHolder stored as the row's tag.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ProfileSettings$BuddySettingsAdapter.ViewHolder holder = null;
        if (convertView == null)
        {
            LayoutInflater l_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = l_Inflater.inflate(R.layout.x, null);
            // The byte argument is ignored by the ViewHolder constructor.
            holder = new ProfileSettings$BuddySettingsAdapter.ViewHolder(this, (byte) 0);
            holder.buddyName = (TextView)convertView.findViewById(R.id.nR);
            // OR-ing in the underline flag keeps the text's other paint flags.
            holder.buddyName.setPaintFlags((holder.buddyName.getPaintFlags()) | (Paint.UNDERLINE_TEXT_FLAG));
            holder.unblockButton = (ImageView)convertView.findViewById(R.id.oN);
            holder.buddyPhoto = (ImageView)convertView.findViewById(R.id.df);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ProfileSettings$BuddySettingsAdapter.ViewHolder) convertView.getTag();
        }
        // Tag and listener are set on every call, not only on inflate, because a recycled row may
        // now stand for a different position.
        holder.unblockButton.setTag(Integer.valueOf(position));
        holder.unblockButton.setOnClickListener(new ProfileSettings.UnblockClickListener(this, position));

        BlockBuddyRow blockBuddyRow = buddies.get(position);
        // A null row skips binding the text and the photo.
        if (blockBuddyRow != null)
        {
            holder.buddyName.setText(blockBuddyRow.getBuddyName());
           
            // The photo URL is contactsUrl + contact id + "/picture/" + photo URI; for example, id
            // 42 and URI p.jpg give <contactsUrl>42/picture/p.jpg. The placeholder shows until the
            // load ends, and fit() sizes the image to the view.
            settings.picasso
                    .load((settings.contactsUrl + blockBuddyRow.getBuddycontactId() + "/picture/"
                            + blockBuddyRow.getBuddyPhotoURI())).placeholder(R.drawable.y).fit().into(holder.buddyPhoto);
        }

        return convertView;
    }

    /** The views of one row. */
    static class ViewHolder {
        final ProfileSettings$BuddySettingsAdapter adapter;
        TextView buddyName;
        ImageView unblockButton;
        ImageView buddyPhoto;

        ViewHolder(ProfileSettings$BuddySettingsAdapter adapter, byte unused) {
            this.adapter = adapter;
        }
    }
}
