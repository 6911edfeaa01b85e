/*
 * Binds description items to list rows and loads their thumbnails through a shared thumbnail
 * cache, as a base for concrete visitors. Loads start in loadThumbnail for local files or
 * loadCloudThumbnail for cloud items. Each request tags its target ImageView with the request key
 * and reports to one ThumbnailLoadListener, which may wrap the result in a shadow drawable and,
 * through the paging activity, posts a LoadedDrawableSetter to the UI thread. That setter draws
 * only while the view's tag still matches the request key, so a rebound row does not take another
 * item's image. Other helpers toggle row views for badges, permissions, favorites and offline
 * state, and release() drops the cache, permission controller, activity and adapter.
 */
package com.bridato.syncdrive.android.ui.description.visitor;

import com.bridato.syncdrive.android.ui.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.application.ErrorListener;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.PermissionController;
import com.bridato.syncdrive.android.model.gui.description.dto.PermissionController.PermissionType;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.application.SyncDrive;
import com.bridato.syncdrive.android.ui.gui.PermissionHelper;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.RepositoryHelperUtils;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.minonia.android.ui.widgets.ShadowDrawable;
import com.minonia.containers.ContainersViewHolder;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.DescriptionItem.OfflineAccessItemState;
import com.minonia.containers.GroupDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.RepositoryDescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem.TimelineType;
import com.minonia.containers.visitors.DescriptionVisitor;
import com.minonia.thumbnails.ThumbnailCacheManager.OnLoadResponseListener;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.CloudLoadRequest;
import com.minonia.thumbnails.ThumbnailCacheManagerImpl.LocalLoadRequest;
import com.minonia.util.Log;

import java.lang.ref.WeakReference;
import com.minonia.thumbnails.RecyclingBitmapDrawable;
import com.minonia.thumbnails.ThumbnailCacheManager.LoadRequest;
import android.app.Activity;

public abstract class CachableDescriptionVisitor implements DescriptionVisitor {


    protected final Log log;

    protected final Context context;

    protected final ApiConfigManager apiConfigManager;

    /**
     * Non-final because release() nulls it; every method here except loadScaledResource checks it
     * for null before use.
     */
    private ThumbnailCacheManagerProvider thumbnailCacheProvider;

    protected final ResourcesHelper resourcesHelper;

    protected boolean highlighted = false;

    /**
     * When true, cloud loads put a shadowed type background in place of the default image, and
     * processDrawable wraps loaded bitmaps in a shadow drawable.
     */
    protected boolean backgroundsEnabled = false;

    /**
     * Has an effect only together with backgroundsEnabled; then processDrawable switches the
     * shadow drawable to bitmap mode and computes a wider width.
     */
    protected boolean shadowsEnabled;

    protected final ThumbnailShadowsUtils thumbnailShadowsUtils;

    private final BaseActivityUtils activityUtils;

    /**
     * Package-private so ThumbnailLoadListener can reach the activity whose UI thread receives
     * loaded drawables; it is null until setPagingActivity is called and again after release().
     */
    PagingActivity pagingActivity;

    protected int itemPadding;

    /**
     * Square edge read by createDescriptionItem and processDrawable; loadThumbnail takes its own
     * size parameter instead.
     */
    protected int thumbnailSize;

    protected PagingAdapter<DescriptionItem> adapter;

    /**
     * Applied in processDrawable when shadows are on: a thumbnailSize of 100 gives a width of
     * (int)(100 × 1.7777777778) = 177.
     */
    final double aspectRatio = 1.7777777778;

    /**
     * Built only when the R.bool.aP flag is true; release() clears its context and drops it.
     */
    private PermissionController permissionController = null;

    private boolean permissionsRequired = false;

    /**
     * When true, updatePermissionVisibility hides the permission view whatever the item's
     * permissions.
     */
    protected boolean hidden = false;

    /**
     * Copied into each cloud request through setLoadAllowed; local loads do not read it.
     */
    private boolean loadingEnabled = true;

    protected boolean selectionMode = false;

    /**
     * When true, updateFavoriteVisibility hides the favorite view even for favorite items.
     */
    protected boolean favoritesHidden = false;

    private final RepositoryHelperUtils repositoryHelperUtils;

