/*
 * Ends the transfer on the sending side and wires its buttons. bindViews can replace the single
 * action button with a two-button layout: the done button exits the app, and the other-ways button
 * restarts at the connecting screen. bindViews can also show an SD card button. That button reads
 * the system mount table and opens the SD card prompt when a FAT volume is listed, or the factory
 * reset screen otherwise. onClick routes the exit and other-ways buttons by id, while the SD card
 * button has its own listener.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractContentTransferEndActivity;
import com.bridato.syncdrive.android.ui.gui.activities.SplashConnectingActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ContentTransferServerEnd extends AbstractContentTransferEndActivity
        implements View.OnClickListener {

    protected Button sdCardButton;

    @Override
    protected final Object getLogger() {
        return "MCT_ExitSource";
    }

    @Override
    protected final void bindViews() {
        super.bindViews();

        // The two resource flags are checked independently, so both, one or neither of these view
        // changes may apply.
        if (getResources().getBoolean(R.bool.show_two_actions_on_transfer_end)) {
            actionButton.setVisibility(View.GONE);

            // Show another layout
            View layoutTwoActionsLayout = findViewById(R.id.two_actions_layout);
            layoutTwoActionsLayout.setVisibility(View.VISIBLE);

            Button actionButtonDone = (Button) findViewById(R.id.done_button);
            actionButtonDone.setOnClickListener(this);

            Button actionButtonOnWhereElseWaysToTransfer = (Button) findViewById(R.id.other_ways_to_transfer_button);
            actionButtonOnWhereElseWaysToTransfer.setOnClickListener(this);
        }

        if (getResources().getBoolean(R.bool.show_sd_card_button)) {
            sdCardButton = ((Button) findViewById(R.id.sd_card_button));
            sdCardButton.setVisibility(View.VISIBLE);
            sdCardButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The mount table is read again on every tap, synchronously inside this click
                    // handler.
                    if (initServiceConnection()) {
                        final Intent intent = new Intent(getApplicationContext(),
                                MCTSDCardPromptActivity.class);
                        startActivity(intent);
                    } else {
                        final Intent intent = new Intent(getApplicationContext(),
                                MCTFactoryResetActivity.class);
                        startActivity(intent);
                    }
                }
            });

        }
    }

    // Returns true when the "mount" output lists a FAT volume outside secure/asec storage
    final boolean initServiceConnection() {
        String mMountsInfo = new String();
        String mMountsInfoFuse = new String();
        InputStream is;
        InputStreamReader isr;
        BufferedReader br = null;
        String line = null;
        Runtime runTime = Runtime.getRuntime();
        Process process = null;
        try {
            process = runTime.exec("mount");
            is = process.getInputStream();
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            while ((line = br.readLine()) != null) {
                if ((!line.contains("secure")) && (!line.contains("asec"))) {
                    if (line.contains("fat")) {
                        final String[] fields = line.split(" ");
                        // A line with no space yields a single field and is skipped.
                        if (fields != null && fields.length > 1) {
                            mMountsInfo = mMountsInfo.concat("*" + fields[1] + "\n");
                        }
                    } else if (line.contains("fuse")) {
                        final String[] fields = line.split(" ");
                        if (fields != null && fields.length > 1) {

                            mMountsInfoFuse = mMountsInfoFuse.concat(fields[1] + "\n");
                        }
                    }
                }
            }
        } catch (final Exception e) {
        } finally {
            // The reader is closed and the process destroyed whether or not reading succeeded, and
            // errors from closing are ignored.
            if (br != null) {
                try {
                    br.close();
                } catch (final Exception e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        // If exec or reading throws, the loop stops, and the entries gathered before the failure
        // still decide the result.
        if (mMountsInfo != null && mMountsInfo.length() > 0) {
            return true;
        }
        return false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        visitScreen("TransferCompleteView");
    }

    @Override
    public void onClick(View v) {

        // The single action button and the done button of the two-button layout both exit the app
        // the same way.
        if (v.getId() == R.id.transfer_end_action_button || v.getId() == R.id.done_button) {
            SyncDrive.sendAppExitBroadcast(getApplicationContext());

        } else if (v.getId() == R.id.other_ways_to_transfer_button) {
            final Intent intent = new Intent(this, SplashConnectingActivity.class);
            // NEW_TASK with CLEAR_TASK starts the connecting screen in a fresh task and clears the
            // current one; finish() also ends this activity explicitly.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("redirect_to_auth_Activity", true);
            startActivity(intent);
            finish();
        }
    }
}
