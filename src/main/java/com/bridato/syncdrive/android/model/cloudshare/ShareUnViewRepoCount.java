/*
 * Counts how many unviewed shares the current user either owns or has as a repo, among up to ten
 * that were shared with them. It keeps that number for later reads. refreshUnviewedCount requests
 * the shares through the data endpoint with a callback. It then blocks the calling thread on a
 * latch until the callback stores the count or a timeout passes. getUnviewedCount returns the last
 * stored count, which keeps its previous value when the wait ends without a result.
 */
package com.bridato.syncdrive.android.model.cloudshare;

import com.bridato.syncdrive.android.model.datalayer.gui.callback.AbstractListGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.ShareDataEndPoint;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareQueryDto;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudshare.ShareManager;
import com.minonia.cloudshare.api.ShareDefinitionParameters;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.containers.DescriptionContainer;
import com.minonia.util.Log;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

@Singleton
public class ShareUnViewRepoCount  {
    private final Log log;
    private final ShareDataEndPoint shareDataEndPoint;
    private final AuthenticationStorage authenticationStorage;
    private final ShareManager shareManager;
    /**
     * Starts at 0 and is written from the request callback. It is read by getUnviewedCount and to
     * pick the wait timeout.
     */
    protected int unviewedCount;

    public ShareUnViewRepoCount(final Log log, ShareDataEndPoint shareDataEndPoint, AuthenticationStorage authenticationStorage, ShareManager shareManager) {
        this.log = log;
        this.shareDataEndPoint = shareDataEndPoint;
        this.authenticationStorage = authenticationStorage;
        this.shareManager = shareManager;
    }

    public final void refreshUnviewedCount() {
        // Only a success result that carries a list counts this down, which turns the asynchronous
        // request into a blocking call.
        final CountDownLatch latch = new CountDownLatch(1);
        ShareQueryDto shareQueryDto = new ShareQueryDto();
        ShareDefinitionParameters shareDefinitionParameters = new ShareDefinitionParameters();
        shareDefinitionParameters.setFilter("unviewed");
        // Only one page of ten unviewed shares, from the epoch until now, is asked for.
        shareDefinitionParameters.setCount(10);
        shareDefinitionParameters.setUntil(new Date());
        shareDefinitionParameters.setSince(new Date(0));
        shareDefinitionParameters.setLoadingType(ShareDefinitionParameters.LoadingType.MARK_ALL_DIRTY);
        shareQueryDto.setShareDefinitionParameters(shareDefinitionParameters);
        shareQueryDto.setTypeOfItem("SHRE_WITH_ME");
        shareQueryDto.setStartItem(1);
        shareQueryDto.setPageSize(10);
        shareQueryDto.setEndItem(10);

        shareDataEndPoint.requestShares(shareQueryDto, new AbstractListGuiCallback(log) {
            @Override
            @SuppressWarnings(
                    "unchecked"
            )
            public final void onSuccess(Object result) {
                DescriptionContainer descResultList = (DescriptionContainer) result;

                if (descResultList.getResultList() != null) {
                    int count = 0;
                    for (ShareDescriptionItem shareItem: (List<ShareDescriptionItem>) descResultList.getResultList()) {
                        try {
                            // An item whose check throws is skipped and not counted.
                            count = isRepoItemOwnedByUser(shareItem) ? count + 1 : count;
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                    // A null result list leaves both the old count and the latch untouched, so the
                    // caller waits out the full timeout.
                    unviewedCount = count;
                    latch.countDown();
                }
            }

        });
        // wait shorter when a previous count is already known
        long latchTimeOut = (unviewedCount != 0) ? 3 : 10;

        try {
            // The result of await is ignored, so a timeout or an interruption returns quietly with
            // whatever count was stored last.
            latch.await(latchTimeOut, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Returns true when the owner's email or phone number matches the signed-in user from the
     * CloudSDK. Failing that, it returns true when the first resource summary group has type repo,
     * compared ignoring case. Any exception in the owner checks, such as a missing user, falls
     * through to the repo check.
     */
    final boolean isRepoItemOwnedByUser(ShareDescriptionItem item) {

        try {
            String email = CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUser().getContactEmail();
            String msisdn = CloudSDK.getInstance().getAuthenticationManager().getAuthenticationInfo().getUser().getMsisdn();

            if (item.getOwner() != null && email != null && email.equals(item.getOwner().getEmail())) {
                return true;
            }

            if (msisdn != null && msisdn.equals(item.getOwner().getPhoneNumber())) {
                return true;
            }
        } catch (Exception e) {
            // ignore
        }

        // Index 0 is read only when the item reports a positive resource count.
        if (item.getTotalResourceCount() > 0) {
            ResourceSummaryGroup resourceSummaryGroup = item.getResourceSummaryGroups().get(0);
            if (resourceSummaryGroup != null && "repo".equalsIgnoreCase(resourceSummaryGroup.getType())) {
                return true;
            }
        }
        return false;
    }

    public final int getUnviewedCount() {
        return unviewedCount;
    }

}
