/*
 * Feeds paged description items into an attached list or square grid view, drawing each row or
 * cell through a visitor object. The constructor registers this adapter as the view's action
 * listener, picks a visitor in setupVisitor, creates the paging mechanism, and starts loading the
 * first page. On large-memory devices it also adds a thumbnail swapping handler. getView builds or
 * recycles a ViewHolder, picks a layout from the query's item type and singleColumnMode, binds the
 * item through the visitor and shows alphabetical section letters. Paging callbacks redraw the
 * view, and onDataChanged copies checked items into the download or upload-status selection holder
 * chosen by selectedPosition.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.adapters.RamDescriptionContainerHandler;
import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.SearchQueryDto;
import com.bridato.syncdrive.android.model.transport.DownloadDescriptionItemHolder;
import com.bridato.syncdrive.android.model.util.DescriptionItemHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.CachableDescriptionVisitor;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionGridVisitor;
import com.bridato.syncdrive.android.ui.description.visitor.DescriptionVisitorImpl;
import com.bridato.syncdrive.android.ui.description.visitor.LocalDescriptionGridVisitor;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.gui.dialogs.fileactions.UploadStatusUiUpdater;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractDataFragment;
import com.bridato.syncdrive.android.ui.offline.OfflineAccessManager;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.android.ui.widgets.ItemsListView;
import com.minonia.android.ui.widgets.SquareItemsGridView;
import com.minonia.containers.ContentPermission;
import com.minonia.containers.DescriptionContainer;
import com.minonia.containers.DescriptionItem;
import com.minonia.containers.GalleryAlbumsDescriptionItem;
import com.minonia.containers.MovieDescriptionItem;
import com.minonia.containers.PictureAlbumsDescriptionItem;
import com.minonia.containers.PictureDescriptionItem;
import com.minonia.containers.TimeLineDescriptionItem;
import com.minonia.containers.VideoCollectionsDescriptionItem;
import com.minonia.containers.visitors.DescriptionVisitor;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

/**
 * Implements both the list and the grid action listener interfaces, so the constructor can
 * register this adapter with whichever of the two view types it receives.
 */
