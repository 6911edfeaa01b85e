package com.bridato.syncdrive.android.ui.gui.activities;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.utils.WifiDirectUtils;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.TransferableCategory;

/**
 * Progress screen on the sending side: the category in transfer with its item count, the bytes
 * sent of the total, and the end screen once everything is sent or the other phone is gone.
 */
public abstract class AbstractSourceTransferInProgressActivity extends AbstractTransferInProgressActivity {

    protected TextView titleText;
    protected ProgressBar progressBar;
    protected TextView statusText;
    private boolean finished;

    /** The title while a category is sent, e.g. "Sending photos: 3 of 20". */
    protected abstract String getProgressText(String currentCategory, int transferedItems, int totalItems);

    /** The title once everything is sent. */
    protected abstract String getCompleteText();

    /** Opens the end screen; true when the transfer ended with an error. */
    protected abstract void setFinishEnabled(boolean isErrorAlertShown);

    @Override
    protected void injectComponents() {
        setContentView(R.layout.source_transfer_progress);
    }

    @Override
    protected void initServiceConnection() {
        titleText = (TextView) findViewById(R.id.source_transfer_title);
        progressBar = (ProgressBar) findViewById(R.id.source_transfer_progress);
        statusText = (TextView) findViewById(R.id.source_transfer_status);
    }

    /** Without the Wi-Fi Direct link the transfer cannot go on: the end screen shows it cancelled. */
    @Override
    protected void refreshState() {
        if (!finished && transferService != null && !WifiDirectUtils.isWifiDirectConnected(getApplicationContext())) {
            finished = true;
            setFinishEnabled(true);
        }
    }

    @Override
    protected void updateProgress(final AllTransferableCategories categories, final long duration,
            final TransferableCategory currentCategory, final long transferredBytes, final long totalBytes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (categories.isComplete()) {
                    titleText.setText(getCompleteText());
                    progressBar.setMax(1);
                    progressBar.setProgress(1);
                    if (!finished) {
                        finished = true;
                        setFinishEnabled(false);
                    }
                    return;
                }
                if (currentCategory != null) {
                    titleText.setText(getProgressText(currentCategory.getName(), currentCategory.getTransferredFiles(),
                            currentCategory.getCount()));
                }
                if (totalBytes > 0) {
                    // ProgressBar takes ints, so large totals are shown in KB.
                    boolean scale = totalBytes > Integer.MAX_VALUE;
                    progressBar.setMax((int) (scale ? totalBytes / 1024 : totalBytes));
                    progressBar.setProgress((int) (scale ? transferredBytes / 1024 : transferredBytes));
                    statusText.setText(MobileContentTransferUtils.formatSize(transferredBytes) + " / "
                            + MobileContentTransferUtils.formatSize(totalBytes));
                }
            }
        });
    }
}
