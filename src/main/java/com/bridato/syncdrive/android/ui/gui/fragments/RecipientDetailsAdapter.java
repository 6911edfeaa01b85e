/*
 * Shows the chosen recipients, contacts and groups, as list rows, and collapses them to three rows
 * plus a toggle row once more than three are chosen. The full ordered selection lives in
 * selectedItems, while visibleItems is the caller's list that getCount, getItem and getView read.
 * refreshVisibleItems rebuilds visibleItems from selectedItems after each add, each non-null
 * remove and each toggle, and it appends a null entry that getView draws as the "view all" or
 * "view less" row. selectedKeys holds the email, number, contact key or group guid of each
 * selection, and addItem checks it to reject duplicates. The handler binds photos for non-native
 * contacts and is told after each rebuild that the selection changed.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.GroupspaceManageActivity;
import com.minonia.containers.contacts.ContactData;
import com.minonia.containers.contacts.GroupData;
import com.minonia.containers.contacts.NativeContactData;
import com.minonia.containers.contacts.SendDataType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RecipientDetailsAdapter extends ArrayAdapter<Object> {

    private final Context context;
    private final List<Object> visibleItems;
    /**
     * Every selected recipient in display order; visibleItems is rebuilt from it, and only the
     * constructor goes the other way.
     */
    private final List<Object> selectedItems = new ArrayList<Object>();
    /**
     * Fetched once from the handler in the constructor; addItem, removeItem and clear edit this
     * list in place, and when it is null nothing can be added and removal skips key cleanup.
     */
    private final List<String> selectedKeys;

    RecipientDetailsHandler handler;

    private final LayoutInflater inflater;
    private final int itemLayoutId;
    /**
     * Flipped by each click on a toggle row; it decides whether refreshVisibleItems shows three
     * selections or all of them, and which toggle row getView draws.
     */
    boolean expanded = false;
    /**
     * Kept as a field so getView's branches can reset or hide it; it refers to the row bound most
     * recently.
     */
    private TextView secondaryLabel;

    /**
     * Only its length is used, to place the underline near the end of the formatted view-all text.
     */
    private final String viewAllLabel = "(view all)";
    private final String viewLessLabel = "view less";

    public interface RecipientDetailsHandler {
        public void bindContactImage(ImageView imageView, ContactData contactData);
        public void onSelectionChanged();
        public List<String> getSelectedKeys();
    }


    /**
     * The items in visibleItems on entry become the selection, in order; that list is then edited
     * in place and kept as the display list, so the caller's list changes along with the adapter.
     * selectedKeys is not filled from these items.
     */
    public RecipientDetailsAdapter(Context ctx, int itemLayoutId, RecipientDetailsHandler handler,
                                   List<Object> visibleItems) {
        super(ctx, itemLayoutId);
        this.itemLayoutId = itemLayoutId;
        this.context = ctx;
        this.handler = handler;
        this.visibleItems = visibleItems;
        this.selectedKeys = handler.getSelectedKeys();
        this.inflater = LayoutInflater.from(ctx);
        selectedItems.addAll(this.visibleItems);

        // With more than three items, keep the first three and add the null toggle entry, which
        // matches what refreshVisibleItems builds while collapsed; five items leave four rows.
        if(selectedItems.size() > 3){
            this.visibleItems.clear();
            for(int i = 0; i < 3; i++){
                this.visibleItems.add(selectedItems.get(i));
            }
            this.visibleItems.add(null);
        }

    }

    /**
     * Opens the uri through the content resolver and decodes it on the calling thread; a missing
     * file or undecodable data gives null, and a failure to close is ignored.
     */
    private static Bitmap loadBitmap(Context context, Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {

        }

        if (in != null) {
            bitmap = BitmapFactory.decodeStream(in);
            try {
                in.close();
            } catch (IOException e) {

            }
        }

        return bitmap;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView primaryLabel;

        // number of recipients shown while the list is collapsed
        final int selectedListCount = 3;
        
        // While collapsed, the toggle entry always sits at index 3, just after the three shown
        // items; a list of three or fewer never reaches this index.
        if(position == selectedListCount && !expanded) {
            // Toggle rows are TextViews, so a recycled TextView can be reused as is; any other
            // recycled view is a recipient row and is replaced.
            if(convertView != null && (convertView instanceof TextView)) {
                //reuse
            } else {
                convertView = inflater.inflate(R.layout.recipient_toggle_item, parent, false );
            }

            primaryLabel = (TextView) convertView.findViewById(R.id.recipient_toggle_text);
            // The count is how many selections are hidden: five selected gives 5 - 3 = 2.
            String viewAll = String.format(context.getString(R.string.recipient_view_all), selectedItems.size() - selectedListCount);
            SpannableString underlined = new SpannableString(viewAll);
            // The span starts one character after the point where viewAllLabel would begin at the
            // end of the text and stops one short of the end, so a text ending in "(view all)" has
            // only the words inside the parentheses underlined.
            underlined.setSpan(new UnderlineSpan(), viewAll.length() - viewAllLabel.length() + 1, viewAll.length()-1, 0);
            primaryLabel.setText(underlined);
            primaryLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding puts every selection on screen, with the toggle entry moved to the
                    // end.
                    expanded = !expanded;
                    refreshVisibleItems();
                }
            });
        } else if (position == selectedItems.size() && expanded) {
            if(convertView != null && (convertView instanceof TextView)) {
                //reuse
            } else {
                convertView = inflater.inflate(R.layout.recipient_toggle_item, parent, false );
            }
            primaryLabel = (TextView) convertView.findViewById(R.id.recipient_toggle_text);
            SpannableString underlined = new SpannableString(viewLessLabel);
            underlined.setSpan(new UnderlineSpan(), 0, viewLessLabel.length(), 0);
            primaryLabel.setText(underlined);
            primaryLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    expanded = !expanded;

                    refreshVisibleItems();

                }
            });

        } else {

            // A TextView here is a recycled toggle row, which lacks the recipient views, so a
            // fresh row is inflated instead.
            if (convertView == null || (convertView instanceof TextView)) {
                //No reusable row layout yet. Inflate it now
                convertView = inflater.inflate(itemLayoutId, parent, false);
            }

            primaryLabel = (TextView) convertView.findViewById(R.id.recipient_primary_text);
            secondaryLabel = (TextView) convertView.findViewById(R.id.recipient_secondary_text);
            if (secondaryLabel != null) {
                // Reset because a recycled row may still be set to GONE from a contact that was
                // shown without a second line.
                secondaryLabel.setVisibility(View.VISIBLE);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.recipient_image);
            ImageButton removeButton = (ImageButton) convertView.findViewById(R.id.recipient_remove_button);


            String primary = null;
            String secondary = null;

            if (visibleItems.get(position) instanceof ContactData) {

                final ContactData contact = (ContactData) visibleItems.get(position);

                /** Bind the Contact's icon **/
                if (contact.getPhotoUri() != null && contact.getPhotoUri().length() > 0) {
                    // Native contacts load their photo straight from the uri and fall back to the
                    // placeholder when nothing decodes; other contacts with a photo uri are left
                    // to the handler.
                    if (contact instanceof NativeContactData) {
                        if (imageView != null) {
                            imageView.setPadding(0, 0, 0, 0);
                            Bitmap personBmp = loadBitmap(context, Uri.parse(contact.getPhotoUri()));
                            if (personBmp == null) {
                                imageView.setImageResource(R.drawable.contact_placeholder);
                            } else {
                                imageView.setImageBitmap(personBmp);
                            }
                        }
                    } else {

                        handler.bindContactImage(imageView, contact);
                        imageView.setPadding(0, 0, 0, 0);
                    }
                } else {
                    
                    if (imageView != null) {
                        imageView.setPadding(0, 0, 0, 0);
                        imageView.setImageResource(R.drawable.contact_placeholder);
                    }

                }

                // The second line depends on how the contact is addressed: by number or by email.
                // For any other send type, primary and secondary stay null and the labels are
                // cleared.
                if (contact.getSendDataType() != null && contact.getSendDataType().equals(SendDataType.NUMBER) && contact.getPhoneNumber() != null) {
                    if (!TextUtils.isEmpty(contact.getDisplayName())) {
                        /** if the contact has an identifier bind to the identifier **/
                        primary = contact.getDisplayName();
                        /** the second row will be the number **/
                        secondary = contact.getPhoneNumber();
                    } else {
                        /** if the contact has no additional binding hide the 2nd row **/
                        if (secondaryLabel != null) {
                            secondaryLabel.setVisibility(View.GONE);
                        }
                        primary = contact.getPhoneNumber();
                        secondary = null;
                    }


                } else if (contact.getSendDataType() != null && contact.getSendDataType().equals(SendDataType.EMAIL) && contact.getEmail() != null) {
                    if (!TextUtils.isEmpty(contact.getDisplayName())) {
                        primary = contact.getDisplayName();
                        secondary = contact.getEmail();
                    } else {
                        primary = contact.getEmail();
                        /** if the contact has no additional binding hide the 2nd row **/
                        if (secondaryLabel != null) {
                            secondaryLabel.setVisibility(View.GONE);
                        }
                        secondary = null;

                    }
                } 


                // The marker shows only for contacts that are both shared and marked.
                View shared = convertView.findViewById(R.id.recipient_marker);
                if (shared != null) {
                    if (contact.isShared() && contact.isMarked()) {
                        shared.setVisibility(View.VISIBLE);
                    } else {
                        shared.setVisibility(View.GONE);
                    }
                }

                if (primaryLabel != null) {
                    primaryLabel.setText(primary);
                }
                if (secondaryLabel != null) {
                    secondaryLabel.setText(secondary);
                }

                // Shared contacts get no remove button.
                if (!contact.isShared()) {
                    removeButton.setVisibility(View.VISIBLE);
                } else {
                    removeButton.setVisibility(View.GONE);
                }

                // Captured in a final local so the dialog message can quote the row's primary text
                // when the button is clicked.
                final TextView label = primaryLabel;
                removeButton.setOnClickListener(new View.OnClickListener() {
                    // One builder per listener; each click sets its message, title and buttons
                    // again before a new dialog is created.
                    private final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

                    @Override
                    public void onClick(View v) {
                        // While the manage screen's flag is set, removal waits for the user to
                        // confirm; otherwise the contact is removed at once.
                        if(GroupspaceManageActivity.visible) {
                            dialogBuilder.setMessage(String.format(getContext().getString(R.string.remove_recipient_message),
                                    label.getText()));
                            dialogBuilder.setTitle(R.string.remove_recipient_title);
                            dialogBuilder.setPositiveButton(R.string.remove_recipient_confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            removeItem(contact);
                                        }
                                    });
                            dialogBuilder.setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialogBuilder.setCancelable(true);
                                        }
                                    }
                                    );
                            final AlertDialog dialog = dialogBuilder.create();
                            // The explicit background color is set only on API levels up to
                            // KITKAT_WATCH (20).
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.dialog_background)));
                            }
                            dialog.show();
                        } else {
                            removeItem(contact);
                        }
                    }
                });

            } else if (visibleItems.get(position) instanceof GroupData) {
                final GroupData groupData = (GroupData) visibleItems.get(position);
                String groupName = groupData.getGroupName();
                SpannableString underlined = new SpannableString(groupName);
                // The whole group name is underlined, and the row gets the group icon instead of a
                // photo.
                underlined.setSpan(new UnderlineSpan(), 0, groupName.length(), 0);
                primaryLabel.setText(underlined);
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.group_icon));
                // Groups that were previously shared get no remove button.
                if (!groupData.isPreviouslyShared()) {
                    removeButton.setVisibility(View.VISIBLE);
                } else {
                    removeButton.setVisibility(View.GONE);
                }
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeItem(groupData);
                    }
                });
            }
        }

        return convertView;

    }

    /**
     * Drops the key that addItem would have stored for the item, then the item itself, and
     * rebuilds the rows; a null item is ignored.
     */
    public void removeItem(Object item) {
        if(item != null) {
            if (selectedKeys != null) {
                if(item instanceof ContactData) {
                    if(SendDataType.EMAIL.equals(((ContactData)item).getSendDataType())) {
                        selectedKeys.remove(((ContactData) item).getEmail());
                    } else if(SendDataType.NUMBER.equals(((ContactData)item).getSendDataType())) {
                        selectedKeys.remove(((ContactData) item).getPhoneNumber());
                    } else {
                        selectedKeys.remove(((ContactData) item).getKey());
                    }
                } else if(item instanceof GroupData) {
                        // For a group, each member's contact key and then the group guid are
                        // dropped; member keys are removed by getKey, whatever their send type.
                        List<ContactData> groupContacts = ((GroupData) item).getContactDataList();
                        for(ContactData contact : groupContacts) {
                            selectedKeys.remove(contact.getKey());
                        }
                        selectedKeys.remove(((GroupData) item).getGroupGuid());
                }
            }
            selectedItems.remove(item);
            refreshVisibleItems();
        }
    }

    @Override
    public int getCount() {
        // Counts the displayed entries, including the null toggle entry, not the full selection.
        return visibleItems != null ? visibleItems.size() : 0;
    }


    /**
     * A contact is keyed by email, number or contact key, according to its send type. A new key is
     * recorded and the contact is appended. If the key is already present, the contact goes
     * through only when it is shared, and then it replaces an equal item. Groups are added once
     * per guid. With no selectedKeys nothing is added, and the rows are rebuilt in every case.
     */
    public final void addItem(Object item) {
        boolean add = true;
        if(item instanceof ContactData) {
            boolean shared = ((ContactData) item).isShared();

            if (selectedKeys != null) {

                if (((ContactData) item).getSendDataType() != null &&
                        ((ContactData) item).getSendDataType().equals(SendDataType.EMAIL)) {
                    if (!selectedKeys.contains(((ContactData) item).getEmail())) {
                        selectedKeys.add(((ContactData) item).getEmail());
                        add = true;
                    } else {
                        add = shared;
                    }

                } else if (((ContactData) item).getSendDataType() != null &&
                        ((ContactData) item).getSendDataType().equals(SendDataType.NUMBER)) {
                    if (!selectedKeys.contains(((ContactData) item).getPhoneNumber())) {
                        selectedKeys.add(((ContactData) item).getPhoneNumber());
                        add = true;
                    } else {
                        add = shared;
                    }

                } else {
                    if (!selectedKeys.contains(((ContactData) item).getKey())) {
                        selectedKeys.add(((ContactData) item).getKey());
                        add = true;
                    } else {
                        add = shared;
                    }
                }

                if (add) {
                    // An equal item is swapped for item in the same position, so the list order
                    // stays the same.
                    if (selectedItems.contains(item)) {
                        // Swapping at the same index keeps the list order while storing the newer
                        // object.
                        int objIndex = selectedItems.indexOf(item);
                        selectedItems.remove(item);
                        selectedItems.add(objIndex, item);
                    } else {
                        selectedItems.add(item);
                    }
                }
            }
        } else if(item instanceof GroupData) {
            if (selectedKeys != null) {
                if(!selectedKeys.contains(((GroupData) item).getGroupGuid())) {
                    selectedKeys.add(((GroupData) item).getGroupGuid());
                    selectedItems.add(item);
                }
            }
        }
        refreshVisibleItems();
    }

    @Override
    public Object getItem(int position) {
        // Returns null at the toggle entry's position.
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Rebuilds visibleItems in place from selectedItems: five selected gives the first three plus
     * null while collapsed, and all five plus null while expanded.
     */
    final void refreshVisibleItems(){
        visibleItems.clear();
        if(!expanded){
            for (Object item : selectedItems) {
                visibleItems.add(item);
                if(visibleItems.size() == 3){
                    break;
                }
            }
        } else {
            visibleItems.addAll(selectedItems);
        }

        // The toggle entry is added in both modes once more than three are selected; with three or
        // fewer there is none, even if expanded is still true.
        if(selectedItems.size() > 3) {
            visibleItems.add(null);
        }
        notifyDataSetChanged();
        // The handler is called after notifyDataSetChanged on every rebuild, so it sees the
        // updated selection.
        handler.onSelectionChanged();
    }

    /**
     * Returns the adapter's own list, so a caller's changes appear on screen only after the next
     * rebuild.
     */
    public final List<Object> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void clear() {
        // Empties the selection, the keys and the display list, then the base ArrayAdapter's own
        // list; onSelectionChanged is not called here.
        selectedItems.clear();
        selectedKeys.clear();
        visibleItems.clear();
        super.clear();
    }
}
