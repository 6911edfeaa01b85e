/*
 * Fetches a few share resources as a background task and passes them to an abstract callback.
 * doInBackground calls loadThumbnails, which asks the visitor's shareResourcesQueryController for
 * resource pages. With a share item that has summary groups, it fetches once per group sample;
 * otherwise it fetches once for the given type and subtype. onPostExecute hands the list to
 * onThumbnailsLoaded. Callers attach a tag and buttons with the chained setters before execute,
 * and the callback reads them back.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.widget.ImageButton;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ShareVisitorImpl$ShareThumbnailListener extends AsyncTask<Void, Void, List<ShareResourceDescriptionItem>>
{

    /**
     * Buttons the callback may fill; this class only stores and returns them.
     */
    private ImageButton[] buttons;
    final Log log;
    final String contentToken;
    final String type;
    final String subType;
    final boolean forceRefresh;
    /**
     * Opaque value the callback compares with its view holder's current tag, so it can drop
     * results for a holder that now shows another item.
     */
    private Object tag;
    final ShareDescriptionItem shareItem;

    final ShareVisitorImpl visitor;


    /**
     * shareContainerItem may be null; the shorter constructor passes null, and loadThumbnails then
     * fetches by pType and pSubType alone.
     */
    public ShareVisitorImpl$ShareThumbnailListener(ShareVisitorImpl visitor, Log log, ShareDescriptionItem shareContainerItem, String pContentToken, String pType, String pSubType, boolean pForceRefresh)
    {
        super(log);
        this.visitor = visitor;
        this.log = log;
        this.contentToken = pContentToken;
        this.type = pType;
        this.subType = pSubType;
        this.forceRefresh = pForceRefresh;
        this.shareItem = shareContainerItem;
    }

    public ShareVisitorImpl$ShareThumbnailListener(ShareVisitorImpl visitor, Log log, String pContentToken, String pType, String pSubType, boolean forceRefresh) {
        this(visitor, log, null, pContentToken, pType, pSubType, forceRefresh);
    }

    public final ShareVisitorImpl$ShareThumbnailListener setTag(Object tag)
    {
        this.tag = tag;
        return this;
    }

    public final ShareVisitorImpl$ShareThumbnailListener setButtons(ImageButton[] buttons)
    {
        this.buttons = buttons;
        return this;
    }

    public final Object getTag()
    {
        return tag;
    }

    public final ImageButton[] getButtons()
    {
        return buttons;
    }

    @Override
    protected List<ShareResourceDescriptionItem> doInBackground(Void... pVoids)
    {
        return loadThumbnails();
    }

    @Override
    protected void onPostExecute(List<ShareResourceDescriptionItem> result)
    {
        super.onPostExecute(result);
        onThumbnailsLoaded(result);
    }

    private List<ShareResourceDescriptionItem> loadThumbnails()
    {
        List<ShareResourceDescriptionItem> items;
        List<ShareResourceDescriptionItem> thumbnails;
        try
        {
            // With groups present, each non-null sample triggers one fetch by that sample's own
            // type and subtype, and the results are appended in group order: two groups give the
            // first group's items followed by the second's.
            if (shareItem != null && shareItem.getResourceSummaryGroupCount() > 0) {
                thumbnails = new ArrayList<>();
                for (ResourceSummaryGroup resourceSummaryGroup : this.shareItem.getResourceSummaryGroups()) {
                    ShareResourceDescriptionItem sample = null;
                    if (resourceSummaryGroup != null) {
                        sample = resourceSummaryGroup.getSample();
                    }
                    if (sample != null) {
                        items = visitor.shareResourcesQueryController.fetchResourcePage(this.contentToken, sample.getType(), sample.getSubType(), 4, this.forceRefresh);
                        thumbnails.addAll(items);
                    }
                }
            } else {
                items = visitor.shareResourcesQueryController.fetchResourcePage(this.contentToken, this.type, this.subType, 4, this.forceRefresh);
                thumbnails = items;
            }
        }
        catch (ModelException pE)
        {
            // A ModelException from any fetch also discards items already gathered from earlier
            // groups, so the result is an empty list.
            thumbnails = Collections.emptyList();
        }

        return thumbnails;
    }

    /**
     * Receives the fetched list after the background step; implementations read getTag and
     * getButtons here.
     */
    public abstract void onThumbnailsLoaded(List<ShareResourceDescriptionItem> paramList);
}
