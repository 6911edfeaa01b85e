/*
 * Shows a two-button dialog for stopping a restore. Both buttons close the screen, and the
 * positive one also asks the transfer service to cancel, on a worker thread.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.activities.ContentTransferBaseActivity;
import com.minonia.android.ui.widgets.DialogButtons;
import com.minonia.android.ui.widgets.DialogTitle;
import com.minonia.util.Log;

public class CancelRestoreActivity extends ContentTransferBaseActivity implements View.OnClickListener {

	@Override
	protected final Object getLogger() {
		return "MCT_RestoreCancel";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.aP);

		DialogTitle dialogTitle = (DialogTitle) findViewById(R.id.oh);
		dialogTitle.setTitle(R.string.kE);
		View verticalDivider = findViewById(R.id.eg);
		verticalDivider.setVisibility(View.GONE);
		DialogButtons dialogButtons = (DialogButtons) findViewById(R.id.bW);
		dialogButtons.setPositiveButton(getString(R.string.kC), this);
		dialogButtons.setNegativeButton(getString(R.string.kD), this);
	}

	@Override
	public void onClick(View positiveButton) {

		final int id = positiveButton.getId();

		if (id == R.id.oJ) {
			// The remote cancel runs off the UI thread so a slow service call cannot stall it.
			// When the service is null the cancel is skipped.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (transferService != null) {
						try {
							transferService.cancel();
						} catch (RemoteException e) {
							// failure to cancel is ignored
							Log log = mLog;
						}
					}
				}
			};
			Thread worker = new Thread(runnable);
			worker.start();
		}
		// finish runs for every click and does not wait for the worker, so the activity can close
		// before the cancel call returns.
		finish();
	}
}
