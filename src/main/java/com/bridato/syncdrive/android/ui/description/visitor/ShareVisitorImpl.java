/*
 * Binds share data into list, grid, cover and home views, choosing per item type between a linked
 * thumbnail, a playlist thumbnail and a fixed type icon. The load helpers build a
 * CloudLoadRequest, stamp the target view's tag with the request key and ask the thumbnail cache
 * manager for a drawable. When that gives nothing they fall back to the type icon, shadowed if
 * shadowEnabled is set. thumbnailResponseListener adds shadows in processDrawable and applies late
 * drawables only to views whose tag still matches. setPagingActivity has to run before most binds,
 * because several loaders call pagingActivity.hasMore() without a null check.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.adapters.helpers.ShareResourceViewHolder;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.ShareThumbnailLinkBuilder;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl;
import com.bridato.syncdrive.android.model.homescreen.containers.Share;
import com.bridato.syncdrive.android.model.workers.ShareResourcesQueryController;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.ShareSlidesViewAdapterFactory;
import com.bridato.syncdrive.android.ui.adapters.groupspace.GroupspaceCoverViewHolder;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.homescreen.views.SharesView;
import com.bridato.syncdrive.android.ui.nab.util.WSGHttpImageDownloader;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;
import com.bridato.syncdrive.android.ui.util.ShareStringsHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.squareup.picasso.Picasso;
import com.minonia.android.ui.widgets.SlidesView;
import com.minonia.cloudshare.api.dto.CsDtoBuilder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.Link;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.ResourceSummaryGroup;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.cloudshare.helpers.CursorViewHolder;
import com.minonia.cloudshare.helpers.HomeSharesViewHolder;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.helpers.ResourceViewHolder;
import com.minonia.cloudshare.helpers.ShareDataItem;
import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.containers.ContainersViewHolder;
import com.minonia.containers.DetailFormatter;
import com.minonia.thumbnails.RecyclingBitmapDrawable;
import com.minonia.thumbnails.ThumbnailCacheManager;
import com.minonia.thumbnails.ThumbnailCacheManager.SharePlaylistRequestTag;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl;
import com.minonia.thumbnails.ThumbnailCachingConfig;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import javax.inject.Inject;

public class ShareVisitorImpl implements ShareVisitor
{
    /**
     * Columns read in bindSharerContact, where they are fetched back by the literal names
     * "display_name" and "photo_thumb_uri".
     */
    private static final String[] contactProjection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI};

    private final Context context;
    protected final Log log;
    protected final ApiConfigManager apiConfigManager;
    /**
     * Share token used only when building playlist tags in visitShareResourceDescriptionItem; it
     * stays null until setContentToken runs.
     */
    private String contentToken;

    private final DetailFormatter detailFormatter;
    protected final CsDtoBuilder csDtoBuilder;
    protected final ResourcesHelper resourcesHelper;
    protected final ShareStringsHelper shareStringsHelper;
    protected final ShareIconsHelper shareIconsHelper;

    private final ShareSlidesViewAdapterFactory slidesViewAdapterFactory;

    private final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;

    /**
     * Edge of the square thumbnails used for groups, resources, groupspace buttons and home tiles,
     * read from the config with the dimension R.dimen.d.
     */
    private final int thumbnailSize;
    /**
     * Width and height of the large single-share thumbnail. The height is the width divided by
     * 16/9 and truncated, so a width of 1080 gives 607.
     */
    private final int thumbnailMaxWidth;
    private final int thumbnailHeight;
    protected ShareVisitor.OnResourceClickListener clickListener;
    /**
     * Read at each bind, so disableShadows only affects views bound afterwards. It decides both
     * whether fallback icons get a shadow and the create_shadow extra on every request.
     */
    private boolean shadowEnabled = true;
    /**
     * Background drawn behind shares not viewed since their last change; setBackgroundResId
     * replaces it.
     */
    private int backgroundResId = R.drawable.cO;

    /**
     * Supplies hasMore, which sets whether a request may load, and the activity whose UI thread
     * applies late drawables.
     */
    PagingActivity pagingActivity;

    private final Picasso picasso;

    ShareResourcesQueryController shareResourcesQueryController;

    /**
     * Fetched groupspace items by content token. WeakHashMap holds its keys weakly, so an entry
     * can vanish once nothing else references its key string. bindPreviewButtons then starts again
     * from the single sample.
     */
    WeakHashMap<String, List<ShareResourceDescriptionItem>> groupItemsCache;
    
    final ThumbnailShadowsUtils thumbnailShadowsUtils;

    @Inject
    public ShareVisitorImpl(Context pContext, Log log, ApiConfigManager apiConfigManager,
                            DetailFormatter detailFormatter,
                            CsDtoBuilder csDtoBuilder,
                            ThumbnailCachingConfig thumbnailCachingConfig,
                            ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
                            ShareSlidesViewAdapterFactory slidesViewAdapterFactory,
                            ResourcesHelper resourcesHelper,
                            ShareStringsHelper shareStringsHelper,
                            ShareIconsHelper shareIconsHelper,
                            final ThumbnailShadowsUtils thumbnailShadowsUtils,
                            ShareResourcesQueryController shareResourcesQueryController)
    {
        context = pContext;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        thumbnailSize = thumbnailCachingConfig.getThumbnailSize(pContext, R.dimen.d);
        thumbnailMaxWidth = ThumbnailCachingConfig.getThumbnailSize(pContext)[0];
        thumbnailHeight = (int)(thumbnailMaxWidth / 1.7777777778);
        this.slidesViewAdapterFactory = slidesViewAdapterFactory;
        this.detailFormatter = detailFormatter;
        this.csDtoBuilder = csDtoBuilder;
        this.resourcesHelper = resourcesHelper;
        this.shareStringsHelper = shareStringsHelper;
        this.shareIconsHelper = shareIconsHelper;
        this.thumbnailShadowsUtils = thumbnailShadowsUtils;
        // Shadow resources are prepared here, before any bind asks thumbnailShadowsUtils for a
        // shadow drawable.
        this.thumbnailShadowsUtils.initResources();
        // This Picasso instance downloads through WSGHttpImageDownloader and is used only for
        // contact avatars in bindSharerContact.
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(new WSGHttpImageDownloader(context));
        picasso = builder.build();

        Object[] params = {thumbnailMaxWidth, thumbnailHeight};
        this.shareResourcesQueryController = shareResourcesQueryController;
        groupItemsCache = new WeakHashMap<>();
    }

    /**
     * Also caps the thumbnail cache manager at 12 pending requests, so the cap is applied only
     * once a paging activity is attached.
     */
    public final void setPagingActivity(PagingActivity pagingActivity)
    {
        this.pagingActivity = pagingActivity;
        thumbnailCacheManagerProvider.getThumbnailCacheManager().setMaxPendingRequests(12);
    }

    public final void setContentToken(String contentToken)
    {
        this.contentToken = contentToken;
    }

    public final void disableShadows(boolean disableShadows) {
        shadowEnabled = !disableShadows;
    }

    @Override
    public final void setOnResourceClickListener(ShareVisitor.OnResourceClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    /**
     * Skips holders without a title view; the other text helpers below guard their views the same
     * way.
     */
    private static void setPrimaryText(ContainersViewHolder holder, String primaryText)
    {
        if (holder.getTitleView() != null)
        {
            holder.getTitleView().setText(primaryText);
        }
    }

    /**
     * Writes into the holder's size view. A null text clears it, so a recycled row does not keep
     * its previous value.
     */
    private static void setSecondaryText(ContainersViewHolder holder, String secondaryText)
    {
        if (holder.getSizeView() != null)
        {
            if (secondaryText != null) {
                holder.getSizeView().setText(secondaryText);
            } else {
                holder.getSizeView().setText("");
            }
        }
    }

    /**
     * Writes into the holder's date view. Only a size of -1 clears it; every other size, zero
     * included, shows sizeText.
     */
    private static void setSizeText(ContainersViewHolder holder, long size, String sizeText)
    {
        if (holder.getDateView() != null)
        {
            if (size != -1)
            {
                holder.getDateView().setText(sizeText);
            } else {
                holder.getDateView().setText("");
            }
        }
    }

    /**
     * Writes into the holder's owner view.
     */
    private static void setDateText(ContainersViewHolder holder, String dateText)
    {
        if (holder.getOwnerView() != null)
        {
                holder.getOwnerView().setText(dateText);
        }
    }

    /**
     * Writes into the holder's type view.
     */
    private static void setOwnerText(ContainersViewHolder holder, String ownerText)
    {
        if (holder.getTypeView() != null)
        {
            holder.getTypeView().setText(ownerText);
        }
    }

    /**
     * Renders one summary group as a tile. A count of 1 titles it with the sample's name, and a
     * larger count with the group text. A count of 0 or less only paints the background. The
     * thumbnail comes from a playlist load, a linked load for pictures, videos and songs, or the
     * type icon. The sharePlaylistUids argument becomes the playlist tag's content token.
     */
    @Override
    public final void visitResourceSummaryGroup(ResourceSummaryGroup item, ContainersViewHolder holder, String sharePlaylistUids)
    {
        clearBackground(holder, Color.BLACK);
        Drawable overlaid;
        final int count = item.getCount();
        if (count > 0)
        {
            if (count == 1)
            {
                ShareResourceDescriptionItem resource = item.getSample();
                if (holder.getTitleView() != null) {
                    holder.getTitleView().setText(resource.getName());
                }
            }
            else if (count > 1)
            {
                if (holder.getTitleView() != null) {
                    holder.getTitleView().setText(shareStringsHelper.getGroupText(item));
                }
            }
            // The sample's token goes into the thumbnail link, which asks for 300 by 300 while the
            // request itself is sized thumbnailSize.
            String contentToken = item.getSample().getContentToken();
            if(!CsDtoBuilder.isPlaylist(item) && !CsDtoBuilder.isVideoPlaylist(item)) {
                if(CsDtoBuilder.isPicture(item) || CsDtoBuilder.isVideo(item) || CsDtoBuilder.isSong(item)) {
                    overlaid = loadLinkThumbnail(item.getSample().getUid(), buildThumbnailLink(getGroupThumbnailHref(item), contentToken, 300, 300), holder, thumbnailSize, thumbnailSize, thumbnailSize, thumbnailSize, getTypeIcon(item));
                } else {
                    overlaid = shadowEnabled ? thumbnailShadowsUtils.createShadowDrawable(getTypeIcon(item), false) : getTypeIcon(item);
                }
            }else {
                overlaid = loadPlaylistThumbnail(item.getSample().getUid(), buildPlaylistTag(sharePlaylistUids, item.getSample()), holder, thumbnailSize, thumbnailSize, thumbnailSize, thumbnailSize, getTypeIcon(item));
            }
            setPreviewDrawable(holder, overlaid);
            // setCheckVisible toggles the overlay view and setOverlayVisible the preview view.
            // Here the overlay stays hidden and the preview view shows only for videos and video
            // playlists.
            boolean visible = false;

            setCheckVisible(holder, visible);
            visible = CsDtoBuilder.isVideo(item) || CsDtoBuilder.isVideoPlaylist(item);
            setOverlayVisible(holder, visible);
        }
    }

    /**
     * Picks the icon resource by the first matching predicate in this order, defaulting to
     * R.drawable.aX. A null item returns null without loading anything. A one-item document group
     * refines the icon by its sample's extension.
     */
    private BitmapDrawable getTypeIcon(ResourceGroup item)
    {
        int dr = -1;
        if (item != null)
        {
            dr = R.drawable.aX;
            if (CsDtoBuilder.isContact(item)) {
                dr = R.drawable.t;
            } else if (CsDtoBuilder.isMessage(item)) {
                dr = R.drawable.s;
            } else if (CsDtoBuilder.isPicture(item)) {
                dr = R.drawable.bY;
            } else if (CsDtoBuilder.isVideo(item)) {
                dr = R.drawable.aT;
            } else if (CsDtoBuilder.isSong(item)) {
                dr = R.drawable.bW;
            } else if (CsDtoBuilder.isDocument(item)) {
                dr = R.drawable.D;
                ShareResourceDescriptionItem share = null;
                if (item.getCount() == 1) {
                    share = item.getSample();
                    dr = shareIconsHelper.getIconForExtension(share.getExtension(), dr, false);
                }
            } else if (CsDtoBuilder.isFile(item)) {
                dr = R.drawable.bP;
            } else if (CsDtoBuilder.isPlaylist(item)) {
                dr = R.drawable.cI;
            } else if (CsDtoBuilder.isVideoPlaylist(item)) {
                dr = R.drawable.cW;
            } else if (CsDtoBuilder.isFolder(item)) {
                dr = R.drawable.cH;
            }
        }

        BitmapDrawable bitmapDrawable = null;
        if(dr != -1) {
            bitmapDrawable = loadBitmapDrawable(dr);
        }
        return bitmapDrawable;
    }

    /**
     * Returns the icon as a drawable and caches its bitmap in the thumbnail cache manager under
     * the resource id. A bitmap wider than thumbnailMaxWidth is scaled down with its aspect ratio
     * kept: 2000 by 1000 with a maximum of 1080 becomes 1080 by 540, since the multiplication runs
     * before the integer division.
     */
    private BitmapDrawable loadBitmapDrawable(int resId)
    {
        Bitmap bitmap = thumbnailCacheManagerProvider.getThumbnailCacheManager().getBitmap(resId);
        if (bitmap == null)
        {
            try
            {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                if (bitmap.getWidth() > thumbnailMaxWidth)
                {
                    bitmap = Bitmap.createScaledBitmap(bitmap, thumbnailMaxWidth, thumbnailMaxWidth * bitmap.getHeight() / bitmap.getWidth(), true);
                }
                thumbnailCacheManagerProvider.getThumbnailCacheManager().putBitmap(resId, bitmap);
            } catch (final Exception e) {
                final Object[] params = {resId};
            }
        }
        // If decoding throws, nothing is cached and the BitmapDrawable wraps a null bitmap.
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Shows or hides the holder's overlay view; callers pass the selection state or false.
     */
    private static void setCheckVisible(ContainersViewHolder holder, boolean visible)
    {
        if (holder.getOverlayView() != null) {
            holder.getOverlayView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides the holder's preview view; callers pass a video flag or false.
     */
    private static void setOverlayVisible(ContainersViewHolder holder, boolean visible)
    {
        if (holder.getPreviewView() != null)
        {
            holder.getPreviewView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Combines the media URL and recipes from ApiConfigManager with the href, token and requested
     * size; a null href is passed through as is.
     */
    private ThumbnailLinkBuilderImpl buildThumbnailLink(String thumbnailHref, String contentToken, int width, int height)
    {
        return new ShareThumbnailLinkBuilder(apiConfigManager.getMediaUrl(),
                apiConfigManager.getTwParam(), apiConfigManager.getThParam(), apiConfigManager.getChunkRetryCount(),
                apiConfigManager.getVideoTranscodeRecipe(), apiConfigManager.getVideoTranscodeRecipeString(),
                apiConfigManager.getThumbnailRecipe(), thumbnailHref, contentToken, width, height, null);
    }

    /**
     * A missing group, sample or link list gives a null href instead of throwing.
     */
    private String getGroupThumbnailHref(ResourceSummaryGroup group)
    {
        if(group == null || group.getSample() == null || group.getSample().getLinks() == null) {
            return null;
        }
        return findThumbnailHref(group.getSample().getLinks());
    }

    /**
     * Returns the href of the first link whose rel is "thumbnail", or null if there is none.
     */
    private static String findThumbnailHref(List<Link> links)
    {
        if (links != null)
        {
            for (Link link : links)
            {
                if ("thumbnail".equals(link.getRel()))
                {
                    return link.getHref();
                }
            }
        }
        return null;
    }

    private String getItemThumbnailHref(ShareResourceDescriptionItem item) {
        if(item == null || item.getLinks() == null) {
            return null;
        }

        return findThumbnailHref(item.getLinks());
    }

    /**
     * Takes the href of the first "dvx" link, or null if there is none. item.getLinks() must be
     * non-null, because the loop dereferences it.
     */
    private static SharePlaylistRequestTag buildPlaylistTag(String contentToken, ShareResourceDescriptionItem item)
    {
        String href = null;
        for (Link link : item.getLinks())
        {
            if ("dvx".equals(link.getRel())) {
                href = link.getHref();
                break;
            }
        }
        return new SharePlaylistRequestTag(contentToken, href, item.getLocation());
    }

    /**
     * Binds one share row: creation date, sharer, either one large thumbnail or a pager of groups,
     * and the unread background. The sharer name is first set from the sharer's displayed name.
     * bindSharerContact may then replace the name and avatar with a matching phone contact; if it
     * fails, the displayed name and the default avatar aK are used.
     */
    @Override
    public final void visitShareDescriptionItem(final ShareDescriptionItem item, CursorViewHolder holder)
    {
        final int groupCount = item.getResourceSummaryGroupCount();
        holder.getCreationDateView().setText(item.getDisplayedCreationDate(detailFormatter));
        int sharedResourceThumbnailSize;
        if(item.getSharer() != null) {
            holder.getSharerNameView().setText(item.getSharer().getDisplayedName(context.getString(R.string.cF), context.getString(R.string.cE)));
        }
        if (!bindSharerContact(item, holder)) {
            if(item.getSharer() != null) {
                    holder.getSharerNameView().setText(item.getSharer().getDisplayedName(context.getString(R.string.cF), context.getString(R.string.cE)));
            }
            holder.getSharerAvatarView().setImageResource(R.drawable.aK);
        }

        // A share without groups leaves the recycled holder's thumbnail and captions as they were;
        // only the background below is updated.
        if (groupCount > 0) {

            // Several groups go to a slides pager or a grid, each with its own layout. A tap
            // reports the share item and the tapped position to clickListener if one is set.
            // Containers of any other type get no adapter but still switch to the
            // multiple-resources view.
            if (groupCount > 1) {

                final View slidesContainer = holder.getSlidesContainer();
                final ResourceSummaryGroup[] groups = item.getResourceSummaryGroups().toArray(new ResourceSummaryGroup[0]);
                if (slidesContainer instanceof SlidesView) {
                    ((SlidesView)slidesContainer).setAdapter(slidesViewAdapterFactory.createAdapter(pagingActivity, groups, this, item.getContentToken(), R.layout.dy));
                    ((SlidesView)slidesContainer).setOnSlideClickListener(new SlidesView.OnSlideClickListener() {
                        @Override
                        public void onSlideClick(final int position) {
                            if (ShareVisitorImpl.this.clickListener != null) {
                                ShareVisitorImpl.this.clickListener.onResourceClick(item, position);
                            }
                        }
                    });
                }
                else if (slidesContainer instanceof GridView) {
                    ((GridView)slidesContainer).setAdapter(slidesViewAdapterFactory.createAdapter(pagingActivity, groups, this, item.getContentToken(), R.layout.dz));
                    ((GridView)slidesContainer).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                            if (ShareVisitorImpl.this.clickListener != null) {
                                ShareVisitorImpl.this.clickListener.onResourceClick(item, position);
                            }
                        }
                    });
                }
                holder.getSingleResourceView().setVisibility(View.GONE);
                holder.getMultipleResourcesView().setVisibility(View.VISIBLE);
            }
            else {
                holder.getSingleResourceView().setVisibility(View.VISIBLE);
                holder.getMultipleResourcesView().setVisibility(View.GONE);
                // With one group, a group of several items is captioned with the group text. A
                // single item gets its name as the caption only for playlists, folders, songs,
                // files, documents, contacts and messages, and only when the name is not empty.
                if (groupCount == 1) {
                    final ResourceSummaryGroup group = item.getResourceSummaryGroups().get(0);
                    if (group.getCount() > 1) {
                        holder.getCaptionView().setVisibility(View.VISIBLE);
                        if (holder.getCaptionPrefixView() != null) {
                            holder.getCaptionPrefixView().setText("");
                        }
                        if (holder.getCaptionTextView() != null) {
                            holder.getCaptionTextView().setText(this.shareStringsHelper.getGroupText(item.getResourceSummaryGroups().get(0)));
                        }
                    }
                    else {
                        final ShareResourceDescriptionItem sample = group.getSample();
                        if (!TextUtils.isEmpty(sample.getName()) && (CsDtoBuilder.isPlaylist(sample) || CsDtoBuilder.isVideoPlaylist(sample) || CsDtoBuilder.isFolder(sample) || CsDtoBuilder.isSong(sample) || CsDtoBuilder.isFile(sample) || CsDtoBuilder.isDocument(sample) || CsDtoBuilder.isContact(sample) || CsDtoBuilder.isMessage(sample))) {
                            holder.getCaptionView().setVisibility(View.VISIBLE);
                            if (holder.getCaptionPrefixView() != null) {
                                holder.getCaptionPrefixView().setText("");
                            }
                            if (holder.getCaptionTextView() != null) {
                                holder.getCaptionTextView().setText(sample.getName());
                            }
                        }
                        else {
                            holder.getCaptionView().setVisibility(View.GONE);
                        }
                    }
                }
                else {
                    holder.getCaptionView().setVisibility(View.GONE);
                }
                final ShareResourceDescriptionItem sample2 = item.getResourceSummaryGroups().get(0).getSample();
                // Holds 1 for a video or video playlist sample and 0 otherwise; it only toggles
                // the play icon.
                sharedResourceThumbnailSize = (CsDtoBuilder.isVideo(sample2) || CsDtoBuilder.isVideoPlaylist(sample2)) ? 1 : 0;
                holder.getPlayIconView().setVisibility(sharedResourceThumbnailSize != 0 ? View.VISIBLE : View.GONE);
                final String contentToken = sample2.getContentToken();
                // Playlists load by playlist tag, pictures, videos and songs load by thumbnail
                // link, and other types show the group's type icon. Both loads are sized
                // thumbnailMaxWidth by thumbnailHeight. The "share_large_" prefix gives this large
                // rendering a different uid from the bare-uid loads at thumbnailSize elsewhere.
                final Drawable overlaid = CsDtoBuilder.isPlaylist(sample2) || CsDtoBuilder.isVideoPlaylist(sample2) ? this.loadCursorPlaylistThumbnail("share_large_" + sample2.getUid(), buildPlaylistTag(item.getContentToken(), sample2), holder, this.thumbnailMaxWidth, this.thumbnailHeight, this.thumbnailMaxWidth, this.thumbnailHeight, this.getTypeIcon(item.getResourceSummaryGroups().get(0))) : (CsDtoBuilder.isPicture(sample2) || CsDtoBuilder.isVideo(sample2) || CsDtoBuilder.isSong(sample2) ? this.loadCursorLinkThumbnail("share_large_" + sample2.getUid(), this.buildThumbnailLink(this.getGroupThumbnailHref(item.getResourceSummaryGroups().get(0)), contentToken, this.thumbnailMaxWidth, this.thumbnailHeight), holder, this.thumbnailMaxWidth, this.thumbnailHeight, this.thumbnailMaxWidth, this.thumbnailHeight, this.getTypeIcon(item.getResourceSummaryGroups().get(0))) : (this.shadowEnabled ? this.thumbnailShadowsUtils.createShadowDrawable(this.getTypeIcon(item.getResourceSummaryGroups().get(0)), false) : this.getTypeIcon(item.getResourceSummaryGroups().get(0))));
                setCursorDrawable(holder, overlaid);
            }
        }
        // A share viewed since its last change gets no background (resource 0); any other share
        // gets backgroundResId.
        if (holder.getBackgroundView() != null) {
            if (item.isViewedSinceShareLastModified()) {
                holder.getBackgroundView().setBackgroundResource(0);
            }
            else {
                holder.getBackgroundView().setBackgroundResource(this.backgroundResId);
            }
        }
    }

    /**
     * Paints the content layout black; the color argument does not change the result.
     */
    private static void clearBackground(ContainersViewHolder holder, int color)
    {
        if (holder.getContentLayout() != null)
        {
            holder.getContentLayout().setBackgroundColor(Color.BLACK);
        }
    }

    private static void setPreviewDrawable(ContainersViewHolder holder, Drawable drawable)
    {
        if (holder.getThumbnailView() != null)
        {
            holder.getThumbnailView().setImageDrawable(drawable);
        }
    }

    /**
     * Targets the share thumbnail view of cursor rows rather than the list thumbnail view.
     */
    private static void setCursorDrawable(CursorViewHolder holder, Drawable drawable) {
        if (holder.getShareThumbnailView() != null) {
            holder.getShareThumbnailView().setImageDrawable(drawable);
        }
    }

    private static void setImageResource2(ContainersViewHolder holder, int resId)
    {
        if (holder.getThumbnailView() != null)
        {
            holder.getThumbnailView().setImageResource(resId);
        }
    }

    private static void setImageDrawable2(ContainersViewHolder holder, Drawable drawable)
    {
        if (holder.getThumbnailView() != null)
        {
            holder.getThumbnailView().setImageDrawable(drawable);
        }
    }

    /**
     * Loads a linked thumbnail into the holder's thumbnail view. If the uid, the link or its
     * content token is missing, or no request can be obtained, the type icon is returned directly.
     * The view's tag is set to the request key before loading, so a drawable delivered later
     * through thumbnailResponseListener lands only if the view was not rebound in the meantime.
     */
    private Drawable loadLinkThumbnail(String uid, ThumbnailLinkBuilderImpl thumbnailLink, ContainersViewHolder holder, int width, int height, int maxWidth, int maxHeight, BitmapDrawable defaultThumbnail)
    {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(uid) && thumbnailLink != null && !thumbnailLink.isContentTokenNull())
        {
            if (thumbnailCacheManagerProvider != null)
            {
                final ThumbnailCacheManagerImpl.CloudLoadRequest request = ThumbnailCacheManagerImpl.CloudLoadRequest.obtain(log);
                if (request != null)
                {
                    request.setup(uid, null, thumbnailLink, maxWidth, maxHeight, this.thumbnailResponseListener);
                    request.setSize(width, height);
                    holder.getThumbnailView().setTag(request.getKey());
                    request.setSelectable(holder.isSelectable());
                    request.setTarget(new WeakReference<View>(holder.getThumbnailView()));
                    request.putExtra("create_shadow", shadowEnabled);
                    request.setCacheable(true);
                    // Loading follows pagingActivity.hasMore() when a paging activity is set, and
                    // is always allowed otherwise.
                    if (pagingActivity != null) {
                        request.setLoadAllowed(pagingActivity.hasMore());
                    } else {
                        request.setLoadAllowed(true);
                    }
                    request.setAlpha(holder.getAlpha());
                    holder.getThumbnailView().setAdjustViewBounds(false);
                    request.setAdjustViewBounds(false);
                    // A null result or any exception from loadDrawable falls through to the
                    // fallback icon below.
                    try {
                        drawable = thumbnailCacheManagerProvider.getThumbnailCacheManager().loadDrawable(request);
                    }
                    catch (Exception e){
                        drawable = null;
                    }
                }
            }
        }
        // The fallback icon gets the same shadow treatment that processDrawable gives loaded
        // thumbnails.
        if (drawable == null) {
            drawable = defaultThumbnail;
            if (shadowEnabled) {
                drawable = thumbnailShadowsUtils.createShadowDrawable(defaultThumbnail, false);
            }
        }
        return drawable;
    }

    /**
     * Follows the same flow as loadLinkThumbnail, but the request carries no link. It gets the
     * literal "fake" in its place and the playlist tag in the share_playlist_key extra. An empty
     * uid returns the fallback icon without building a request.
     */
    private Drawable loadPlaylistThumbnail(String uid, SharePlaylistRequestTag sharePlaylistRequestTag, ContainersViewHolder holder, int width, int height, int maxWidth, int maxHeight, BitmapDrawable defaultThumbnail)
    {
        Drawable drawable = null;
        if (TextUtils.isEmpty(uid)) {
            drawable = defaultThumbnail;
            if (shadowEnabled) {
                drawable = thumbnailShadowsUtils.createShadowDrawable(defaultThumbnail, false);
            }
        }
        else {
            if (thumbnailCacheManagerProvider != null) {
                final ThumbnailCacheManagerImpl.CloudLoadRequest request = ThumbnailCacheManagerImpl.CloudLoadRequest.obtain(log);
                if (request != null) {
                    request.setup(uid, "fake", null, maxWidth, maxHeight, thumbnailResponseListener);
                    request.setSize(width, height);
                    holder.getThumbnailView().setTag(request.getKey());
                    request.setSelectable(holder.isSelectable());
                    request.setTarget(new WeakReference<View>(holder.getThumbnailView()));
                    request.putExtra("create_shadow", shadowEnabled);
                    request.putExtra("share_playlist_key", sharePlaylistRequestTag);
                    request.setCacheable(true);
                    request.setLoadAllowed(pagingActivity.hasMore());
                    request.setAlpha(holder.getAlpha());
                    holder.getThumbnailView().setAdjustViewBounds(false);
                    request.setAdjustViewBounds(false);
                    try {
                        drawable = thumbnailCacheManagerProvider.getThumbnailCacheManager().loadDrawable(request);
                    }
                    catch (Exception e) {
                        drawable = null;
                    }
                }
            }
            if (drawable == null) {
                drawable = defaultThumbnail;
                if (shadowEnabled) {
                    drawable = thumbnailShadowsUtils.createShadowDrawable(defaultThumbnail, false);
                }
            }
        }
        return drawable;
    }

    /**
     * Cursor variant: targets the share thumbnail view, is never selectable, and sets "no_stretch"
     * so processDrawable builds the shadow without stretching.
     */
    private Drawable loadCursorLinkThumbnail(String uid, ThumbnailLinkBuilderImpl thumbnailLink, CursorViewHolder holder, int width, int height, int maxWidth, int maxHeight, BitmapDrawable defaultThumbnail) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(uid) && thumbnailLink != null && !thumbnailLink.isContentTokenNull()) {
            if (this.thumbnailCacheManagerProvider != null) {
                final ThumbnailCacheManagerImpl.CloudLoadRequest request = ThumbnailCacheManagerImpl.CloudLoadRequest.obtain(this.log);
                if (request != null) {
                    request.setup(uid, null, thumbnailLink, maxWidth, maxHeight, this.thumbnailResponseListener);
                    request.setSize(width, height);
                    holder.getShareThumbnailView().setTag(request.getKey());
                    request.setSelectable(false);
                    request.setTarget(new WeakReference<View>(holder.getShareThumbnailView()));
                    request.putExtra("create_shadow", this.shadowEnabled);
                    request.putExtra("no_stretch", true);
                    request.setCacheable(true);
                    request.setLoadAllowed(this.pagingActivity.hasMore());
                    request.setAlpha(holder.getAlpha());
                    // Unlike the holder list loaders, this variant leaves the view's own
                    // adjust-view-bounds setting untouched; only the request's is set.
                    request.setAdjustViewBounds(false);
                    try {
                        drawable = this.thumbnailCacheManagerProvider.getThumbnailCacheManager().loadDrawable(request);
                    }
                    catch (Exception ex) {
                        drawable = null;
                    }
                }
            }
        }
        if (drawable == null) {
            drawable = defaultThumbnail;
            if (this.shadowEnabled) {
                drawable = this.thumbnailShadowsUtils.createShadowDrawable(defaultThumbnail, false);
            }
        }
        return drawable;
    }

    /**
     * Playlist counterpart of loadCursorLinkThumbnail. The request targets the share thumbnail
     * view, is not selectable, sets no_stretch and carries the playlist tag.
     */
    private Drawable loadCursorPlaylistThumbnail(String uid, SharePlaylistRequestTag sharePlaylistRequestTag, CursorViewHolder holder, int width, int height, int maxWidth, int maxHeight, BitmapDrawable defaultThumbnail) {
        Drawable drawable = null;
        if (TextUtils.isEmpty(uid)) {
            drawable = defaultThumbnail;
            if (this.shadowEnabled) {
                drawable = this.thumbnailShadowsUtils.createShadowDrawable(defaultThumbnail, false);
            }
        }
        else {
            if (this.thumbnailCacheManagerProvider != null) {
                final ThumbnailCacheManagerImpl.CloudLoadRequest request = ThumbnailCacheManagerImpl.CloudLoadRequest.obtain(this.log);
                if (request != null) {
                    request.setup(uid, "fake", null, maxWidth, maxHeight, this.thumbnailResponseListener);
                    request.setSize(width, height);
                    holder.getShareThumbnailView().setTag(request.getKey());
                    request.setSelectable(false);
                    request.setTarget(new WeakReference<View>(holder.getShareThumbnailView()));
                    request.putExtra("create_shadow", this.shadowEnabled);
                    request.putExtra("no_stretch", true);
                    request.putExtra("share_playlist_key", sharePlaylistRequestTag);
                    request.setCacheable(true);
                    request.setLoadAllowed(this.pagingActivity.hasMore());
                    request.setAlpha(holder.getAlpha());
                    request.setAdjustViewBounds(false);
                    try {
                        drawable = this.thumbnailCacheManagerProvider.getThumbnailCacheManager().loadDrawable(request);
                    }
                    catch (Exception ex) {
                        drawable = null;
                    }
                }
            }
            if (drawable == null) {
                drawable = defaultThumbnail;
                if (this.shadowEnabled) {
                    drawable = this.thumbnailShadowsUtils.createShadowDrawable(defaultThumbnail, false);
                }
            }
        }
        return drawable;
    }

    /**
     * Playlist loader for a bare ImageView, as used for groupspace buttons and home tiles. With no
     * holder, no alpha is set, and the image view itself carries the request key tag.
     */
    private Drawable loadImageViewPlaylistThumbnail(String uid, SharePlaylistRequestTag sharePlaylistRequestTag, ImageView imageView, int width, int height, int maxWidth, int maxHeight, BitmapDrawable defaultThumbnail) {
        Drawable drawable = null;
        if (TextUtils.isEmpty(uid)) {
            drawable = defaultThumbnail;
            if (this.shadowEnabled) {
                drawable = this.thumbnailShadowsUtils.createShadowDrawable(defaultThumbnail, false);
            }
        }
        else {
            if (this.thumbnailCacheManagerProvider != null) {
                final ThumbnailCacheManagerImpl.CloudLoadRequest request = ThumbnailCacheManagerImpl.CloudLoadRequest.obtain(this.log);
                if (request != null) {
                    request.setup(uid, "fake", null, maxWidth, maxHeight, this.thumbnailResponseListener);
                    request.setSize(width, height);
                    imageView.setTag(request.getKey());
                    request.setSelectable(false);
                    request.setTarget(new WeakReference<View>(imageView));
                    request.putExtra("create_shadow", this.shadowEnabled);
                    request.putExtra("no_stretch", true);
                    request.putExtra("share_playlist_key", sharePlaylistRequestTag);
                    request.setCacheable(true);
                    request.setLoadAllowed(this.pagingActivity.hasMore());
                    request.setAdjustViewBounds(false);
                    try {
                        drawable = this.thumbnailCacheManagerProvider.getThumbnailCacheManager().loadDrawable(request);
                    }
                    catch (Exception ex) {
                        drawable = null;
                    }
                }
            }
            if (drawable == null) {
                drawable = defaultThumbnail;
                if (this.shadowEnabled) {
                    drawable = this.thumbnailShadowsUtils.createShadowDrawable(defaultThumbnail, false);
                }
            }
        }
        return drawable;
    }

    /**
     * Linked-thumbnail loader for a bare ImageView. It mirrors loadCursorLinkThumbnail without
     * holder alpha, and returns the fallback icon when the uid, link or token is missing.
     */
    private Drawable loadImageViewLinkThumbnail(final String uid, final ThumbnailLinkBuilderImpl thumbnailLink, final ImageView imageView, final int width, final int height, final int maxWidth, final int maxHeight, final BitmapDrawable defaultThumbnail) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(uid) && thumbnailLink != null && !thumbnailLink.isContentTokenNull()) {
            if (this.thumbnailCacheManagerProvider != null) {
                final ThumbnailCacheManagerImpl.CloudLoadRequest request = ThumbnailCacheManagerImpl.CloudLoadRequest.obtain(this.log);
                if (request != null) {
                    request.setup(uid, null, thumbnailLink, maxWidth, maxHeight, this.thumbnailResponseListener);
                    request.setSize(width, height);
                    imageView.setTag(request.getKey());
                    request.setSelectable(false);
                    request.setTarget(new WeakReference<View>(imageView));
                    request.putExtra("create_shadow", this.shadowEnabled);
                    request.putExtra("no_stretch", true);
                    request.setCacheable(true);
                    request.setLoadAllowed(this.pagingActivity.hasMore());
                    request.setAdjustViewBounds(false);
                    try {
                        drawable = this.thumbnailCacheManagerProvider.getThumbnailCacheManager().loadDrawable(request);
                    }
                    catch (Exception ex) {
                        drawable = null;
                    }
                }
            }
        }
        if (drawable == null) {
            drawable = defaultThumbnail;
            if (this.shadowEnabled) {
                drawable = this.thumbnailShadowsUtils.createShadowDrawable(defaultThumbnail, false);
            }
        }
        return drawable;
    }

    /**
     * Binds one resource row by type. Pictures and videos get a thumbnail, playlists get the
     * playlist loader, and the other types get text plus a fixed icon. Holders that are not
     * ShareResourceViewHolder are ignored.
     */
    @Override
    public final void visitShareResourceDescriptionItem(final ShareResourceDescriptionItem item, final ResourceViewHolder holder) {
        if (!(holder instanceof ShareResourceViewHolder)) {
            return;
        }
        final ShareResourceViewHolder shareResourceViewHolder = (ShareResourceViewHolder)holder;
        final boolean isPicture = CsDtoBuilder.isPicture(item);
        final boolean isVideo = CsDtoBuilder.isVideo(item);
        final boolean isSong = CsDtoBuilder.isSong(item);
        final boolean isDocument = CsDtoBuilder.isDocument(item);
        final boolean isFile = CsDtoBuilder.isFile(item);
        final boolean isPlaylist = CsDtoBuilder.isPlaylist(item);
        final boolean isVideoPlaylist = CsDtoBuilder.isVideoPlaylist(item);
        final boolean isFolder = CsDtoBuilder.isFolder(item);
        final boolean isContact = CsDtoBuilder.isContact(item);
        final boolean isMessage = CsDtoBuilder.isMessage(item);
        // Branches are tried in this order, so an item matching several type predicates takes the
        // first one. The link request uses thumbnailSize for both the link and the view.
        if (isPicture || isVideo) {
            final Drawable overlaid = this.loadLinkThumbnail(item.getUid(), this.buildThumbnailLink(this.getItemThumbnailHref(item), item.getContentToken(), this.thumbnailSize, this.thumbnailSize), shareResourceViewHolder, this.thumbnailSize, this.thumbnailSize, this.thumbnailSize, this.thumbnailSize, this.getTypeIcon(item));
            setPreviewDrawable(shareResourceViewHolder, overlaid);
            setOverlayVisible(shareResourceViewHolder, isVideo);
        }
        else if (isPlaylist || isVideoPlaylist) {
            // -16777216 equals Color.BLACK (0xFF000000).
            clearBackground(shareResourceViewHolder, -16777216);
            setPrimaryText(shareResourceViewHolder, item.getName());
            setOwnerText(shareResourceViewHolder, "");
            // Playlist tags here use the visitor's contentToken from setContentToken, not the
            // item's own token.
            final Drawable overlaid2 = this.loadPlaylistThumbnail(item.getUid(), buildPlaylistTag(this.contentToken, item), shareResourceViewHolder, this.thumbnailSize, this.thumbnailSize, this.thumbnailSize, this.thumbnailSize, this.getTypeIcon(item));
            // The cast assumes the ShareResourceViewHolder is also a CursorViewHolder. The
            // drawable goes to the share thumbnail view when one exists, and to the list thumbnail
            // view otherwise.
            if (((CursorViewHolder)holder).getShareThumbnailView() != null) {
                setCursorDrawable((CursorViewHolder)shareResourceViewHolder, overlaid2);
            }
            else {
                setImageDrawable2(shareResourceViewHolder, overlaid2);
            }
            setOverlayVisible(shareResourceViewHolder, false);
        }
        else if (isSong || isFolder) {
            setPrimaryText(shareResourceViewHolder, item.getName());
            setSecondaryText(shareResourceViewHolder, "");
            if (shareResourceViewHolder.getDateView() != null) {
                shareResourceViewHolder.getDateView().setText("");
            }
            // Folders pass their item count, as a string, into the R.string.nC format shown in the
            // owner view; songs clear that view.
            if (isFolder) {
                setDateText(shareResourceViewHolder, String.format(this.context.getString(R.string.nC), String.valueOf(item.getCount())));
            }
            else {
                setDateText(shareResourceViewHolder, "");
            }
            setOwnerText(shareResourceViewHolder, "");
            // The thumbnail is cleared and given LinearLayout params of zero width, height
            // R.dimen.g and left margin R.dimen.h.
            setImageDrawable2(shareResourceViewHolder, null);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, this.resourcesHelper.getDimensionPixelSize(R.dimen.g));
            layoutParams.setMargins(this.resourcesHelper.getDimensionPixelSize(R.dimen.h), 0, 0, 0);
            shareResourceViewHolder.getThumbnailView().setLayoutParams(layoutParams);
        }
        else if (isDocument) {
            setPrimaryText(shareResourceViewHolder, item.getName());
            setDateText(shareResourceViewHolder, "");
            // Because of how the text helpers map to views, documents show their short modified
            // date in the size view and their formatted size in the date view.
            setSecondaryText(shareResourceViewHolder, this.detailFormatter.formatDateShort(item.getLastModifiedDate(), true));
            setSizeText(shareResourceViewHolder, item.getSize(), item.getFormattedSize(this.detailFormatter));
            setOwnerText(shareResourceViewHolder, "");
            int defaultIcon = R.drawable.aX;
            if (shareResourceViewHolder.getThumbnailView() != null && item != null) {
                // The icon comes from the item's extension, with R.drawable.aX as the default.
                setImageResource2(shareResourceViewHolder, SyncDrive.getFileIcon(item.getExtension(), defaultIcon));
            }
        }
        else if (isFile) {
            setPrimaryText(shareResourceViewHolder, item.getName());
            setDateText(shareResourceViewHolder, "");
            setSecondaryText(shareResourceViewHolder, this.detailFormatter.formatDateShort(item.getLastModifiedDate(), true));
            setSizeText(shareResourceViewHolder, item.getSize(), item.getFormattedSize(this.detailFormatter));
            setOwnerText(shareResourceViewHolder, "");
            setImageResource2(shareResourceViewHolder, R.drawable.E);
        }
        else if (isMessage) {
            setPrimaryText(shareResourceViewHolder, item.getName());
            setOwnerText(shareResourceViewHolder, "");
            // Messages hide the details, date and size views outright instead of clearing their
            // text; these views must exist, since they are used without null checks.
            shareResourceViewHolder.getDetailsView().setVisibility(View.GONE);
            shareResourceViewHolder.getDateView().setVisibility(View.GONE);
            shareResourceViewHolder.getSizeView().setVisibility(View.GONE);
        }
        else if (isContact) {
            setPrimaryText(shareResourceViewHolder, item.getName());
            shareResourceViewHolder.getDateView().setVisibility(View.GONE);
            shareResourceViewHolder.getSizeView().setVisibility(View.GONE);
            setImageResource2(shareResourceViewHolder, R.drawable.y);
        }
        else {
            final Object[] array = { item.getType(), item.getSubType() };
        }
        // Every item that reaches this point has the overlay view set to match item.isSelected().
        setCheckVisible(shareResourceViewHolder, item.isSelected());
    }

    /**
     * Binds a groupspace cover: title, styled subtitle, preview buttons, and a background fetch
     * that refills the buttons for shares with more than one resource. The owner is preferred over
     * the sharer. A sharer with an empty uid switches the title to the sharer's name and the
     * member line to R.string.yr. A null sharer keeps the member count.
     */
    public final void bindGroupspaceCover(final ShareDescriptionItem shareContainerItem, final GroupspaceCoverViewHolder groupspaceCoverViewHolder) {
        final Context context = groupspaceCoverViewHolder.itemView.getContext();
        // The holder's tag records which share it shows; the fetch callback compares against it to
        // drop results for a rebound holder.
        groupspaceCoverViewHolder.setTag(shareContainerItem);
        User sharer = shareContainerItem.getOwner();
        if (sharer == null) {
            sharer = shareContainerItem.getSharer();
        }
        boolean showMemberCount = true;
        if (sharer != null && TextUtils.isEmpty(sharer.getUid())) {
            showMemberCount = false;
        }
        if (showMemberCount) {
            groupspaceCoverViewHolder.getTitleView().setText(R.string.yx);
        }
        else {
            final String displayedName = sharer.getDisplayedName(context.getString(R.string.cF), context.getString(R.string.cE));
            groupspaceCoverViewHolder.getTitleView().setText(displayedName);
        }
        final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(this.context.getString(R.string.pB));
        String name;
        // Uses the first resource's name in single quotes, or the platform untitled string when
        // there is no resource or its name is empty.
        if (shareContainerItem == null || shareContainerItem.getResources() == null || shareContainerItem.getResources().size() <= 0 || TextUtils.isEmpty(shareContainerItem.getResources().get(0).getName())) {
            name = this.context.getString(android.R.string.untitled);
        }
        else {
            name = "'" + shareContainerItem.getResources().get(0).getName() + "'";
        }
        final int length = spannableStringBuilder.length();
        // The name is coloured Color.DKGRAY (-12303292) over exactly its own characters. Flag 33
        // is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text appended after it stays uncoloured.
        spannableStringBuilder.append(name).setSpan(new ForegroundColorSpan(-12303292), length, name.length() + length, 33);
        final int totalResourceCount = shareContainerItem.getTotalResourceCount();
        // The plural counts the resources besides the named one: a total of 5 selects the quantity
        // string for 4.
        final String quantityString = context.getResources().getQuantityString(R.plurals.x, totalResourceCount - 1, totalResourceCount - 1);
        spannableStringBuilder.append(" ").append(quantityString);
        String memberCountText;
        if (showMemberCount) {
            final int totalMemberCount = shareContainerItem.getTotalMemberCount();
            memberCountText = context.getResources().getQuantityString(R.plurals.y, totalMemberCount, totalMemberCount);
        }
        else {
            memberCountText = context.getString(R.string.yr);
        }
        spannableStringBuilder.append(" ").append(memberCountText);
        // The subtitle ends with a newline and the relative time of the share's last change.
        final String formatRelativeTime = groupspaceCoverViewHolder.formatRelativeTime(shareContainerItem.getLastModifiedDate().getTime());
        spannableStringBuilder.append("\n").append(formatRelativeTime);
        groupspaceCoverViewHolder.getSubtitleView().setText(spannableStringBuilder);
        ResourceSummaryGroup resourceSummaryGroup = null;
        if (shareContainerItem.getResourceSummaryGroupCount() > 0) {
            resourceSummaryGroup = shareContainerItem.getResourceSummaryGroups().get(0);
        }
        ShareResourceDescriptionItem shareResourceDescriptionItem = null;
        if (resourceSummaryGroup != null) {
            shareResourceDescriptionItem = resourceSummaryGroup.getSample();
        }
        final ImageButton[] actionButtons = groupspaceCoverViewHolder.getActionButtons();
        // Buttons are filled at once from groupItemsCache, so a rebind shows earlier fetch results
        // before the new fetch completes.
        this.bindPreviewButtons(shareContainerItem, totalResourceCount, resourceSummaryGroup, shareResourceDescriptionItem, actionButtons, groupspaceCoverViewHolder);
        if (shareResourceDescriptionItem != null && totalResourceCount > 1) {
            // showMemberCount is passed as the listener's forceRefresh flag.
            new ShareVisitorImpl$ShareThumbnailListener(this, this.log, shareContainerItem, shareContainerItem.getContentToken(), null, null, showMemberCount) {
                @Override
                public void onThumbnailsLoaded(final List<ShareResourceDescriptionItem> list) {
                    final Object tag = getTag();
                    final ImageButton[] buttons = getButtons();
                    final ShareDescriptionItem shareContainerItem = (ShareDescriptionItem)tag;
                    // The result is cached under the share's token before the staleness check, so
                    // even a result for a rebound holder serves the next bind.
                    ShareVisitorImpl.this.groupItemsCache.put(shareContainerItem.getContentToken(), list);
                    // Stops when the holder now shows another share.
                    if (tag == null || !tag.equals(groupspaceCoverViewHolder.getTag())) {
                        return;
                    }
                    int length;
                    if (buttons == null) {
                        length = 0;
                    }
                    else {
                        length = buttons.length;
                    }
                    // Fills at most as many buttons as there are both items and buttons, skipping
                    // any button not attached to a window.
                    for (int i = 0; i < list.size() && i < length; ++i) {
                        final ShareResourceDescriptionItem item = list.get(i);
                        final ImageView imageView = buttons[i];
                        if (isAttachedToWindow(imageView)) {
                            final String uid = item.getUid();
                            // For the load, the uid gets the share's last-modified millis
                            // appended, and it is restored afterwards because the item also lives
                            // in groupItemsCache. For example, uid "a1" and time 42 give "a142".
                            item.setUid(uid + shareContainerItem.getLastModifiedDate().getTime());
                            imageView.setImageDrawable(ShareVisitorImpl.this.resolveDrawable(item, imageView, shareContainerItem.getContentToken(), item.getSample()));
                            imageView.setVisibility(View.VISIBLE);
                            item.setUid(uid);
                        }
                    }
                    // The badge is updated only here, after the fetch, because bindPreviewButtons
                    // hides it on every bind.
                    ShareVisitorImpl.this.bindGroupspaceCount(shareContainerItem, groupspaceCoverViewHolder);
                }
            }.setTag(shareContainerItem).setButtons(actionButtons).execute(new Void[0]);
        }
    }

    /**
     * Shows the overflow badge only when resources outnumber the buttons. Its argument is the
     * total minus 3, not minus the button count, so 7 resources give 4.
     */
    public final void bindGroupspaceCount(ShareDescriptionItem shareContainerItem, GroupspaceCoverViewHolder groupspaceCoverViewHolder)
    {
        final int totalResourceCount = shareContainerItem.getTotalResourceCount();
        final int length = groupspaceCoverViewHolder.getActionButtons().length;
        final TextView lastBadgeView = groupspaceCoverViewHolder.getLastBadgeView();
        if (totalResourceCount > length) {
            lastBadgeView.setVisibility(View.VISIBLE);
            lastBadgeView.setText(context.getString(R.string.pn, totalResourceCount - 3));
        } else {
            lastBadgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the preview buttons from groupItemsCache. If nothing is cached and a sample exists, a
     * one-item list holding the sample is cached and used. Button i shows item i, resolved with
     * the same uid suffix as the fetch callback, or the group's type icon when there is no item i.
     * The badge is always hidden here.
     */
    private void bindPreviewButtons(ShareDescriptionItem shareContainerItem, int totalResourceCount, ResourceSummaryGroup shareResourceSummaryGroupItem, ShareResourceDescriptionItem shareResourceDescriptionItem, ImageButton[] array, GroupspaceCoverViewHolder groupspaceCoverViewHolder)
    {
        final List<ShareResourceDescriptionItem> list = this.groupItemsCache.get(shareContainerItem.getContentToken());
        List<ShareResourceDescriptionItem> list2;
        if (shareResourceDescriptionItem != null && list == null) {
            list2 = new ArrayList<>();
            list2.add(shareResourceDescriptionItem);
            groupItemsCache.put(shareContainerItem.getContentToken(), list2);
        } else {
            list2 = list;
        }
        for (int i = 0; i < array.length; ++i) {
            final ImageButton imageView = array[i];
            final BitmapDrawable typeIcon = getTypeIcon(shareResourceSummaryGroupItem);
            if (list2 != null && i < list2.size()) {
                final ShareResourceDescriptionItem shareResourceDescriptionItem2 = list2.get(i);
                final String uid = shareResourceDescriptionItem2.getUid();
                shareResourceDescriptionItem2.setUid(uid + shareContainerItem.getLastModifiedDate().getTime());
                imageView.setImageDrawable(this.resolveDrawable(shareResourceDescriptionItem2, imageView, shareContainerItem.getContentToken(), shareResourceDescriptionItem2.getSample()));
                shareResourceDescriptionItem2.setUid(uid);
            } else {
                imageView.setImageDrawable(typeIcon);
            }
            // Buttons past the list size are hidden, and a null list hides every button.
            imageView.setVisibility(((list2 == null) ? 0 : list2.size()) > i ? View.VISIBLE : View.GONE);
        }
        if(list2!=null) {
            list2.size();
        }

        groupspaceCoverViewHolder.getActionButtons();
        final TextView lastBadgeView = groupspaceCoverViewHolder.getLastBadgeView();

        lastBadgeView.setVisibility(View.GONE);
    }

    /**
     * Chooses a drawable for one resource in a bare ImageView. A null resource gives the
     * R.drawable.aX icon, with a shadow if enabled. Playlists load by playlist tag, using
     * imageToken as its token. Pictures, videos and songs load by link, with the href taken from
     * resourceGroup's sample rather than from the resource, so resourceGroup must be non-null
     * there. Other types show resourceGroup's type icon.
     */
    private Drawable resolveDrawable(ShareResourceDescriptionItem shareResourceDescriptionItem, ImageView imageView, String imageToken, ResourceGroup resourceGroup) {
        Drawable drawable = null;


        if (shareResourceDescriptionItem != null) {
            boolean playlistToken = CsDtoBuilder.isPlaylist(shareResourceDescriptionItem) || CsDtoBuilder.isVideoPlaylist(shareResourceDescriptionItem);
            if (!playlistToken) {
                boolean imgVidCheckBool = CsDtoBuilder.isPicture(shareResourceDescriptionItem) || CsDtoBuilder.isVideo(shareResourceDescriptionItem) || CsDtoBuilder.isSong(shareResourceDescriptionItem);
                if(!imgVidCheckBool){
                    drawable = shadowEnabled ? thumbnailShadowsUtils.createShadowDrawable(getTypeIcon(resourceGroup), false) : getTypeIcon(resourceGroup);
                }else {
                    final String contentToken = shareResourceDescriptionItem.getContentToken();
                    drawable = loadImageViewLinkThumbnail(shareResourceDescriptionItem.getUid(), buildThumbnailLink(getItemThumbnailHref(resourceGroup.getSample()), contentToken, thumbnailSize, thumbnailSize), imageView, thumbnailSize, thumbnailSize, thumbnailSize, thumbnailSize, getTypeIcon(resourceGroup));
                }
            } else{
               drawable = loadImageViewPlaylistThumbnail(shareResourceDescriptionItem.getUid(), buildPlaylistTag(imageToken, shareResourceDescriptionItem), imageView, thumbnailSize, thumbnailSize, thumbnailSize, thumbnailSize, getTypeIcon(resourceGroup));
            }

        } else {
            if (shadowEnabled) {
                drawable = thumbnailShadowsUtils.createShadowDrawable(loadBitmapDrawable(R.drawable.aX), false);
            } else {
                drawable = loadBitmapDrawable(R.drawable.aX);
            }
        }

        return drawable;
    }

    /**
     * Looks up the sharer's phone number in the device contacts and, on a match, shows the
     * contact's name and photo. Returns true only on a match. A missing sharer or number, no rows,
     * or any exception returns false, and the caller then sets the defaults.
     */
    private boolean bindSharerContact(final ShareDescriptionItem shareContainerItem, final CursorViewHolder cursorViewHolder) {
        Cursor query = null;
        try {
            final User sharer = shareContainerItem.getSharer();
            if (sharer == null) {
                return false;
            }
            final String phoneNumber = sharer.getPhoneNumber();
            if (phoneNumber == null) {
                return false;
            }
            // The number is URL-encoded as UTF-8 before it is appended to the PhoneLookup filter
            // URI.
            query = this.context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, URLEncoder.encode(phoneNumber, "UTF-8")), contactProjection, null, null, null);
            if (query != null && query.getCount() > 0) {
                final Object[] array = { phoneNumber };
                query.moveToFirst();
                final String string = query.getString(query.getColumnIndex("display_name"));
                // A contact named exactly "Unknown" is replaced by the sharer's displayed name. A
                // null name throws into the catch, so the method returns false.
                if (string.equals("Unknown")) {
                    cursorViewHolder.getSharerNameView().setText(shareContainerItem.getSharer().getDisplayedName(this.context.getString(R.string.cF), this.context.getString(R.string.cE)));
                }
                else {
                    cursorViewHolder.getSharerNameView().setText(string);
                }
                final String string2 = query.getString(query.getColumnIndex("photo_thumb_uri"));
                if (string2 != null) {
                    // Picasso fits the contact photo into the avatar view and shows aK while
                    // loading.
                    this.picasso.load(string2).placeholder(R.drawable.aK).fit().into(cursorViewHolder.getSharerAvatarView());
                }
                else {
                    cursorViewHolder.getSharerAvatarView().setImageResource(R.drawable.aK);
                }
                query.close();
                return true;
            }
            if (query != null) {
                query.close();
            }
        }
        catch (Exception ex) {
        }
        finally {
            // The finally block closes the cursor on every exit path, including the early returns
            // above.
            if (query != null) {
                query.close();
            }
        }
        return false;
    }

    public final void setBackgroundResId(int backgroundResId)
    {
        this.backgroundResId = backgroundResId;
    }

    /**
     * Callbacks shared by every CloudLoadRequest built in this class.
     */
    private ThumbnailCacheManager.OnLoadResponseListener thumbnailResponseListener = new ThumbnailCacheManager.OnLoadResponseListener() {
        @Override
        public final void onDrawableLoaded(final ThumbnailCacheManager.LoadRequest request, final Drawable drawable) {
            // A null drawable, or a missing paging activity or activity, is dropped without
            // touching any view.
            if (drawable != null && ShareVisitorImpl.this.pagingActivity != null && ShareVisitorImpl.this.pagingActivity.getActivity() != null) {
                // View work is posted to the activity's UI thread.
                ShareVisitorImpl.this.pagingActivity.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // b records whether the drawable was shown; every path that does not show
                        // it sets b to false.
                        boolean b = true;
                        final Object target = request.getTarget();
                        if (target != null) {
                            if (target instanceof WeakReference && ((WeakReference)target).get() instanceof ImageView) {
                                final ImageView imageView = (ImageView)((WeakReference)target).get();
                                // the view may have been recycled for another request in the meantime
                                if (imageView != null && request.getKey() != null && (String)imageView.getTag() != null && (request.getKey() == (String)imageView.getTag() || TextUtils.equals(request.getKey(), (String)imageView.getTag()))) {
                                    // A RecyclingBitmapDrawable whose bitmap is already recycled
                                    // is not shown.
                                    if (drawable instanceof RecyclingBitmapDrawable) {
                                        if (((RecyclingBitmapDrawable)drawable).isRecycled()) {
                                            final Log log = ShareVisitorImpl.this.log;
                                            b = false;
                                        }
                                        else {
                                            imageView.setImageDrawable(drawable);
                                        }
                                    }
                                    else {
                                        imageView.setImageDrawable(drawable);
                                    }
                                }
                                else {
                                    b = false;
                                }
                            }
                            else {
                                b = false;
                            }
                        }
                        else {
                            final Log log = ShareVisitorImpl.this.log;
                            b = false;
                        }
                        // Whichever check failed, a RecyclingBitmapDrawable that did not reach a
                        // view is marked as not displayed.
                        if (!b && drawable instanceof RecyclingBitmapDrawable) {
                            ((RecyclingBitmapDrawable)drawable).setDisplayed(false);
                        }
                    }
                });
            }
        }

        @Override
        public final void onLoadFailed(final ThumbnailCacheManager.LoadRequest request, final Throwable t) {
            // A failure changes nothing on screen: the view keeps the fallback icon its loader
            // returned.
            final Log log = ShareVisitorImpl.this.log;
            final Object[] array = { request.getKey(), t.getMessage() };
        }

        @Override
        public final Drawable processDrawable(Drawable drawable, final ThumbnailCacheManager.LoadRequest loadRequest) {
            // Wraps the loaded drawable in a shadow when the request's create_shadow extra is
            // true. no_stretch defaults to false, so holder list loads pass false to
            // createShadowDrawable while cursor and image-view loads pass true.
            if (((ThumbnailCacheManagerImpl.CloudLoadRequest) loadRequest).getExtra("create_shadow") != null && (Boolean)((ThumbnailCacheManagerImpl.CloudLoadRequest) loadRequest).getExtra("create_shadow")) {
                boolean noStretch = false;
                if (((ThumbnailCacheManagerImpl.CloudLoadRequest) loadRequest).getExtra("no_stretch") != null) {
                    noStretch = (Boolean)((ThumbnailCacheManagerImpl.CloudLoadRequest) loadRequest).getExtra("no_stretch");
                }
                drawable = ShareVisitorImpl.this.thumbnailShadowsUtils.createShadowDrawable(drawable, noStretch);
            }
            return drawable;
        }

        @Override
        public final void onValueLoaded(final ThumbnailCacheManager.LoadRequest loadRequest, final String s) {
        }
    };

    /**
     * Below API 19 (KitKat), View.isAttachedToWindow does not exist, so every view counts as
     * attached.
     */
    @TargetApi(19)
    protected static boolean isAttachedToWindow(View view) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            return view.isAttachedToWindow();
        }
    }

    /**
     * Binds a home share tile, and only for a SharesView holder with a Share item. The type icon
     * goes in first and is replaced by resolveDrawable's result. Only when that result is null
     * does a background fetch run, by label, type and subtype.
     */
    @Override
    public final void visitShareDataItem(ShareDataItem item, HomeSharesViewHolder holder) {
        boolean hasSharesView = holder instanceof SharesView;
        boolean isShare = item instanceof Share;
        if(hasSharesView && isShare) {
            final SharesView sharesView = (SharesView) holder;
            final Share share = (Share) item;
            final ShareResourceDescriptionItem shareResource = share.getResource();
            final ResourceSummaryGroup summary = share.getSummary();
            final ImageView imageView = sharesView.imageView;
            imageView.setImageDrawable(getTypeIcon(summary));
            Drawable overlaid = resolveDrawable(shareResource, imageView, share.getLabel(), summary);
            if(null != overlaid) {
                imageView.setImageDrawable(overlaid);
            } else {
                new ShareVisitorImpl$ShareThumbnailListener(this, this.log, share.getLabel(), shareResource.getType(), shareResource.getSubType(), false) {
                    @Override
                    public void onThumbnailsLoaded(final List<ShareResourceDescriptionItem> items) {
                        // The i <= 0 bound limits the loop to one pass, which uses items.get(0),
                        // and only if the view is still attached.
                        for (int i = 0; i < items.size() && i <= 0; ++i) {
                            ShareResourceDescriptionItem item = items.get(0);
                            if (isAttachedToWindow(imageView)) {
                                Drawable overlaid = resolveDrawable(item, imageView, share.getLabel(), item.getSample());
                                imageView.setImageDrawable(overlaid);
                            }
                        }
                    }
                }.execute(new Void[0]);
            }
        }
    }

}