    protected BitmapDrawable songBackground;

    protected BitmapDrawable pictureBackground;

    /**
     * Compared in loadCloudThumbnail against "SONG", "PICTURE", "GALLERY" and "MOVIE" to pick the
     * background to shadow; any other value, null included, picks none.
     */
    private String itemType;

    protected BitmapDrawable movieBackground;

    protected BitmapDrawable defaultBackground;

    /**
     * One listener per visitor, shared by every load request it issues; it keeps a reference back
     * to this visitor to read its flags and paging activity.
     */
    private OnLoadResponseListener loadResponseListener = new ThumbnailLoadListener(this);

    public CachableDescriptionVisitor(final Context context, Log log,
                                      ApiConfigManager apiConfigManager,
                                      ThumbnailCacheManagerProvider thumbnailCacheProvider,
                                      ResourcesHelper resourcesHelper,
                                      ThumbnailShadowsUtils thumbnailShadowsUtils,
                                      BaseActivityUtils activityUtils,
                                      RepositoryHelperUtils repositoryHelperUtils,
                                      ErrorListener errorListener) {
        this.context = context;
        this.log = log;
        this.apiConfigManager = apiConfigManager;
        this.thumbnailCacheProvider = thumbnailCacheProvider;
        this.resourcesHelper = resourcesHelper;
        this.thumbnailShadowsUtils = thumbnailShadowsUtils;
        // Shadow resources are prepared here, before any load or processDrawable can create a
        // shadow drawable.
        this.thumbnailShadowsUtils.initResources();
        // The resource flag decides whether permissions are checked per item; when false no
        // controller is built and updatePermissionVisibility treats every item as permitted.
        permissionsRequired = this.context.getResources().getBoolean(R.bool.aP);
        if (permissionsRequired) {
            permissionController = new PermissionController(null, this.log, errorListener);
        }
        this.activityUtils = activityUtils;
        this.repositoryHelperUtils = repositoryHelperUtils;
    }

    /**
     * Buffers are released and the cache cleared before the provider is dropped; afterwards loads
     * skip the cache and return their defaults, setCacheLevel does nothing, and late drawables are
     * discarded because pagingActivity is null. loadScaledResource has no such check, so it must
     * not be called after release().
     */
    @Override
    public final void release() {
        if (thumbnailCacheProvider != null) {
            thumbnailCacheProvider.getThumbnailCacheManager().releaseBuffers();
            thumbnailCacheProvider.getThumbnailCacheManager().clearCache(false);
            thumbnailCacheProvider = null;
        }
        if (permissionController != null) {
            permissionController.clearContext();
            permissionController = null;
        }
        pagingActivity = null;
        adapter = null;
    }

    /**
     * Passes level to the cache as its count; has no effect once released.
     */
    public final void setCacheLevel(int level) {
        if (thumbnailCacheProvider != null) {
            thumbnailCacheProvider.getThumbnailCacheManager().setCacheCount(level);
        }
    }

    public final void setPagingActivity(PagingActivity pagingActivity) {
        this.pagingActivity = pagingActivity;
    }

    public final void setAdapter(PagingAdapter<DescriptionItem> adapter) {
        this.adapter = adapter;
    }

    public final Context getContext() {
        return context;
    }

