/*
 * Builds the upload status text from the statusMode bits and the countdownEnabled flag held by the
 * parent class; the constructor only passes its injected collaborators up. getStatusMessage tests
 * the bits in a fixed priority order and returns on the first match, so a higher branch hides any
 * lower bit set at the same time. Most branches join a prefix string, the yi string and a string
 * chosen by the matched bit.
 */
package com.bridato.syncdrive.android.ui.gui.activities;

import android.content.Context;
import android.content.res.Resources;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.transport.DownloadQueue;
import com.bridato.syncdrive.android.model.transport.UploadQueue;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UploadStatusActivityUtils extends UploadDownloadStatusActivityUtils
{
	@Inject
	public UploadStatusActivityUtils(Log paramLog, Context paramContext, BaseActivityUtils paramBaseActivityUtils, UploadQueue paramUploadQueue, DownloadQueue paramDownloadQueue, ApiConfigManager paramApiConfigManager, Resources paramResources, DownloadDescriptionItemHolder paramDownloadDescriptionItemHolder)
	{
		super(paramLog, paramContext, paramBaseActivityUtils, paramUploadQueue, paramDownloadQueue, paramApiConfigManager, paramResources, paramDownloadDescriptionItemHolder);
	}

	@Override
	public final int getTitleResId()
	{
		return R.string.kn;
	}

	@Override
	public final String getStatusMessage()
	{
		// Mask 0x11 matches either bit 0x1 or bit 0x10. Because each branch returns, the order of
		// the tests is the priority: a statusMode of 0x12 stops here and never reaches the 0x2
		// branch below.
		if ((0x11 & this.statusMode) != 0)
		{
			// The prefix is om, replaced by bT when countdownEnabled is set; every bit branch
			// except 0x4 repeats this pattern.
			String message = this.resources.getString(R.string.om);
			if (this.countdownEnabled)
				message = this.resources.getString(R.string.bT);
			return message + this.resources.getString(R.string.yi) + this.resources.getString(this.countdownEnabled ? R.string.xX : R.string.yc);
		}

		if ((0x80 & this.statusMode) != 0)
		{
			String message = this.resources.getString(R.string.om);
			if (this.countdownEnabled)
				message = this.resources.getString(R.string.bT);
			return message + this.resources.getString(R.string.yi) + this.resources.getString(R.string.yd);
		}

		if ((0x800 & this.statusMode) != 0)
		{
			String message = this.resources.getString(R.string.om);
			if (this.countdownEnabled)
				message = this.resources.getString(R.string.bT);
			return message + this.resources.getString(R.string.yi) + this.resources.getString(R.string.ya);
		}

		if ((0x2 & this.statusMode) != 0)
		{
			String message = this.resources.getString(R.string.om);
			if (this.countdownEnabled)
				message = this.resources.getString(R.string.bT);
			return message + this.resources.getString(R.string.yi) + this.resources.getString(this.countdownEnabled ? R.string.xY : R.string.yg);
		}

		// Unlike the other bit branches, 0x4 ignores countdownEnabled and always uses the om
		// prefix.
		if ((0x4 & this.statusMode) != 0)
			return this.resources.getString(R.string.om) + this.resources.getString(R.string.yi) + this.resources.getString(R.string.yl);

		if ((0x100 & this.statusMode) != 0)
		{
			String message = this.resources.getString(R.string.om);
			if (this.countdownEnabled)
				message = this.resources.getString(R.string.bT);
			message = message + this.resources.getString(R.string.yi);
			message = message + this.resources.getString(R.string.xZ);
			// Only this branch refreshes the counter text, as a side effect before returning.
			updateCounterText();
			return message;
		}

		if ((0x200 & this.statusMode) != 0)
		{
			String message = this.resources.getString(R.string.om);
			if (this.countdownEnabled)
				message = this.resources.getString(R.string.bT);
			message = message + this.resources.getString(R.string.yi);
			int transferSizeKb = getTransferSizeKb();
			// yb is a format string that takes the size as an Integer argument; a size of 512 is
			// formatted into yb as 512.
			return message + this.resources.getString(R.string.yb, new Object[] { Integer.valueOf(transferSizeKb) });
		}

		if ((0x400 & this.statusMode) != 0)
		{
			String message = this.resources.getString(R.string.om);
			if (this.countdownEnabled)
				message = this.resources.getString(R.string.bT);
			return message + this.resources.getString(R.string.yi) + this.resources.getString(R.string.ye);
		}

		// Zero returns yc alone with no prefix. A nonzero mode with none of the tested bits, such
		// as 0x8 or 0x40, falls through to null, so callers must allow a null message.
		if (this.statusMode == 0)
			return this.resources.getString(R.string.yc);

		return null;
	}
}