public class DescriptionItemAdapter extends AbstractDescriptionItemAdapter<DescriptionItem> implements Constants, PagingAdapter<DescriptionItem>, ItemsListView.OnListViewActionListener,
        SquareItemsGridView.OnGridViewActionListener {
    /**
     * Static, so all instances share it, and every constructor call replaces it. getView binds it
     * for positions whose item is not loaded yet, and checks it by identity to suppress section
     * letters.
     */
    public static DescriptionItem sPlaceholderItem;
    private DescriptionVisitor visitor;
    private boolean initialLoadPending = false;
    /**
     * Starts at 24 and is replaced by rows × columns in updateCachedPageSize. The constructor's
     * aPageSize goes to the superclass, not to this field. getView compares the first visible
     * position against this value.
     */
    private int pageSize = 24;
    /**
     * Receives the checked items in onDataChanged when selectedPosition is 1.
     */
    private final DownloadDescriptionItemHolder downloadHolder;
    /**
     * setupVisitor chooses one of these four providers from singleColumnMode and the query mode. A
     * provider is asked for a new visitor each time setupVisitor runs.
     */
    private final Provider<DescriptionVisitor> visitorProvider;
    private final Provider<DescriptionVisitor> listVisitorProvider;
    private final Provider<LocalDescriptionGridVisitor> localGridVisitorProvider;
    private final Provider<DescriptionGridVisitor> gridVisitorProvider;
    private final OfflineAccessManager offlineAccessManager;
    /**
     * True only for the "ALL" and "ALL_FILES" query types. It is passed to acceptVisitor when a
     * loaded item is bound directly.
     */
    private boolean showAllTypes;
    private final UploadStatusUiUpdater uploadStatusUpdater;
    /**
     * Cleared on a background thread by refreshPages.
     */
    final RamDescriptionContainerHandler containerHandler;
    private final DescriptionItemHelper itemHelper;
    /**
     * Applied to every typed empty item that getView creates when the loaded item's class does not
     * match the query type.
     */
    private static final ContentPermission sharePermission = new ContentPermission(ContentPermission.Permission.SHARE, ContentPermission.Detail.NONE);

    public DescriptionItemAdapter(final Context context,
                                  final Log log,
                                  final ApiConfigManager aConfigurationManager,
                                  final DeviceProperties aDeviceProperties,
                                  final DynamicListsPagingMechanismFactory pagingMechanismFactory,
                                  final RamDescriptionContainerHandler aContainerHandler,
                                  final ThumbnailCacheManagerProvider aThumbnailCacheManagerProvider,
                                  final DownloadDescriptionItemHolder aDownloadDescriptionItemHolder,
                                  final Provider<DescriptionVisitor> aVisitorProvider,
                                  final Provider<DescriptionVisitor> aListVisitorProvider,
                                  final Provider<LocalDescriptionGridVisitor> aLocalDescriptionGridVisitor,
                                  final Provider<DescriptionGridVisitor> aDescriptionGridVisitorActivityProvider,
                                  final UploadStatusUiUpdater aUploadStatusUiUpdater,
                                  final ResourcesHelper aResourceHelper,
                                  final BaseActivityUtils aBaseActivityUtils,
                                  final DescriptionItemHelper aDescriptionItemHelper,
                                  final OfflineAccessManager aOfflineAccessManager,
                                  final PagingActivity activity,
                                  final AbsListView view,
                                  final ListQueryDto listQueryDto,
                                  boolean showLoadingItem,
                                  int aPageSize) {
        // The superclass receives the page size and the query. This class reads queryDto, listView
        // and singleColumnMode from the superclass.
        super(context, log, aConfigurationManager, aBaseActivityUtils, aResourceHelper, activity, aThumbnailCacheManagerProvider, listQueryDto, view, aPageSize);

        downloadHolder = aDownloadDescriptionItemHolder;
        visitorProvider = aVisitorProvider;
        listVisitorProvider = aListVisitorProvider;
        localGridVisitorProvider = aLocalDescriptionGridVisitor;
        gridVisitorProvider = aDescriptionGridVisitorActivityProvider;
        uploadStatusUpdater = aUploadStatusUiUpdater;
        itemHelper = aDescriptionItemHelper;
        offlineAccessManager = aOfflineAccessManager;
        containerHandler = aContainerHandler;

        // The two type checks are independent. swapThumbnails is assigned here only when the view
        // is one of these widget types, and then it follows the device's large-memory flag.
        if (listView instanceof SquareItemsGridView) {
            gridView = (SquareItemsGridView) listView;
            gridView.setOnGridViewActionListener(this);
            swapThumbnails = aDeviceProperties.isLargeMemoryDevice();
        }
        if (listView instanceof ItemsListView) {
            itemsListView = (ItemsListView) listView;
            itemsListView.setOnListViewActionListener(this);
            swapThumbnails = aDeviceProperties.isLargeMemoryDevice();
        }

        if ("ALL".equals(queryDto.getTypeOfItem())
                || "ALL_FILES".equals(queryDto.getTypeOfItem())) {
            showAllTypes = true;
        }
        sPlaceholderItem = new DescriptionItem();

        // Without a list view the visitor stays null, and getView returns the incoming view
        // unbound until attachListView runs setupVisitor.
        if (listView != null) {
            setupVisitor();
        }
        // The mechanism must exist before the swapping handler is built, because the handler takes
        // it. The first page is requested right away, from inside the constructor.
        pagingMechanism = pagingMechanismFactory.create(activity, this, listQueryDto, showLoadingItem, true);
        pagingMechanism.loadFirstPage();

        // The initial grid size is 12 by 1 in singleColumnMode and 24 by 4 otherwise.
        // updateCachedPageSize may later replace it with the measured rows × columns.
        if (swapThumbnails) {
            thumbnailSwappingHandler = new RamThumbnailSwappingHandler<DescriptionItem>(mLog, aThumbnailCacheManagerProvider, pagingMechanism, singleColumnMode);
            if (singleColumnMode) {
                thumbnailSwappingHandler.setGridSize(12, 1);
            } else {
                thumbnailSwappingHandler.setGridSize(24, 4);
            }
        }
    }

    /**
     * Copies the checked items (offset 0) into the selection holder that matches the current
     * mode: 2 goes to upload status, 1 goes to downloads. Nothing happens while loading is
     * disabled.
     */
    @Override
    public final void onDataChanged() {
        // selectedPosition is set by setupVisitor: 2 when the query mode is 2, otherwise 1.
        if (selectedPosition == 2 && loadingEnabled) {
            uploadStatusUpdater.getSelectedItemsContainer().setPageSelection(pagingMechanism.getCheckedItems(), 0);
        } else if (selectedPosition == 1 && loadingEnabled) {
            downloadHolder.getSelectedItems().setPageSelection(pagingMechanism.getCheckedItems(), 0);
        }
    }


    /**
     * Chooses the visitor on two axes. With singleColumnMode false, mode 2 uses visitorProvider
     * and any other mode uses listVisitorProvider. With singleColumnMode true, mode 2 uses the
     * local grid visitor and any other mode uses the grid visitor. The list visitor must be a
     * DescriptionVisitorImpl or the cast throws.
     */
    private void setupVisitor() {
        if (!singleColumnMode) {
            if (queryDto.getMode() == 2) {
                selectedPosition = 2;
                visitor = visitorProvider.get();
            } else {
                selectedPosition = 1;
                visitor = listVisitorProvider.get();
                DescriptionVisitorImpl lAdapter = ((DescriptionVisitorImpl) visitor);
                // Track numbers are shown only for the "SONG_WITH_SPECIFIC_ALBUM" query type.
                boolean lIsSpecificAlbumRequest = "SONG_WITH_SPECIFIC_ALBUM".equals(queryDto.getTypeOfItem());
                lAdapter.setShowTrackNumber(lIsSpecificAlbumRequest);
            }
        } else {
            if (queryDto.getMode() == 2) {
                selectedPosition = 2;
                visitor = localGridVisitorProvider.get();
            } else {
                selectedPosition = 1;
                visitor = gridVisitorProvider.get();
            }
        }

        // Cacheable visitors get the paging activity, this adapter and a starting cache level of
        // 24, which updateCachedPageSize may replace. Both visibility flags are true only for the
        // "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME" query type.
        if (visitor instanceof CachableDescriptionVisitor) {
            ((CachableDescriptionVisitor) visitor).setPagingActivity(pagingActivity);
            ((CachableDescriptionVisitor) visitor).setAdapter(this);
            ((CachableDescriptionVisitor) visitor).setCacheLevel(24);
            ((CachableDescriptionVisitor) visitor).setVisibilityFlags("FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(queryDto.getTypeOfItem()),
                    "FILES_WITH_SPECIFIC_FOLDER_SHARE_WITH_ME".equals(queryDto.getTypeOfItem()));
        }
    }

    @Override
    public final void release() {
        super.release();
        // The visitor is null when no list view was ever attached.
        if (visitor != null) {
            visitor.release();
        }
    }

    @Override
    public final void attachListView(PagingActivity activity, AbsListView view) {
        super.attachListView(activity, view);
        // Runs after super so the new view is in place. It fetches a new visitor from the chosen
        // provider and recomputes selectedPosition.
        setupVisitor();
    }

    @Override
    public final boolean hasFooter() {
        // With a DynamicListsPagingMechanism the footer appears only once a result has been
        // received. With any other mechanism it is always present.
        if (pagingMechanism instanceof DynamicListsPagingMechanism) {
            return ((DynamicListsPagingMechanism) pagingMechanism).isResultReceived();
        } else {
            return true;
        }
    }

    @Override
    public long getItemId(final int position) {
        // Header positions share one id. Other positions get an id from the item's file type, so
        // all items of the same type share an id. Unloaded positions and unknown types fall
        // through to the default id.
        if (headerEnabled && position < headerCount) {
            return R.id.hn;
        } else {
            final DescriptionItem item = peekItemAt(position);
            if (item != null) {

                if ("DOCUMENT".equals(item.getFileType())) {
                    return R.id.hk;
                } else if ("PICTURE".equals(item.getFileType())) {
                    return R.id.hq;
                } else if ("GALLERY".equals(item.getFileType())) {
                    return R.id.hm;
                } else if ("MOVIE".equals(item.getFileType())) {
                    return R.id.ho;
                } else if ("SONG".equals(item.getFileType())) {
                    return R.id.hp;
                } else if ("FOLDER".equals(item.getFileType())) {
                    return R.id.hl;
                }
            }
        }

        return R.id.hr;
    }


    @Override
    public View getView(int position, View lView, ViewGroup parent) {
        boolean viewRecreated = false;
        // Header positions return footerView, resized to the grid cell, instead of an item view.
        if (headerEnabled && position < headerCount) {
            adjustGridItemSize(footerView);
            return footerView;
        }

        // Nothing can be bound without a visitor, so the incoming view, which may be null, is
        // returned as is.
        if (visitor == null) {
            return lView;
        }


        if (swapThumbnails) {
            // Swapping runs only while more pages exist and never for position 0. The offset is
            // the first visible position when scrolling toward the top and the last one otherwise,
            // or 0 when there is no list view.
            if (pagingActivity.hasMore() && position != 0) {
                int toOffset = 0;
                if (listView != null) {
                    toOffset = (viewMovingAction == RamThumbnailSwappingHandler.ViewMovingAction.TO_TOP) ? listView.getFirstVisiblePosition()
                    : listView.getLastVisiblePosition();
                }
                thumbnailSwappingHandler.onScroll(toOffset, viewMovingAction, listOffset);
            }
        }


        final ViewHolder lDescriptionItemViewHolder;
        if (lView == null) {
            viewRecreated = true;
        } else {
            // A recycled holder is wiped before it is bound again: its texts in singleColumnMode,
            // its icon's tag and drawable, its alpha set to 0 and its selection cleared. Without
            // this, thumbnails and text from the previous item could show on the new one.
            final ViewHolder lRecycledViewHolder = (ViewHolder) lView.getTag();
            if (singleColumnMode) {
                if (lRecycledViewHolder.getTitleView() != null) {
                    lRecycledViewHolder.getTitleView().setText(null);
                }
                if (lRecycledViewHolder.getSubtitleView() != null) {
                    lRecycledViewHolder.getSubtitleView().setText(null);
                }
            }
            if (lRecycledViewHolder.iconView != null) {
                lRecycledViewHolder.iconView.setTag(null);
                lRecycledViewHolder.iconView.setImageDrawable(null);
            }
            lRecycledViewHolder.setAlpha(0f);
            lRecycledViewHolder.setSelected(false);
            if (singleColumnMode) {
                adjustGridItemSize(lView);
            }
        }
        if (viewRecreated) {

            ViewHolder lDescriptionItemViewHolder1 = new ViewHolder();

            // Here lView is null, because this branch runs only when no view was given, so null is
            // returned.
            if (layoutInflater == null) {
                return lView;
            }
            View rowViewGroup = null;
            if (!singleColumnMode) {
                // The query's item type must not be null, or equals throws. "PICTURE" and "MOVIE"
                // get one row layout. "DOCUMENT" or "DOCUMENT_FAVORITES" without margins, and
                // "ALL", get a second. Every other type gets a third.
                if (queryDto.getTypeOfItem().equals("PICTURE") || queryDto.getTypeOfItem().equals("MOVIE")) {
                    rowViewGroup = layoutInflater.inflate(R.layout.bS, null);
                } else if (("DOCUMENT".equals(queryDto.getTypeOfItem()) && !marginsEnabled)
                        || ("DOCUMENT_FAVORITES".equals(queryDto.getTypeOfItem()) && !marginsEnabled)
                        || ("ALL".equals(queryDto.getTypeOfItem()))) {
                    rowViewGroup = layoutInflater.inflate(R.layout.bf, null);
                    // In this branch margins can only be on for the "ALL" type, because the
                    // document types enter it only without margins.
                    if (marginsEnabled) {
                        showViewById(rowViewGroup, R.id.hO);
                        showViewById(rowViewGroup, R.id.hP);
                    }
                } else {
                    rowViewGroup = layoutInflater.inflate(R.layout.cB, null);
                    if (marginsEnabled) {
                        showViewById(rowViewGroup, R.id.hO);
                        showViewById(rowViewGroup, R.id.hP);
                    }
                }

                // Only these music-list types get a letter view, which is what turns on the
                // section letters at the end of getView.
                if ("ARTISTS".equals(queryDto.getTypeOfItem())
                        || "ALBUMS".equals(queryDto.getTypeOfItem())
                        || "SONG".equals(queryDto.getTypeOfItem())
                        || "SONG_FAVORITES".equals(queryDto.getTypeOfItem())
                        || "SONG_WITH_SPECIFIC_GENRE".equals(queryDto.getTypeOfItem())
                        || "SONG_WITH_SPECIFIC_PLAYLIST".equals(queryDto.getTypeOfItem())) {

                    lDescriptionItemViewHolder1.setLetterText((TextView) rowViewGroup.findViewById(R.id.mb));
                }

                lDescriptionItemViewHolder1.setSecondaryText((TextView) rowViewGroup.findViewById(R.id.oh));
                lDescriptionItemViewHolder1.setSizeText((TextView) rowViewGroup.findViewById(R.id.dY));

                // The size text is forced visible only for document types; for other types the
                // layout's default visibility is kept.
                if (lDescriptionItemViewHolder1.getSizeText() != null) {
                    if (("DOCUMENT".equals(queryDto.getTypeOfItem()) || "DOCUMENT_FAVORITES".equals(queryDto.getTypeOfItem()))) {
                        lDescriptionItemViewHolder1.getSizeText().setVisibility(View.VISIBLE);
                    }
                }
                lDescriptionItemViewHolder1.setTimeText((TextView) rowViewGroup.findViewById(R.id.mZ));
                lDescriptionItemViewHolder1.setDetailText((TextView) rowViewGroup.findViewById(R.id.ec));
                lDescriptionItemViewHolder1.setFooterText((TextView) rowViewGroup.findViewById(R.id.hG));
                lDescriptionItemViewHolder1.iconView = (ImageView) rowViewGroup.findViewById(R.id.gx);

                lDescriptionItemViewHolder1.setBadgeView((ImageView) rowViewGroup.findViewById(R.id.gz));
                lDescriptionItemViewHolder1.setSelectionView(rowViewGroup.findViewById(R.id.hS));
                lDescriptionItemViewHolder1.setFavoriteView(rowViewGroup.findViewById(R.id.fj));
                lDescriptionItemViewHolder1.setProgressView(rowViewGroup.findViewById(R.id.nh));
                lDescriptionItemViewHolder1.setStatusIcon((ImageView) rowViewGroup.findViewById(R.id.jz));


                ViewGroup.MarginLayoutParams params;
                // The icon size is the j dimension squared when margins are on, and k by g when
                // they are off. Both cases get the same left (i) and right (h) margins.
                if (marginsEnabled) {
                    params = (ViewGroup.MarginLayoutParams) BaseActivityUtils.createLayoutParams(lDescriptionItemViewHolder1.iconView.getLayoutParams(),
                            resourcesHelper.getDimensionPixelSize(R.dimen.j),
                            resourcesHelper.getDimensionPixelSize(R.dimen.j),
                            Gravity.CENTER_VERTICAL);
                } else {
                    params = (ViewGroup.MarginLayoutParams) BaseActivityUtils.createLayoutParams(lDescriptionItemViewHolder1.iconView.getLayoutParams(),
                            resourcesHelper.getDimensionPixelSize(R.dimen.k),
                            resourcesHelper.getDimensionPixelSize(R.dimen.g),
                            Gravity.CENTER_VERTICAL);
                }
                params.setMargins(resourcesHelper.getDimensionPixelSize(R.dimen.i), 0, resourcesHelper.getDimensionPixelSize(R.dimen.h), 0);
                lDescriptionItemViewHolder1.iconView.setLayoutParams(params);
                lDescriptionItemViewHolder1.setBottomDivider(rowViewGroup.findViewById(R.id.ma));
            } else {
                String typeOfItem = queryDto.getTypeOfItem();
                // Grouped and browsable types use the cell layout that shows labels
                boolean lShowLabels = "MONTH_TIMELINE_IMAGES".equals(typeOfItem) || "MONTH_TIMELINE_VIDEOS".equals(typeOfItem)
                        || "PICTURE_ALBUMS".equals(typeOfItem) || "PICTURE_ALBUMS_SELECTED".equals(typeOfItem)
                        || "MONTH_TIMELINE_GALLERY".equals(typeOfItem) || "GALLERY_ALBUMS".equals(typeOfItem)
                        || "GALLERY_ALBUMS_SELECTED".equals(typeOfItem) || "COLLECTIONS".equals(typeOfItem)
                        || "VIDEO_PLAYLIST_SELECTED".equals(typeOfItem) || "ARTISTS".equals(typeOfItem)
                        || "ALBUMS".equals(typeOfItem) || "GENRES".equals(typeOfItem)
                        || "PLAYLISTS".equals(typeOfItem) || "SONG_PLAYLIST_SELECTED".equals(typeOfItem)
                        || "DOCUMENT".equals(typeOfItem) || "DOCUMENT_FAVORITES".equals(typeOfItem)
                        || "ALL".equals(typeOfItem) || "REPOSITORY".equals(typeOfItem)
                        || "ALL_FILES".equals(typeOfItem);
                // A failed inflation returns the incoming view, which is null here, instead of
                // throwing.
                try {
                    if (lShowLabels) {
                        rowViewGroup = layoutInflater.inflate(R.layout.bk, parent, false);
                    } else {
                        rowViewGroup = layoutInflater.inflate(R.layout.bj, parent, false);
                    }
                } catch (Exception e) {
                    return lView;
                }
                adjustGridItemSize(rowViewGroup);
                lDescriptionItemViewHolder1.iconView = (ImageView) rowViewGroup.findViewById(R.id.gx);
                lDescriptionItemViewHolder1.setBadgeView((ImageView) rowViewGroup.findViewById(R.id.gz));
                lDescriptionItemViewHolder1.setSelectionView(rowViewGroup.findViewById(R.id.hS));
                lDescriptionItemViewHolder1.setFavoriteView(rowViewGroup.findViewById(R.id.fj));
                lDescriptionItemViewHolder1.setProgressView(rowViewGroup.findViewById(R.id.nh));
                lDescriptionItemViewHolder1.setStatusIcon((ImageView) rowViewGroup.findViewById(R.id.jz));
                // Grid cells never have detail text. Footer and secondary texts are wired only for
                // the labelled cell layout, and are null otherwise, so the visitor skips them.
                lDescriptionItemViewHolder1.setDetailText(null);
                if (lShowLabels) {
                    lDescriptionItemViewHolder1.setFooterText((TextView) rowViewGroup.findViewById(R.id.fN));
                    lDescriptionItemViewHolder1.setSecondaryText((TextView) rowViewGroup.findViewById(R.id.fO));
                } else {
                    lDescriptionItemViewHolder1.setFooterText(null);
                    lDescriptionItemViewHolder1.setSecondaryText(null);
                }
                lDescriptionItemViewHolder1.setBottomDivider(rowViewGroup.findViewById(R.id.ma));
            }
            lView = rowViewGroup;
            // Storing the holder as the tag is what lets the recycled path reuse it without
            // looking up views again.
            lView.setTag(lDescriptionItemViewHolder1);
            lDescriptionItemViewHolder = lDescriptionItemViewHolder1;
        } else {
            lDescriptionItemViewHolder = (ViewHolder) lView.getTag();
        }

        lDescriptionItemViewHolder.setPosition((int) listOffset);
        lDescriptionItemViewHolder.setPosition(position);

        // For example, with pageSize 24 and first visible position 30, the holder at position 0 is
        // marked selected.
        if (position == 0 && listView.getFirstVisiblePosition() > pageSize) {
            lDescriptionItemViewHolder.setSelected(true);
        }
        applyItemMargins(lView, position);

        // Only with margins on: titles are bold while the footer is enabled, and in the default
        // typeface otherwise.
        if (marginsEnabled && lDescriptionItemViewHolder.getTitleView() != null) {
            if (footerEnabled) {
                lDescriptionItemViewHolder.getTitleView().setTypeface(lDescriptionItemViewHolder.getTitleView().getTypeface(), Typeface.BOLD);
            } else {
                lDescriptionItemViewHolder.getTitleView().setTypeface(Typeface.DEFAULT);
            }
        }

        // Positions are shifted by the header count; with one header, position 5 reads item 4. A
        // missing item binds the shared placeholder and clears initialPageLoaded.
        DescriptionItem item = pagingMechanism.getItem(position - headerCount);
        if (item == null) {
            item = sPlaceholderItem;
            initialPageLoaded = false;
        }

        // The flag is reset on every bind and raised only while loading is enabled, so state from
        // an earlier bind never carries over to this one.
        visitor.setLoadingEnabled(false);

        if (loadingEnabled) {
            visitor.setLoadingEnabled(true);
        }

        DescriptionItem container = null;
        String queryType = queryDto.getTypeOfItem();
        // When the loaded item is not of the class the query type expects, a new empty item of
        // that class, with the share permission, is visited instead. A placeholder during a
        // "PICTURE" query is one example. A MovieDescriptionItem in a picture query fails the
        // first test and falls through to be visited itself.
        if (!(item instanceof PictureDescriptionItem) && !(item instanceof MovieDescriptionItem)
                && (queryType.equals("PICTURE")
                || queryType.equals("PICTURES_WITH_SPECIFIC_ALBUM")
                || queryType.equals("PICTURES_WITH_SPECIFIC_TIMELINE")
                || queryType.equals("GALLERY")
                || queryType.equals("GALLERY_WITH_SPECIFIC_ALBUM")
                || queryType.equals("GALLERY_WITH_SPECIFIC_TIMELINE"))) {
            container = new PictureDescriptionItem();
        } else if (!(item instanceof MovieDescriptionItem) && (queryType.equals("MOVIE")
                || queryType.equals("MOVIES_WITH_SPECIFIC_COLLECTION")
                || queryType.equals("MOVIES_WITH_SPECIFIC_TIMELINE"))) {
            container = new MovieDescriptionItem();
        } else if (!(item instanceof TimeLineDescriptionItem) && (queryType.equals("MONTH_TIMELINE_IMAGES")
                || queryType.equals("MONTH_TIMELINE_GALLERY")
                || queryType.equals("MONTH_TIMELINE_VIDEOS"))) {
            container = new TimeLineDescriptionItem();
        } else if (!(item instanceof PictureAlbumsDescriptionItem) && "PICTURE_ALBUMS".equals(queryType)) {
            container = new PictureAlbumsDescriptionItem();
        } else if (!(item instanceof GalleryAlbumsDescriptionItem) && "GALLERY_ALBUMS".equals(queryType)) {
            container = new GalleryAlbumsDescriptionItem();
        } else if (!(item instanceof VideoCollectionsDescriptionItem) && "COLLECTIONS".equals(queryType)) {
            container = new VideoCollectionsDescriptionItem();
        } else {
            container = null;
            item.acceptVisitor(visitor, lDescriptionItemViewHolder, showAllTypes);
        }

        if (container != null) {
            container.setContentPermission(sharePermission);
            container.acceptVisitor(visitor, lDescriptionItemViewHolder);
        }
        // Visibility is recomputed from the holder after the visitor has filled it, so it must
        // stay after binding.
        DescriptionItemHelper.updateDescriptionVisibility(lDescriptionItemViewHolder);
        // Show the first letter of the title when it starts a new alphabetical section
        if (lDescriptionItemViewHolder.getLetterText() != null) {
            String currentTitle = item.getDisplayedTitle();
            if (currentTitle != null) {
                currentTitle = currentTitle.trim();
            }
            boolean lShowTitle = false;
            String lOutputLetter = "";
            // Example with titles "apple", "Avocado", "banana" at positions 0, 1, 2: "A" shows at
            // 0, is hidden at 1 because the comparison ignores case, and "B" shows at 2. An
            // unloaded or empty previous title hides the letter.
            if (item == sPlaceholderItem || TextUtils.isEmpty(currentTitle)) {
                lShowTitle = false;
            } else {
                lOutputLetter = currentTitle.substring(0, 1);
                if (position == 0) {
                    lShowTitle = true;
                } else {
                    DescriptionItem lPrevItem = pagingMechanism.getLoadedItem(position - headerCount - 1);
                    if (lPrevItem == null) {
                        lShowTitle = false;
                    } else if (!TextUtils.isEmpty(lPrevItem.getDisplayedTitle()) && lPrevItem.getDisplayedTitle().trim().length() > 0 && !lOutputLetter.equalsIgnoreCase(lPrevItem.getDisplayedTitle().toString().trim().substring(0, 1))) {
                        lShowTitle = true;
                    }
                }
            }

            if (!lShowTitle || TextUtils.isEmpty(lOutputLetter)) {
                lDescriptionItemViewHolder.getLetterText().setVisibility(View.GONE);
            } else {
                lDescriptionItemViewHolder.getLetterText().setText(lOutputLetter.toUpperCase());
                lDescriptionItemViewHolder.getLetterText().setVisibility(View.VISIBLE);
            }
        }
        return lView;
    }

    @Override
    public final void onPageLoaded(boolean paginationEnabled, int offset, DescriptionContainer<DescriptionItem> container, boolean fromCache) {
        super.onPageLoaded(paginationEnabled, offset, container, fromCache);
        // initialLoadPending is cleared when a later container arrives or when a load was pending.
        if (!container.isFirstContainer() || initialLoadPending) {
            initialLoadPending = false;
        }

        // Forces a redraw when the adapter holds nothing and the container also reports a total of
        // zero.
        if (getCount() == 0 && container.getTotalCount() == 0) {
            notifyDataSetChanged();
        }
    }

    @Override
    public final void onLoadError(Exception e, boolean async) {
        // A ModelException with code "err_need_clear_thumbnails" is handled, and only while
        // an activity is attached; the redraw is posted to the UI thread. A search with no results
        // comes as a null exception (onProgressAction): the list's empty view says so. Every other
        // error is ignored here.
        if (pagingActivity != null && pagingActivity.getActivity() != null && e instanceof ModelException
                && "err_need_clear_thumbnails".equals((((ModelException)e).getCode()))) {
            // notifyDataSetChanged is posted to the UI thread because this callback can arrive
            // from a background load.
            pagingActivity.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } else if (e == null && pagingActivity instanceof AbstractDataFragment && queryDto instanceof SearchQueryDto
                && pagingActivity.getActivity() != null) {
            ((AbstractDataFragment<?>) pagingActivity).showEmptyView(pagingActivity.getActivity()
                    .getString(R.string.no_search_results, ((SearchQueryDto) queryDto).getQueryName()));
        }
    }

    public final void updateCachedPageSize() {
        // Only cacheable visitors are resized, and gridView must then be set, which happens only
        // for a SquareItemsGridView. For example, 6 rows × 4 columns gives 24. A zero product, as
        // for an unmeasured grid, changes nothing.
        if (visitor instanceof CachableDescriptionVisitor) {
            int columnCount = gridView.getColumnCount();
            int rowCount = gridView.getRowCount();
            int pageSize = rowCount * columnCount;
            if (pageSize > 0) {
                Object[]  args = new Object[1];
                args[0] = pageSize;
                this.pageSize = pageSize;
                if (thumbnailSwappingHandler != null) {
                    thumbnailSwappingHandler.setGridSize(pageSize, gridView.getRowCount());
                }
                ((CachableDescriptionVisitor) visitor).setCacheLevel(pageSize);
            }
        }
    }

    @Override
    public final void onPageSelected(int position) {
        // The position is mapped to its page, which is then requested. Other paging mechanisms
        // ignore this call.
        if (this.pagingMechanism instanceof DynamicListsPagingMechanism) {
            DynamicListsPagingMechanism mechanism = (DynamicListsPagingMechanism) this.pagingMechanism;
            mechanism.requestPage(mechanism.getPageForPosition(position));
        }
    }

    @Override
    public final void refreshPages() {
        // Selections are cleared on a new background thread after the pages are refreshed, so the
        // caller is not blocked. That clearing runs alongside the reload, with no fixed order
        // between the two.
        super.refreshPages();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                containerHandler.clearSelections();
            }
        });
        thread.start();
    }


    @Override
    public final List<String> getSectionTitles() {
        List<String> titles = null;
        if (pagingMechanism instanceof DynamicListsPagingMechanism) {
            DynamicListsPagingMechanism mechanism = (DynamicListsPagingMechanism)this.pagingMechanism;
            titles = new ArrayList<String>();
            for (DescriptionItem item: mechanism.getItems()) {
                titles.add(item.getSingleDescriptionItemRepoPath());
            }
       }

        return titles;
    }

    @Override
    public final String[] getItemNames(int position) {
        // Always null; no names are provided for any position.
        return null;
    }
}