    /**
     * The cache is keyed by resource id alone, so a resource is decoded and scaled to targetWidth
     * × targetHeight once per cache lifetime, and a later call with other sizes gets the first
     * cached bitmap.
     */
    public final BitmapDrawable loadScaledResource(int resource, int targetWidth, int targetHeight) {
        Bitmap bitmap = thumbnailCacheProvider.getThumbnailCacheManager().getBitmap(resource);
        if (bitmap == null) {
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
                bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                thumbnailCacheProvider.getThumbnailCacheManager().putBitmap(resource, bitmap);
            } catch (Exception e) {
                Object[] args = new Object[]{resource};
            }
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static void setBackgroundBlack(ContainersViewHolder holder, int size) {
        // Does nothing when the holder has no content layout.
        if (holder.getContentLayout() != null) {
            holder.getContentLayout().setBackgroundColor(-16777216);
        }
    }

    /**
     * Like the other holder helpers here, does nothing when the holder lacks the view it writes
     * to.
     */
    public static void setIconDrawable(ContainersViewHolder holder, Drawable resource) {
        if (holder.getThumbnailView() != null) {
            holder.getThumbnailView().setImageDrawable(resource);
        }
    }

    public static void setIconBitmap(ContainersViewHolder holder, Bitmap resource) {
        if (holder.getThumbnailView() != null) {
            holder.getThumbnailView().setImageBitmap(resource);
        }
    }

    public static void setIconResource(ContainersViewHolder holder, int resourceId) {
        if (holder.getThumbnailView() != null) {
            holder.getThumbnailView().setImageResource(resourceId);
        }
    }

    /**
     * Writes to the same thumbnail view as setIconDrawable.
     */
    public static void setExtensionDrawable(ContainersViewHolder holder, Drawable drawable) {
        if (holder.getThumbnailView() != null) {
            holder.getThumbnailView().setImageDrawable(drawable);
        }
    }

    public static void hideBadge(ContainersViewHolder holder) {
        // The actions view serves as the row's badge.
        if (holder.getActionsView() != null) {
            holder.getActionsView().setVisibility(View.GONE);
        }
    }

    public static void setBadgeVisible(ContainersViewHolder holder, boolean isVisible) {
        if (holder.getActionsView() != null) {
            holder.getActionsView().setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads a thumbnail for the item from a local file.
     */
    protected final Drawable loadThumbnail(boolean forceRefresh, ImageView mainView,
                                           DescriptionItem item, int thumbnailSize,
                                           BitmapDrawable tempDefaultImageIdt1) {
        // An empty idPathFile, a null provider or view, or a non-picture item without a local path
        // all fall through to tempDefaultImageIdt1.
        Drawable thumbnailOutput = null;
        boolean isPictureOrPhoto = false;

        // Pictures, and timeline items of type PHOTOS, load by idPathFile with the item id and
        // orientation; other items load from getLocalFilePath with id 0 and no orientation. Both
        // ask for a square of thumbnailSize.
        if (item instanceof PictureDescriptionItem || (item instanceof TimeLineDescriptionItem
                && ((TimeLineDescriptionItem) item).getType() == TimeLineDescriptionItem.TimelineType.PHOTOS)) {
            isPictureOrPhoto = true;
        }

        Object[] args = new Object[]{item.getIdPathFile()};

        if (!TextUtils.isEmpty(item.getIdPathFile())) {
            String orientation = isPictureOrPhoto ? ((PictureDescriptionItem) item).getOrientation()
                    : null;

            if (mainView != null) {
                mainView.setAdjustViewBounds(true);
            }

            if (thumbnailCacheProvider != null && mainView != null) {
                if (isPictureOrPhoto) {

                    LocalLoadRequest request =
                            new LocalLoadRequest(item.getIdPathFile(),
                                    true, item.getId(), orientation,
                                    thumbnailSize, thumbnailSize,
                                    loadResponseListener);
                    // The tag is set before loading so the asynchronous setter can later tell
                    // whether this view still belongs to this request.
                    mainView.setTag(request.getKey());
                    request.setForceRefresh(forceRefresh);
                    request.setPersistent(true);
                    request.setSize(thumbnailSize, thumbnailSize);
                    mainView.setAdjustViewBounds(true);
                    // Held weakly so a pending load does not keep a scrolled-away view alive.
                    request.setTarget(new WeakReference<Object>(mainView));

                    // A failing load counts as a miss: the output stays null and the default
                    // drawable is returned.
                    try {
                        thumbnailOutput =
                                thumbnailCacheProvider.getThumbnailCacheManager().load(request);
                    } catch (Exception e) {
                        thumbnailOutput = null;
                    }
                } else {
                    if (item.getLocalFilePath() != null) {
                        LocalLoadRequest request =
                                new LocalLoadRequest(
                                        item.getLocalFilePath(), false, 0, null, thumbnailSize, thumbnailSize,
                                        loadResponseListener);
                        mainView.setTag(request.getKey());
                        request.setForceRefresh(forceRefresh);
                        request.setSize(thumbnailSize, thumbnailSize);
                        request.setTarget(new WeakReference<Object>(mainView));
                        request.setPersistent(true);
                        mainView.setAdjustViewBounds(true);
                        try {
                            thumbnailOutput = thumbnailCacheProvider.getThumbnailCacheManager()
                                    .load(request);
                        } catch (Exception e) {
                            thumbnailOutput = null;
                        }
                    }
                }
            }
        }

        if (thumbnailOutput == null) {
            thumbnailOutput = tempDefaultImageIdt1;
        }
        return thumbnailOutput;
    }

    /**
     * Reads the thumbnailSize field at call time for both width and height of the thumbnail url.
     */
    protected final DescriptionItem createDescriptionItem(String contentToken,
                                                          String thumbnailUrl) {
        DescriptionItem item = new DescriptionItem();
        item.setContentToken(contentToken);
        item.setThumbnailUrl(thumbnailUrl, thumbnailSize, thumbnailSize);

        return item;
    }

    /**
     * Returns the drawable the cache hands back at once if there is one; otherwise, with
     * backgrounds on, the shadowed background chosen by itemType, which is null when none matches;
     * otherwise defaultImage. An item without a content token returns defaultImage unchanged.
     * Results that finish later reach the tagged thumbnail view through the listener.
     */
    public final Drawable loadCloudThumbnail(DescriptionItem item, ContainersViewHolder holder,
                                             int groupPosition, int childPosition, Drawable defaultImage) {
        Drawable thumbnailOutput = null;

        /*
         * If the contentToken is available but neither the item's thumbnail url nor its
         * thumbnailLinkBuilder is set, ask the adapter to refresh the item.
         */
        if (!TextUtils.isEmpty(item.getContentToken())) {
            // A negative holder position skips the adapter refresh, but the load below still runs.
            if (item.isThumbnailUrlSet() == false && item.getThumbnailLinkBuilder() == null
                    && adapter != null && holder.getPosition() >= 0) {
                adapter.onPageSelected(holder.getPosition());
            }
            if (thumbnailCacheProvider != null) {
                // obtain may return null, in which case no load is issued and the background or
                // default is returned.
                CloudLoadRequest request =
                        CloudLoadRequest.obtain(log);
                if (request != null) {
                    request.setup(item.getContentToken(),
                            item.isThumbnailUrlSet() ? item.getThumbnailUrl() : "",
                            item.getThumbnailLinkBuilder(), groupPosition, childPosition,
                            loadResponseListener);
                    // Set the requested thumbnailSize
                    request.setDimensions(item.getThumbnailWidth(), item.getThumbnailHeight());
                    holder.getThumbnailView().setTag(request.getKey());
                    request.setSelectable(holder.isSelectable());
                    request.setTarget(new WeakReference<Object>(holder.getThumbnailView()));
                    request.setPersistent(true);
                    request.setLoadAllowed(loadingEnabled);
                    request.setAlpha(holder.getAlpha());
                    // Bounds adjustment is off on both the view and the request here, while local
                    // loads turn it on.
                    holder.getThumbnailView().setAdjustViewBounds(false);
                    request.setAdjustViewBounds(false);
                    try {
                        thumbnailOutput =
                                thumbnailCacheProvider.getThumbnailCacheManager().load(request);
                    } catch (Exception e) {
                        thumbnailOutput = null;
                    }
                }
            }

            if (backgroundsEnabled) {
                ShadowDrawable d = null;
                if (backgroundsEnabled) {
                    if ("SONG".equals(itemType)) {
                        if (songBackground != null
                                && songBackground.getBitmap() != null) {
                            d = thumbnailShadowsUtils
                                    .createShadowDrawable(songBackground, false);
                        }
                    } else if ("PICTURE".equals(itemType) || "GALLERY".equals(itemType)) {
                        if (pictureBackground != null
                                && pictureBackground.getBitmap() != null) {
                            d = thumbnailShadowsUtils
                                    .createShadowDrawable(pictureBackground, false);
                        }
                    } else if ("MOVIE".equals(itemType)) {
                        if (movieBackground != null
                                && movieBackground.getBitmap() != null) {
                            d = thumbnailShadowsUtils
                                    .createShadowDrawable(movieBackground, false);
                        }
                    }
                }
                defaultImage = d;
            }

            if (thumbnailOutput != null) {
                defaultImage = thumbnailOutput;
            }
        }
        return defaultImage;
    }

    /** Whether the list shows selection badges (the action mode is on). */
    @Override
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /** While false (the list is scrolling), cloud loads wait instead of downloading. */
    @Override
    public void setLoadingEnabled(boolean loadingEnabled) {
        this.loadingEnabled = loadingEnabled;
    }

    @Override
    public void visitFlag(boolean isHighlighted) {
        highlighted = isHighlighted;
    }

    public final void setVisibilityFlags(boolean isHidden, boolean isFavoritesHidden) {
        this.favoritesHidden = isFavoritesHidden;
        this.hidden = isHidden;
    }

    protected static void setViewVisible(ContainersViewHolder holder, boolean isVisible) {
        View showPermissions = holder.getPermissionView();
        if (showPermissions != null) {
            showPermissions.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * showPermissions means permitted: true when permissions are not required, and for null items,
     * repository items or a missing controller; otherwise the controller's check for the R.id.dF
     * action decides, any result other than NOT_PERMITTED counting as permitted.
     */
    protected final void updatePermissionVisibility(DescriptionItem item,
                                                    ContainersViewHolder holder) {
        boolean showPermissions = false;
        if (!hidden) {
            if (!permissionsRequired) {
                showPermissions = true;
            } else {
                if (item != null && !(item instanceof RepositoryDescriptionItem)
                        && permissionController != null) {
                    showPermissions = permissionController.checkPermission(
                            PermissionHelper.toPermissionAction(R.id.dF),
                            item, 1) != PermissionController.PermissionType.NOT_PERMITTED;
                } else {
                    showPermissions = true;
                }
            }
        }
        // The indicator is shown only for visible items that are not permitted
        setViewVisible(holder, !hidden && !showPermissions);
    }

    /**
     * item must not be null whenever the holder has a smart collection view.
     */
    protected static void updateSmartCollectionVisibility(GroupDescriptionItem item,
                                                          ContainersViewHolder holder) {
        View showSmartCollections = holder.getSmartCollectionView();
        if (showSmartCollections != null) {
            showSmartCollections.setVisibility((item.isSmartCollection()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * On tablets a hidden favorite is INVISIBLE and keeps its layout space; on phones it is GONE
     * and frees it.
     */
    private void setFavoriteVisibility(ContainersViewHolder holder, boolean isVisible) {
        View favoriteIcon = holder.getFavoriteView();
        if (favoriteIcon != null) {
            if (activityUtils.isTabletUi()) {
                favoriteIcon.setVisibility(!isVisible ? View.INVISIBLE : View.VISIBLE);
            } else {
                favoriteIcon.setVisibility(!isVisible ? View.GONE : View.VISIBLE);
            }
        }
    }

    protected final void updateFavoriteVisibility(DescriptionItem item,
                                                  ContainersViewHolder holder) {
        if (favoritesHidden) {
            setFavoriteVisibility(holder, false);
        } else {
            setFavoriteVisibility(holder, item.isFavorite());
        }
    }

    /**
     * UNDEFINED and DISABLED hide the icon, DOWNLOADED and PENDING show it; any other state leaves
     * the current visibility as it was.
     */
    public static void updateOfflineIcon(DescriptionItem item, ContainersViewHolder holder) {
        ImageView offlineAccess = holder.getIconView();
        if (offlineAccess != null) {
            offlineAccess.getDrawable();
            if (item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.UNDEFINED
                    || item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.DISABLED) {
                offlineAccess.setVisibility(View.GONE);
            } else {
                if (item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.DOWNLOADED) {
                    offlineAccess.setVisibility(View.VISIBLE);
                } else if (item.getOfflineAccessState() == DescriptionItem.OfflineAccessItemState.PENDING) {
                    offlineAccess.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Looks up a resource for the item's extension and size through SyncDrive; a null item or
     * missing thumbnail view leaves the thumbnail as it is.
     */
    public final void setExtensionIcon(ContainersViewHolder holder,
                                       DescriptionItem item,
                                       int thumbnailSize) {
        if (holder.getThumbnailView() != null && item != null) {
            setIconResource(holder, SyncDrive.getExtensionIcon(item.getExtension(), thumbnailSize));
        }
    }

    public final String localizeString(String propertyValue) {
        return repositoryHelperUtils.mapToDisplayName(propertyValue);
    }

    /**
     * Posted to the UI thread by onDrawableLoaded to put a finished drawable into its target view.
     */
    static class LoadedDrawableSetter implements Runnable {
        final ThumbnailLoadListener listener;
        final LoadRequest request;
        final Drawable drawable;

        LoadedDrawableSetter(ThumbnailLoadListener listener, LoadRequest loadRequest, Drawable drawable) {
            this.listener = listener;
            this.request = loadRequest;
            this.drawable = drawable;
        }

        @Override
        public void run() {
            boolean recycleDrawable = true;
            Object target = this.request.getTarget();
            boolean isCurrentTag = false;
            // Only a WeakReference whose referent is a live ImageView is considered; any other
            // target ends with the drawable marked as not displayed.
            if (target != null && (target instanceof WeakReference)) {
                Object o = ((WeakReference) target).get();
                if (o instanceof ImageView) {
                    ImageView imageView = (ImageView) ((WeakReference) target).get();
                    // The view is current when its tag is the same object as the request key or an
                    // equal string; a null key or tag counts as stale. A row rebound to another
                    // item carries the newer request's key, so the older result is dropped.
                    if (!(imageView == null || this.request.getKey() == null || imageView.getTag() == null)) {
                        isCurrentTag = this.request.getKey() == imageView.getTag();
                        if (!isCurrentTag) {
                            isCurrentTag = TextUtils.equals(this.request.getKey(), (String) imageView.getTag());
                        }
                    }
                    if (isCurrentTag) {
                        // A RecyclingBitmapDrawable that is already recycled is not set; any other
                        // drawable is.
                        if (!(this.drawable instanceof RecyclingBitmapDrawable)) {
                            imageView.setImageDrawable(this.drawable);
                            recycleDrawable = false;
                        } else if (!((RecyclingBitmapDrawable) this.drawable).isRecycled()) {
                            imageView.setImageDrawable(this.drawable);
                            recycleDrawable = false;
                        }
                    }
                }
            }
            // A recycling drawable that did not reach the view is told it is no longer displayed.
            if (recycleDrawable && (this.drawable instanceof RecyclingBitmapDrawable)) {
                ((RecyclingBitmapDrawable) this.drawable).setIsDisplayed(false);
            }
        }
    }

    static class ThumbnailLoadListener implements OnLoadResponseListener {
        final CachableDescriptionVisitor visitor;

        ThumbnailLoadListener(CachableDescriptionVisitor visitor) {
            this.visitor = visitor;
        }

        @Override
        public final Drawable processDrawable(Drawable d, LoadRequest request) {
            Drawable resultDrawable = d;
            if (this.visitor.backgroundsEnabled && d != null && ((BitmapDrawable) d).getBitmap() != null) {
                int[] widthHeight = new int[]{this.visitor.thumbnailSize, this.visitor.thumbnailSize};
                if (this.visitor.shadowsEnabled) {
                    widthHeight[0] = (int) (((double) this.visitor.thumbnailSize) * this.visitor.aspectRatio);
                }
                if (this.visitor.shadowsEnabled) {
                    ShadowDrawable shadowDrawable = this.visitor.thumbnailShadowsUtils.createShadowDrawable(d, false);
                    shadowDrawable.enableBitmapMode(true);
                    resultDrawable = shadowDrawable;
                } else {
                    resultDrawable = this.visitor.thumbnailShadowsUtils.createShadowDrawable(d, false);
                }
            }
            return resultDrawable;
        }

        @Override
        public final void onLoadFailed(LoadRequest request, Throwable t) {
            Object[] objArr = new Object[2];
            objArr[0] = request.getKey();
            objArr[1] = t.getMessage();
        }

        @Override
        public final void onValueLoaded(LoadRequest request, String uri) {
        }

        @Override
        public final void onDrawableLoaded(LoadRequest request, Drawable drawable) {
            if (drawable != null) {
                if (this.visitor.pagingActivity == null) {
                    return;
                }
                Activity activity = this.visitor.pagingActivity.getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new LoadedDrawableSetter(this, request, drawable));
            }
        }
    }
}
