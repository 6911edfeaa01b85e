package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.homescreen.containers.Share;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Response handler for loadShares. It fills the cog's map and counts the latch down once per
 * response, on success or error.
 */
class SharesCog$1 extends AbstractListGuiCallback {
    final SharesCog cog;
    final Cog.Callback callback;
    final CountDownLatch latch;

    SharesCog$1(SharesCog cog, Log log, Cog.Callback callback, CountDownLatch latch) {
        super(log);
        this.cog = cog;
        this.callback = callback;
        this.latch = latch;
    }

    @Override
    public final void onSuccess(Object dto) {
        DescriptionContainer descriptionContainer = (DescriptionContainer) dto;
        StringBuilder sb = new StringBuilder();
        sb.append("on success ").append(descriptionContainer.toString());
        List<ShareDescriptionItem> shareItems =
            (List<ShareDescriptionItem>) descriptionContainer.getResultList();

        // A null result list is treated as no shares; the latch is still released.
        if(shareItems != null) {
            for(ShareDescriptionItem shareItem : shareItems) {
                // A failure on one share skips only that share. The remaining shares still load
                // and the latch is still counted down.
                try {
                    Share share = SharesCog.toShare(shareItem);

                    if(share != null) {
                        TimeInterval interval = Utils.intervalOf(share.getDate());
                        if(interval != null) {
                            if(!cog.getSharesByInterval().containsKey(interval)) {
                                cog.getSharesByInterval().put(interval
                                        , new ArrayList<Share>());
                            }
                            cog.getSharesByInterval().get(interval).add(share);
                        }
                        // Called once per converted share, whether or not its date fell in an
                        // interval.
                        if(callback != null) {
                            callback.onItemLoaded();
                        }
                    }
                } catch(Exception e) {
                }
            }
        }
        // Must be reached on every path out of onSuccess, or loadShares waits the full timeout.
        latch.countDown();
    }

    @Override
    public final void onError(Exception e) {
        // Set before countDown, so loadShares sees the flag when its await returns because of this
        // count.
        cog.failed = true;
        latch.countDown();
    }
}
