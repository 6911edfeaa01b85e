/*
 * Shows a dialog-styled activity whose title, message and button labels come from integer resource
 * ids in the launching intent's extras. Click callbacks cannot travel in an intent, so they are
 * handed over through a static map keyed by the "id" extra plus "_OK" or "_CANCEL". A caller
 * stores the pair with putListeners under some id, then starts the activity with the same id in
 * its extras. A button click runs the matching callback, marks the dialog as clicked, drops both
 * map entries and finishes, and a late pause without a click runs the cancel callback instead.
 */
package com.bridato.syncdrive.android.ui.gui.dialogs.factory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;

import java.util.HashMap;

public class AlertActivity extends AbstractActivity {

    /**
     * Found once in onCreate; both button listeners are attached to it there.
     */
    private DialogButtons buttons;

    /**
     * Wall-clock time of onCreate; onPause uses it to ignore pauses in the first 500 ms.
     */
    private long startTime;

    /**
     * Set by either button so that onPause does not also fire the cancel callback for a dialog
     * that was already answered.
     */
    boolean clicked;

    /**
     * Static, so entries outlive any single activity instance; each id owns two keys, and this
     * class removes them only on a click or a late unclicked pause, so a dialog that is never
     * shown leaves its pair in the map.
     */
    static HashMap<String, OnClickListener> listeners = new HashMap<String, OnClickListener>();


    /**
     * Must run before the activity starts. Example: id "sync" stores "sync_OK" and "sync_CANCEL";
     * calling it again with the same id replaces both, and a null listener is stored as given.
     */
    public static void putListeners(String id, final OnClickListener okListener, final OnClickListener cancelListener) {
        listeners.put(id + "_OK", okListener);
        listeners.put(id + "_CANCEL", cancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        clicked = false;
        setContentView(R.layout.custom_alert_dialog);

        // A launch intent with no extras gives null here, and the calls below then throw.
        Bundle b = getIntent().getExtras();

        DialogTitle title = (DialogTitle) findViewById(R.id.dialog_title);
        title.setTitleText(b.getInt("title"));

        TextView message = (TextView) findViewById(R.id.dialog_message);
        message.setText(b.getInt("message"));

        buttons = (DialogButtons) findViewById(R.id.dialog_buttons);

        // Bundle.getInt returns 0 for a missing key, so leaving out "actionbuttontext" or
        // "cancelbuttontext" skips setting that button's label.
        int actionButtonText = b.getInt("actionbuttontext");
        if (actionButtonText != 0) {
            buttons.setPositiveButton(getString(actionButtonText), null);
        }

        int cancelButtonText = b.getInt("cancelbuttontext");
        if (cancelButtonText != 0) {
            buttons.setNegativeButton(getString(cancelButtonText), null);
        }

        // A missing "id" gives null, and string concatenation then looks up "null_OK" and
        // "null_CANCEL".
        String listenerId = b.getString("id");

        final String okListenerId = listenerId + "_OK";
        // Looked up once; a listener put for this id after onCreate is not seen by this dialog.
        final OnClickListener okListener = listeners.get(okListenerId);

        // Attached whether or not a positive label was set above. The caller's callback runs
        // first, then both entries for the id are removed so the map does not keep them after the
        // dialog closes.
        buttons.setPositiveListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                clicked = true;

                // Strips the suffix to get back the id, so that both the "_OK" and "_CANCEL" keys
                // can be removed.
                String id;
                if (okListenerId.endsWith("_OK")) {
                    id = okListenerId.substring(0, okListenerId.indexOf("_OK"));
                } else {
                    id = okListenerId.substring(0, okListenerId.indexOf("_CANCEL"));
                }

                listeners.remove(id + "_OK");
                listeners.remove(id + "_CANCEL");

                AlertActivity.this.finish();
            }
        });

        final String cancelListenerId = listenerId + "_CANCEL";
        final OnClickListener cancelListener = listeners.get(cancelListenerId);

        // Mirrors the positive path, running the cancel callback instead.
        buttons.setNegativeListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }

                clicked = true;

                String id;
                if (cancelListenerId.endsWith("_OK")) {
                    id = cancelListenerId.substring(0, cancelListenerId.indexOf("_OK"));
                } else {
                    id = cancelListenerId.substring(0, cancelListenerId.indexOf("_CANCEL"));
                }

                listeners.remove(id + "_OK");
                listeners.remove(id + "_CANCEL");

                AlertActivity.this.finish();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        long time = System.currentTimeMillis() - startTime;

        // A pause with no click, more than 500 ms after onCreate, counts as a cancel. This
        // dialog's "_CANCEL" listener is called with a null view. Then both entries for this
        // dialog's id are removed.
        if (!clicked && time > 500) {
            String id = getIntent().getExtras().getString("id");
            OnClickListener cancel = listeners.remove(id + "_CANCEL");
            listeners.remove(id + "_OK");
            if (cancel != null) {
                cancel.onClick(null);
            }
        }
        // Runs on every pause, clicked or not, so the dialog never survives being sent to the
        // background.
        finish();
    }
}
