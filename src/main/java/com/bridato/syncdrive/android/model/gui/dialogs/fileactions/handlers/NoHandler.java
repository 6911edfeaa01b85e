/*
 * Implements every ProgressHandler callback as an empty method, so a download that reports through
 * it shows no notification or dialog at all. It keeps no state, so its methods can be called in
 * any order and any number of times.
 */
package com.bridato.syncdrive.android.model.gui.dialogs.fileactions.handlers;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;

/** Progress mode 4, and hidden icon files: the download runs without showing progress. */
public class NoHandler implements ProgressHandler {
	public void startProgress(String itemName) {
	}

	public void onFinished() {
	}

	public void onProgress(int progress) {
	}

	public void onProgress(int progress, String fileName, String status) {
	}

	public void updateTitle(String fileName) {
	}

	public void onPartiallyFinished(Path path) {
	}

	public void finishWithMessage(String message) {
	}

	public void cancelNotification(boolean suppressed) {
	}

	public void onError(String errCode) {
	}

	public void showSettingsChangedDialog() {
	}
}
