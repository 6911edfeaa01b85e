/*
 * Shows the summary screen for a stopped transfer. It sets the title, heading and exit label, and
 * pressing the action button sends the app exit broadcast. When the
 * show_free_space_on_transfer_stopped resource flag is true, it hides the usual summary content
 * and shows the free space left in the transfer directory instead.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.p2p.contenttransfer.util.MobileContentTransferUtils;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.activities.AbstractTransferSummaryActivity;

public class ClientTransferStoppedSummaryActivity extends
		AbstractTransferSummaryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle(R.string.transfer_stopped_title);

	}

	@Override
	protected final void initViews() {
		super.initViews();

		titleView.setText(R.string.transfer_stopped_heading);

		// Making the container INVISIBLE still reserves its space, so its height is also set to
		// zero through its current layout params.
		if (getResources().getBoolean(R.bool.show_free_space_on_transfer_stopped)) {

			android.view.ViewGroup.LayoutParams params = containerLayout
					.getLayoutParams();
			params.height = 0;
			containerLayout.setVisibility(View.INVISIBLE);
			titleView.setVisibility(View.INVISIBLE);
			final View subtitle = findViewById(R.id.transfer_summary_subtitle);
			subtitle.setVisibility(View.INVISIBLE);
			final TextView totalContentSizeLbl = (TextView) findViewById(R.id.total_content_size_label);
			// findViewById returns null when the id is not in the inflated layout, so each size
			// view is checked and skipped if absent.
			if (totalContentSizeLbl != null) {
				totalContentSizeLbl.setVisibility(View.VISIBLE);
			}
			final TextView totalContentSizeValue = (TextView) findViewById(R.id.total_content_size_value);
			if (totalContentSizeValue != null) {
				totalContentSizeValue.setVisibility(View.VISIBLE);
				final String transferDirectory = MobileContentTransferUtils
						.getTransferDirectory().getAbsolutePath();
				// When the path is empty, the value view stays visible but keeps whatever text it
				// already had.
				if (!TextUtils.isEmpty(transferDirectory)) {
					long availableBytes = mMobileContentTransferUtils
							.getAvailableBytes(mFileFactory.create(transferDirectory));
					// A negative byte count is clamped before formatting; for example, -1 is shown
					// as the formatted size of 0 bytes.
					availableBytes = availableBytes > 0 ? availableBytes : 0;
					totalContentSizeValue.setText(MobileContentTransferUtils
							.formatSize(availableBytes));
				}
			}
		}
		actionButton.setText(R.string.transfer_summary_exit);
	}

	@Override
	protected final int initServiceConnection() {
		return R.layout.transfer_summary;
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view are ignored here.
		if (v.getId() == R.id.transfer_summary_action_button) {
			SyncDrive.sendAppExitBroadcast(getApplicationContext());
		}
	}

	@Override
	protected final Object getLogger() {
		return "MCT_TransferSummaryStopped";
	}
}
