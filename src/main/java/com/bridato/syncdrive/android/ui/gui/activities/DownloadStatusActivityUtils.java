/*
 * Specializes the shared upload/download status helper for the download screen. It picks the title
 * and the message lead by whether description items are present, then appends a status clause
 * chosen from the statusMode bit flags. As a singleton, one instance and its statusMode are shared
 * by everything that receives it from the same injector.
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
public class DownloadStatusActivityUtils extends UploadDownloadStatusActivityUtils {

    @Inject
    public DownloadStatusActivityUtils(Log log, Context context, BaseActivityUtils baseActivityUtils,
            UploadQueue upQueue, DownloadQueue dnQueue, ApiConfigManager apiConfigManager, Resources resources,
            DownloadDescriptionItemHolder descriptionItemHolder) {
        super(log, context, baseActivityUtils, upQueue, dnQueue, apiConfigManager, resources, descriptionItemHolder);
    }

    /**
     * Returns one title when description items exist and another when there are none.
     */
    @Override
    public final int getTitleResId() {
        int resId;

        if (hasDescriptionItems()) {
            resId = R.string.kp;
        } else {
            resId = R.string.ko;
        }

        return resId;
    }

    /**
     * Flags are tested in a fixed priority and only the first match counts. For example, 0x102 has
     * both 0x100 and 2 set, but 2 is tested first, giving the lead plus R.string.yi and
     * R.string.yg. The 0x11 test matches when either bit 0x1 or bit 0x10 is set.
     */
    @Override
    public final String getStatusMessage() {
        String message = "";

        if (hasDescriptionItems()) {
            message = resources.getString(R.string.qm);
        } else {
            message = resources.getString(R.string.eX);
        }

        if ((statusMode & 0x11) != 0) {
            message += resources.getString(R.string.yi);
            message += resources.getString(R.string.yc);
        } else if ((statusMode & 0x800) != 0) {
            message += resources.getString(R.string.yi);
            message += resources.getString(R.string.ya);
        } else if ((statusMode & 2) != 0) {
            message += resources.getString(R.string.yi);
            message += resources.getString(R.string.yg);
        } else if ((statusMode & 4) != 0) {
            message += resources.getString(R.string.yi);
            message += resources.getString(R.string.yl);
        } else if ((statusMode & 0x100) != 0) {
            message += resources.getString(R.string.yi);
            message += resources.getString(R.string.xZ);
            // Only this branch refreshes the counter text, as a side effect of building the
            // message.
            updateCounterText();
        } else if ((statusMode & 0x80) != 0) {
            message += resources.getString(R.string.yi);
            message += resources.getString(R.string.yd);
        } else if ((statusMode & 0x400) != 0) {
            message += resources.getString(R.string.yi);
            message += resources.getString(R.string.ye);
        } else if (statusMode == 0) {
            message = resources.getString(R.string.yc);
        } else {
            message = null;
        }

        return message;
    }
}
