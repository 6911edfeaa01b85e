/*
 * Scan results come in through setScanResults and are kept in fields. updateViews draws them into
 * the four check boxes and runs both when results arrive and when the view is created, so either
 * order works. Each box shows its count, starts checked when that count is positive, and is hidden
 * otherwise. The button tells the host, runs a restore task built from the checked boxes, then
 * either opens the app list or finishes the activity.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.MediaRestoreScanState;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.datalayer.gui.endpoints.tasks.RestoreTaskFactory;
import com.minonia.containers.DescriptionItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Restore choices after the scan: one check box per kind that the scan found (media missing or
 * changed on the device, messages, call logs, settings), and the button that starts the restore.
 */
public class RestoreActionFragment extends AbstractBaseFragment implements View.OnClickListener {

    /** The host activity hears of the restore start and opens the app list. */
    public interface RestoreActionListener {
        void onRestoreButtonSelected();

        /**
         * onClick always passes View.VISIBLE here.
         */
        void showAppListFragment(int visibility);
    }

    /**
     * This field must be set before onClick runs, since onClick calls it without a null check.
     */
    @Inject
    RestoreTaskFactory mRestoreTaskFactory;

    private View root;
    private CheckBox mediaBox;
    private CheckBox messagesBox;
    private CheckBox callLogsBox;
    private CheckBox settingsBox;
    /**
     * This is kept so that a visibility set before the view exists is applied once onCreateView
     * inflates root.
     */
    private int visibility = View.VISIBLE;
    /**
     * Holds the added and updated items from the last scan; each setScanResults call clears it
     * first, so results replace earlier ones rather than pile up.
     */
    private final List<DescriptionItem> mediaItems = new ArrayList<DescriptionItem>();
    private MessagesCounts messagesCounts;
    private SettingsDetails settingsDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to VISIBLE when the argument is missing.
            visibility = getArguments().getInt("fragment_visibility", View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.restore_action, container, false);
        mediaBox = (CheckBox) root.findViewById(R.id.restore_action_media);
        messagesBox = (CheckBox) root.findViewById(R.id.restore_action_messages);
        callLogsBox = (CheckBox) root.findViewById(R.id.restore_action_call_logs);
        settingsBox = (CheckBox) root.findViewById(R.id.restore_action_settings);
        ((Button) root.findViewById(R.id.restore_action_button)).setOnClickListener(this);
        root.setVisibility(visibility);
        // Draws any scan results that arrived before the view existed.
        updateViews();
        return root;
    }

    public final void setScanResults(MediaRestoreScanState state, MessagesCounts messages, SettingsDetails settings) {
        mediaItems.clear();
        // With a null state the media list stays empty, so the media box is hidden.
        if (state != null) {
            mediaItems.addAll(state.getAddedItems());
            mediaItems.addAll(state.getUpdatedItems());
        }
        messagesCounts = messages;
        settingsDetails = settings;
        updateViews();
    }

    public final void setFragmentVisibility(int visibility) {
        this.visibility = visibility;
        if (root != null) {
            root.setVisibility(visibility);
        }
    }

    private void updateViews() {
        if (root == null) {
            return;
        }
        int messages = 0;
        int calls = 0;
        if (messagesCounts != null) {
            // For example, 5 SMS and a null MMS count give 5 messages.
            messages = count(messagesCounts.getSmsCount()) + count(messagesCounts.getMmsCount());
            calls = count(messagesCounts.getCallCount());
        }
        int settings = settingsDetails == null ? 0 : settingsDetails.getTotalCount();
        showChoice(mediaBox, R.string.restore_action_media, mediaItems.size());
        showChoice(messagesBox, R.string.restore_action_messages, messages);
        showChoice(callLogsBox, R.string.restore_action_call_logs, calls);
        showChoice(settingsBox, R.string.restore_action_settings, settings);
    }

    private void showChoice(CheckBox box, int textId, int count) {
        // The string resource takes the count as its format argument.
        box.setText(getString(textId, count));
        box.setChecked(count > 0);
        box.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Treats null as zero, so a missing count never throws while unboxing.
     */
    private static int count(Integer value) {
        return value == null ? 0 : value;
    }

    @Override
    public void onClick(View view) {
        Activity activity = getActivity();
        // A host that doesn't implement the listener isn't notified.
        if (activity instanceof RestoreActionListener) {
            ((RestoreActionListener) activity).onRestoreButtonSelected();
        }
        // The task gets a copy, so a later setScanResults call can't change it; an unchecked media
        // box sends an empty list.
        List<DescriptionItem> items = mediaBox.isChecked() ? new ArrayList<DescriptionItem>(mediaItems) : new ArrayList<DescriptionItem>();
        // The fifth flag is always false here; the other flags follow the check boxes.
        mRestoreTaskFactory.create(items, messagesCounts, messagesBox.isChecked(), callLogsBox.isChecked(), false,
                settingsBox.isChecked()).execute();
        // If settings are chosen and the host is a listener, the activity stays open for the app
        // list; otherwise it finishes.
        if (settingsBox.isChecked() && activity instanceof RestoreActionListener) {
            ((RestoreActionListener) activity).showAppListFragment(View.VISIBLE);
        } else if (activity != null) {
            activity.finish();
        }
    }
}
