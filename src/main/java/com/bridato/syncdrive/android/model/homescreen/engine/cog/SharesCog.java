/*
 * Loads shares received by the user from the start of the current month until now, and groups them
 * by time interval. loadShares sends one page query to ShareDataEndPoint and blocks the calling
 * thread on a latch. SharesResponseCallback releases the latch from onSuccess or onError, unless
 * the timeout comes first. On success each item is turned into a Share by toShare, added to the
 * interval map and reported to the Cog.Callback. The map and the failed flag are written by the
 * callback and read by callers of getSharesByInterval and hasFailed. getSharesByInterval returns
 * the live map.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.cog;

import android.content.Context;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareQueryDto;
import com.bridato.syncdrive.android.model.homescreen.containers.Share;
import com.bridato.syncdrive.android.model.homescreen.engine.TimeInterval;
import com.bridato.syncdrive.android.model.homescreen.engine.Utils;
import com.minonia.cloudshare.api.ShareDefinitionParameters;
import com.minonia.cloudshare.api.ShareDefinitionParameters.LoadingType;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SharesCog extends Cog {
    static final String TAG = SharesCog.class.getSimpleName();
    final ShareDataEndPoint endPoint;
    final Map<TimeInterval, List<Share>> sharesByInterval =
            new HashMap<TimeInterval, List<Share>>();
    /**
     * Used as the query count, the page size and the end item, so one call fetches at most one
     * page.
     */
    final int pageSize;
    final int timeoutSeconds;
    /**
     * Set only by onError and never reset here, so after one failed request hasFailed stays true
     * for this instance.
     */
    boolean failed;

    public SharesCog(Context context,
            ApiConfigManager apiConfManager,
            ShareDataEndPoint endPoint,
            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
            int pageSize, int timeoutSeconds, Log log) {
        super(context, apiConfManager, thumbnailCacheManagerProvider, log);
        this.endPoint = endPoint;
        this.pageSize = pageSize;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Waits up to timeoutSeconds. On timeout or interrupt it returns with whatever has been
     * stored so far, and the handler may still add shares afterwards. Exceptions here are
     * swallowed, so hasFailed reflects only errors passed to onError.
     */
    public final void loadShares(final Cog.Callback callback) {
        // A count of one: whichever of onSuccess or onError runs first releases the waiting
        // caller.
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            ShareDefinitionParameters params = new ShareDefinitionParameters();
            ShareQueryDto share = new ShareQueryDto();
            params.setDirection("inbound");
            params.setCount(pageSize);
            params.setUntil(new Date());
            // The window runs from the start of the current month interval up to the moment of the
            // call.
            params.setSince(Utils.startOfInterval(TimeInterval.month).getTime());
            params.setLoadingType(ShareDefinitionParameters.LoadingType.MARK_ALL_DIRTY);
            share.setShareDefinitionParameters(params);
            share.setTypeOfItem("SHRE_WITH_ME");
            // Items are numbered from 1, so a page spans items 1 to pageSize.
            share.setStartItem(1);
            share.setPageSize(pageSize);
            share.setEndItem(pageSize);

            endPoint.requestShares(share, new SharesResponseCallback(this, log, callback, latch));

            latch.await(timeoutSeconds, TimeUnit.SECONDS);
        } catch(InterruptedException e) {
        } catch(Exception e) {
        }
    }

    /**
     * Returns null when the share has no resources or its first summary group is null. The display
     * name is the uid of that group's sample resource. The last constructor argument is the number
     * of summary groups, which is separate from the total resource count. A positive count with an
     * empty group list throws; the caller catches this per item.
     */
    static Share toShare(ShareDescriptionItem shareItem) {
        if(shareItem.getTotalResourceCount() > 0) {
            ResourceSummaryGroup group = shareItem.getResourceSummaryGroups().get(0);
            if(group != null) {

                ShareResourceDescriptionItem shareResourceDescriptionItem = group.getSample();

                String sharCid = shareItem.getContentToken();

                String displayName = shareResourceDescriptionItem.getUid();
                User sharedWith = shareItem.getSharer();

                int totalResourceCount = shareItem.getResourceSummaryGroupCount();
                Share share = new Share(displayName, shareItem
                        .getCreationDate(), shareItem.getTotalResourceCount(),
                        sharCid, sharedWith , shareResourceDescriptionItem, "", null,  group, totalResourceCount);
                share.setDescription(shareItem);
                return share;
            }
        }
        return null;
    }

    public final synchronized Map<TimeInterval, List<Share>> getSharesByInterval() {
        return sharesByInterval;
    }

    public final boolean hasFailed() {
        return failed;
    }

    /**
     * Bridges the endpoint's asynchronous answer back to the cog and releases the latch on which
     * loadShares waits.
     */
    static class SharesResponseCallback extends AbstractListGuiCallback {
        final SharesCog cog;
        final Cog.Callback callback;
        final CountDownLatch latch;

        SharesResponseCallback(SharesCog cog, Log log, Cog.Callback callback, CountDownLatch latch) {
            super(log);
            this.cog = cog;
            this.callback = callback;
            this.latch = latch;
        }

        @Override
        public final void onSuccess(Object dto) {
            // If dto is not a DescriptionContainer, the cast throws before countDown, so
            // loadShares waits the full timeout.
            DescriptionContainer descriptionContainer = (DescriptionContainer) dto;
            StringBuilder sb = new StringBuilder();
            sb.append("on success ").append(descriptionContainer.toString());
            List<ShareDescriptionItem> shareItems =
                (List<ShareDescriptionItem>) descriptionContainer.getResultList();

            // A null result list adds nothing, but the latch is still released below.
            if(shareItems != null) {
                for(ShareDescriptionItem shareItem : shareItems) {
                    // Each item has its own try, so an item that fails to convert is skipped and
                    // the rest of the page is still processed.
                    try {
                        Share share = SharesCog.toShare(shareItem);

                        if(share != null) {
                            TimeInterval interval = Utils.intervalOf(share.getDate());
                            // A share whose date maps to no interval is not stored, but it is
                            // still reported to the callback.
                            if(interval != null) {
                                if(!cog.getSharesByInterval().containsKey(interval)) {
                                    cog.getSharesByInterval().put(interval
                                            , new ArrayList<Share>());
                                }
                                cog.getSharesByInterval().get(interval).add(share);
                            }
                            if(callback != null) {
                                callback.onItemLoaded();
                            }
                        }
                    } catch(Exception e) {
                    }
                }
            }
            // Released only after every item is stored, so a caller that wakes before the timeout
            // sees the whole page.
            latch.countDown();
        }

        @Override
        public final void onError(Exception e) {
            // The flag is set before the latch is released, so a caller woken by this error sees
            // hasFailed return true.
            cog.failed = true;
            latch.countDown();
        }
    }
}
