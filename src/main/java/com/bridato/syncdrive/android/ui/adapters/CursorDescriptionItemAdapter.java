/*
 * Binds share description items, loaded page by page from a cursor, into the rows or grid cells of
 * an AbsListView. The constructor sets up a share visitor, computes a screen-based thumbnail size
 * once per process, registers the adapter as the grid or list action listener, then creates the
 * paging mechanism and loads its first page. getView chooses a layout and holder by the query's
 * content type and clears any reused view. It then fetches the item from the paging mechanism,
 * lets the visitor bind it and attaches click handling. The page-loaded and load-error callbacks
 * tell the optional loading listener and refresh the data set.
 */
package com.bridato.syncdrive.android.ui.adapters;

import com.bridato.syncdrive.android.ui.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.adapters.helpers.ShareResourceViewHolder;
import com.bridato.syncdrive.android.model.adapters.helpers.ShareViewHolder;
import com.bridato.syncdrive.android.model.adapters.helpers.ViewHolder;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ListQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ShareResourcesQueryDto;
import com.bridato.syncdrive.android.model.gui.fragments.QueryLogicHelper;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.ShareVisitorImpl;
import com.bridato.syncdrive.android.ui.gui.activities.BaseActivityUtils;
import com.bridato.syncdrive.android.ui.util.ResourcesHelper;
import com.minonia.android.ui.widgets.ItemsListView;
import com.minonia.android.ui.widgets.ItemsListView.OnListViewActionListener;
import com.minonia.android.ui.widgets.SquareItemsGridView;
import com.minonia.android.ui.widgets.SquareItemsGridView.OnGridViewActionListener;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.NullCursorDescriptionItem;
import com.minonia.cloudshare.helpers.CursorViewHolder;
import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.containers.DescriptionContainer;
import com.minonia.storage.configuration.DeviceProperties;
import com.minonia.util.Log;

import java.util.List;

import javax.inject.Provider;

public class CursorDescriptionItemAdapter<T extends AbstractCursorDescriptionItem>
	extends AbstractDescriptionItemAdapter<T>
	implements Constants, PagingAdapter<T>, ItemsListView.OnListViewActionListener, SquareItemsGridView.OnGridViewActionListener {

    /**
     * Shared placeholder passed to the visitor when the paging mechanism has no item at a position
     * yet, so binding never gets a null item.
     */
    private static NullCursorDescriptionItem sNullItem = new NullCursorDescriptionItem();

    /**
     * Computed by the first constructor that runs and then reused by every instance: the shorter
     * side of the default display, in pixels.
     */
    private static int sScreenSize = 0;
	/**
	 * 16:9 height derived from sScreenSize, used with it by applyItemSize for share-root
	 * thumbnails.
	 */
	private static int sImageHeight = 0;

	/**
	 * Set through setShareClickListener and read only at click time, so the listeners bound
	 * earlier by bindClickListener pick up a later replacement.
	 */
	CursorDescriptionItemAdapter$OnShareClickListener<T> shareClickListener;
	private CursorDescriptionItemAdapter$OnLoadingListener loadingListener;	
	private final QueryLogicHelper queryLogicHelper;
	public ShareVisitor shareVisitor;

	public CursorDescriptionItemAdapter(Context context, Log log, BaseActivityUtils activityUtils,
			ApiConfigManager configManager, DeviceProperties deviceProperties,
			CursorListPagingMechanismFactory<T> pagingMechanismFactory,
			ThumbnailCacheManagerProvider thumbnailCacheProvider,
			Provider<ShareVisitor> sharingVisitorProvider, ResourcesHelper ResourcesHelper,
			PagingActivity pagingActivity, AbsListView listView, ListQueryDto queryDto, QueryLogicHelper queryLogicHelper, boolean isTablet, int type) {
		super(context, log, configManager, activityUtils, ResourcesHelper, pagingActivity, thumbnailCacheProvider, queryDto, listView, type);

		// Each adapter gets its own visitor. The casts below require the provider to return a
		// ShareVisitorImpl, or construction fails with ClassCastException.
		this.shareVisitor = sharingVisitorProvider.get();
		((ShareVisitorImpl)shareVisitor).setPagingActivity(pagingActivity);
        ((ShareVisitorImpl) shareVisitor).disableShadows(false);
		if (type == 2) {
            ((ShareVisitorImpl) shareVisitor).setBackgroundResId(R.drawable.cP);
        }
		// Only share-resource queries carry a share uid; it is handed to the visitor as its
		// content token.
		if (queryDto instanceof ShareResourcesQueryDto) {
			((ShareVisitorImpl)shareVisitor).setContentToken(((ShareResourcesQueryDto)queryDto).getShareUid());
		}
		// Tablet UI turns on margins, which later pick the list layout, show extra views and size
		// list icons.
		marginsEnabled = activityUtils.isTabletUi();

		this.queryLogicHelper = queryLogicHelper;
		// calculates screen-size
		if (sScreenSize == 0) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Display.getSize exists from API 13; older devices fall back to the deprecated width
			// and height getters.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Point size = new Point();
				display.getSize(size);
				sScreenSize = size.x > size.y ? size.y : size.x;
			} else {
				sScreenSize = display.getWidth() > display.getHeight() ? display
						.getHeight() : display.getWidth();
			}
			// Multiplying before dividing keeps precision: for a 1080x1920 display, 1080*9 = 9720,
			// and 9720/16 gives 607 after integer truncation.
			sImageHeight = sScreenSize * 9/16;
		}
		
		// Thumbnail swapping is enabled only for a square grid on a large-memory device; an
		// ItemsListView forces it off. A view of neither type keeps the inherited value.
		if (this.listView instanceof SquareItemsGridView) {
			gridView = (SquareItemsGridView) this.listView;
			gridView.setOnGridViewActionListener(this);
			swapThumbnails = deviceProperties.isLargeMemoryDevice();
		}

		if (this.listView instanceof ItemsListView) {
			itemsListView = (ItemsListView) this.listView;
			itemsListView.addOnListViewActionListener(this);
			swapThumbnails = false;
		}

		// The paging mechanism must exist before the swapping handler, which is built around it.
		pagingMechanism = pagingMechanismFactory.create(pagingActivity, this, queryDto, isTablet);
		pagingMechanism.loadFirstPage();

		if (swapThumbnails) {
			thumbnailSwappingHandler =
					new RamThumbnailSwappingHandler<T>(mLog, thumbnailCacheProvider, pagingMechanism, false);
			thumbnailSwappingHandler.setGridSize(12, 1);
		}
	}

	/**
	 * Besides the superclass cleanup, this releases the shared thumbnail cache buffers.
	 */
	@Override
	public final void release() {
		super.release();

		if (thumbnailCacheProvider != null) {
			thumbnailCacheProvider.getThumbnailCacheManager().releaseBuffers();
		}
	}

	@Override
	public final boolean hasFooter() {
		return false;
	}

	@Override
	public long getItemId(int position) {
		if (headerEnabled && position < headerCount) {
			return R.id.hn;
		} else {
			return R.id.hr;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Header positions return the single footerView instance and ignore convertView.
		if (headerEnabled && position < headerCount) {
			return footerView;
		} else if (shareVisitor != null) {
			// While more pages remain, in single-column mode, each getView past position 0 feeds
			// the swapping handler. It gets the first visible cell when scrolling toward the top,
			// the last one otherwise.
			if (swapThumbnails && pagingActivity.hasMore()
					&& position != 0 && singleColumnMode) {
				int cell = 0;
				if (viewMovingAction == RamThumbnailSwappingHandler.ViewMovingAction.TO_TOP) {
					cell = listView.getFirstVisiblePosition();
				} else {
					cell = listView.getLastVisiblePosition();
				}
				thumbnailSwappingHandler.onScroll(cell, viewMovingAction, listOffset);
			}
			String contentType = queryDto.getTypeOfItem();
			boolean existingView = false;
			CursorViewHolder holder = null;
			// Check to see if we got a view passed in that we can reuse
			if (convertView != null) {
				existingView = true;
				// We have a reusable view, simply clear all the necessary data
				// and reuse it
				if (convertView.getTag() instanceof ShareViewHolder) {
					ShareViewHolder scvh = (ShareViewHolder) convertView.getTag();
					if (scvh.getThumbnailView() != null) {
						scvh.getThumbnailView().setTag(null);
						scvh.getThumbnailView().setImageDrawable(null);
					}
					 // Alpha is reset to 0 on reuse; new share-root views instead start at
					 // listOffset.
					 scvh.setAlpha(0F);
					 adjustGridItemSize(convertView);
				} else if (convertView.getTag() instanceof ViewHolder) {
					ViewHolder vh = (ViewHolder) convertView.getTag();
					if (vh.getTitleView() != null)
						vh.getTitleView().setText(null);
					if (vh.getTertiaryText() != null)
						vh.getTertiaryText().setText(null);
					if (vh.iconView != null) {
						vh.iconView.setTag(null);
						vh.iconView.setImageDrawable(null);
					}

					// Reset alpha
					vh.setAlpha(0F);
					vh.setSelected(false);

					adjustGridItemSize(convertView);
				}
			}

			// New views are built in one of three ways by content type: a share-root card with a
			// ShareViewHolder, a grid cell or a list row with a ShareResourceViewHolder. The
			// content type is expected to match one of these.
			if (!existingView) {
				if (QueryLogicHelper.isShareRootType(contentType))
				{
					ShareViewHolder vh = new ShareViewHolder();
					holder = vh;
					// With no inflater, nothing can be built; convertView is still null on this
					// path, so null is returned before any binding.
					if (layoutInflater == null)
						return convertView;
					View v = layoutInflater.inflate(R.layout.dx, null);
					vh.setRootView(v.findViewById(R.id.mL));

					vh.setThumbnailView((ImageView) v.findViewById(R.id.mR));

					vh.setSelectionView2(v.findViewById(R.id.mQ));

                    vh.setBadgeView2((ImageView) v.findViewById(R.id.mr));

					vh.setTitleView((TextView) v.findViewById(R.id.mS));
					vh.setSubtitleView((TextView) v.findViewById(R.id.mx));
					vh.setFooterView(v.findViewById(R.id.mN));

					vh.setOverlayView(v.findViewById(R.id.mM));
					vh.setDividerView(v.findViewById(R.id.mO));
					vh.setShareIconView((ImageView) v.findViewById(R.id.mP));

                    vh.setStatusIconView((ImageView) v.findViewById(R.id.cE));

					vh.setActionView2(v.findViewById(R.id.mE));

                    vh.setDateView((TextView) v.findViewById(R.id.mC));
					vh.setSizeView((TextView) v.findViewById(R.id.mB));

					// Share-root thumbnails span the screen's short side at 16:9 height, whatever
					// the column count.
					vh.getThumbnailView().setLayoutParams(
							applyItemSize(vh.getThumbnailView()
									.getLayoutParams()));
					vh.setAlpha(listOffset);
					v.setTag(holder);
					// Shares made by the user get no action or overlay view, and the holder's root
					// view reference is cleared.
					if ("SHARE_BY_ME".equals(queryDto.getTypeOfItem())){
						if(vh.getActionView2()!=null)
							vh.getActionView2().setVisibility(View.GONE);
						if(vh.getOverlayView()!=null)
							vh.getOverlayView().setVisibility(View.GONE);
						vh.setRootView(null);
					}
					
					convertView = v;
				} else if (QueryLogicHelper.isGridType(contentType)) // Share resources
				{
					
					// Contact shares use their own layout and are the only grid type that gets
					// footer and secondary text views; the others leave them null.
					boolean isContact = QueryLogicHelper.isContactsShareQuery(contentType);

					View v = null;
					if (isContact) {
						v = layoutInflater.inflate(R.layout.bk, parent, false);
					} else {
						v = layoutInflater.inflate(R.layout.bj, parent, false);
					}
					
					ShareResourceViewHolder vh = new ShareResourceViewHolder();
					holder = vh;
					
		    		adjustGridItemSize(v);
		    		
					vh.iconView = (ImageView) v.findViewById(R.id.gx);
					vh.setBadgeView((ImageView) v.findViewById(R.id.gz));
					vh.setSelectionView(v.findViewById(R.id.hS));
					vh.setTopDivider(v.findViewById(R.id.fj));
					
					vh.setDetailText(null);
					vh.setFooterText(null);
					vh.setSecondaryText((TextView) null);
					vh.setMenuView(v.findViewById(R.id.ma));
					if(isContact){
						vh.setFooterText((TextView) v.findViewById(R.id.fN));
					}else{
						vh.setFooterText(null);
					}

					if (isContact) {
						vh.setSecondaryText((TextView) v.findViewById(R.id.fO));
					} else {
						vh.setSecondaryText(null);
					}

					v.setTag(holder);
					convertView = v;
				} else if (QueryLogicHelper.isListType(contentType)) {
					View v = null;
					// Document shares use this layout only without tablet margins. Folder, group
					// and contact share types always use it, and everything else uses the other
					// row layout.
					if ((("DOCUMENT_SHARE_BY_ME".equals(contentType)
									|| "DOCUMENT_SHARE_WITH_ME".equals(contentType))
							&& !marginsEnabled)
							|| "FOLDERS_SHARE_BY_ME".equals(contentType)
							|| "FOLDERS_SHARE_WITH_ME".equals(contentType)
							|| "GROUPS_SHARE_WITH_ME".equals(contentType)
							|| "CONTACTS_SHARE_WITH_ME".equals(contentType)) {
					    v = layoutInflater.inflate(
							R.layout.bf, null);
					} else {
						v = layoutInflater.inflate(R.layout.cB, null);
					}
					if (marginsEnabled) {
						showViewById(v, R.id.hO);
						showViewById(v, R.id.hP);
					}
					
					ShareResourceViewHolder vh = new ShareResourceViewHolder();
					holder = vh;
					
					vh.setSecondaryText((TextView) v.findViewById(R.id.oh));
					vh.setTertiaryText((TextView) v.findViewById(R.id.dY));
					if(vh.getIndicatorView() != null && "DOCUMENT_SHARE_BY_ME".equals(contentType)){
						vh.getIndicatorView().setVisibility(View.VISIBLE);
					}
					vh.setQuaternaryText((TextView) v.findViewById(R.id.mZ));
					
					vh.setDetailText((TextView) v.findViewById(R.id.ec));
					vh.setFooterText((TextView) v.findViewById(R.id.hG));
					
					vh.iconView = (ImageView) v.findViewById(R.id.gx);
					vh.setBadgeView((ImageView) v.findViewById(R.id.gz));
					vh.setSelectionView(v.findViewById(R.id.hS));
					vh.setTopDivider(v.findViewById(R.id.fj));

					ViewGroup.MarginLayoutParams params;
					// The icon is square on tablets and uses separate width and height dimensions
					// otherwise. Either way, left and right margins come from two further
					// dimensions and there are no vertical margins.
					if (marginsEnabled) {
						params = (ViewGroup.MarginLayoutParams) BaseActivityUtils.createLayoutParams(
								vh.iconView.getLayoutParams(), resourcesHelper.getDimensionPixelSize(R.dimen.j),
								resourcesHelper.getDimensionPixelSize(R.dimen.j),
								Gravity.CENTER_VERTICAL);
					} else {
						params = (ViewGroup.MarginLayoutParams) BaseActivityUtils.createLayoutParams(
								vh.iconView.getLayoutParams(), resourcesHelper.getDimensionPixelSize(R.dimen.k),
								resourcesHelper.getDimensionPixelSize(R.dimen.g),
								Gravity.CENTER_VERTICAL);
					}
					params.setMargins(resourcesHelper.getDimensionPixelSize(R.dimen.i),0, resourcesHelper.getDimensionPixelSize(R.dimen.h), 0);
					vh.iconView.setLayoutParams(params);
					vh.setMenuView(v.findViewById(R.id.ma));
					
					v.setTag(vh);
					convertView = v;
				}

			} else {
				// A reused view keeps the holder it was tagged with when it was created here.
				holder = (CursorViewHolder) convertView.getTag();
			}
			applyItemMargins(convertView, position);
			// Paging indices exclude headers: with headerCount 1, list position 5 reads item 4.
			AbstractCursorDescriptionItem item = pagingMechanism
					.getItem(position - headerCount);
			// A missing item means its page is not loaded yet. The placeholder is bound and
			// initialPageLoaded is cleared.
			if (item == null) {
				initialPageLoaded = false;
				item = sNullItem;
			}
			// The visitor binds content only for share-root, select-all and contact share types.
			// Other types keep the cleared state of their holder.
			if (QueryLogicHelper.isShareRootType(contentType) || QueryLogicHelper.isSelectAllType(contentType) ||
					QueryLogicHelper.isContactsShareQuery(contentType)) {
				item.acceptVisitor(shareVisitor, holder);
			} 
			// Only share-root holders get a selection click handler.
			if (holder instanceof ShareViewHolder) {
				bindClickListener((ShareViewHolder) holder, (T) item);
			}
		}
		return convertView;
	}

	/**
	 * Wraps the given params at screen short side by 16:9 height, centred horizontally.
	 */
	public final ViewGroup.LayoutParams applyItemSize(ViewGroup.LayoutParams params) {
		return BaseActivityUtils.createLayoutParams(params, sScreenSize,
				sImageHeight, Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * A new listener is attached on every bind and captures this item, so a recycled view reports
	 * the item it was last bound to. Nothing is attached when the holder has no selection view.
	 */
	public final void bindClickListener(final ShareViewHolder holder, final T item) {
		if (holder.getSelectionView2() != null) {
			holder.getSelectionView2().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (shareClickListener != null) {
						shareClickListener.onShareClick(item);
					}
				}
			});
		}
	}

	@Override
    public final void onPageSelected(int index) {
    }

	@Override
    public final void onPageLoaded(boolean force, final int totalItemCount,
            final DescriptionContainer<T> pageContainer, boolean isLastPage) {
		super.onPageLoaded(force, totalItemCount, pageContainer, isLastPage);

		if (loadingListener != null) {
			loadingListener.onLoadingComplete();
		}
		notifyDataSetChanged();
	}

	@Override
    public final void onDataChanged() {
    }

    @Override
    public final void onLoadError(Exception e, boolean force) {
        if (pagingActivity == null) {
            return;
        }

        Activity activity = pagingActivity.getActivity();
        if (activity == null) {
            return;
        }

        if (e instanceof ModelException
        		&& "err_need_clear_thumbnails".equals(((ModelException) e).getCode())) {

        	activity.runOnUiThread(new Runnable() {
        		
        		@Override
        		public void run() {
        			notifyDataSetChanged();
        		}
        	});
        }

        if (loadingListener != null) {
            loadingListener.onLoadingComplete();
        }
        
        activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				notifyDataSetChanged();				
			}
		});
    }
    
    @Override
    public final List<String> getSectionTitles() {
    	return null;
    }

	/**
	 * Called from onPageLoaded and onLoadError when loading ends; may be null.
	 */
	public final void setLoadingListener(CursorDescriptionItemAdapter$OnLoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	public final void setShareClickListener(CursorDescriptionItemAdapter$OnShareClickListener<T> shareClickListener) {
		this.shareClickListener = shareClickListener;
	}

	/**
	 * Requires gridView, which the constructor sets only when the list is a SquareItemsGridView.
	 * For 4 rows by 3 columns the handler gets 12 and 3; an empty grid leaves the handler
	 * unchanged.
	 */
	public final void refreshThumbnailHandler() {
		int gridEdge = gridView.getRowCount() * gridView.getColumnCount();
		if (gridEdge > 0) {
			(new Object[1])[0] = gridEdge;

			if (thumbnailSwappingHandler != null) {
				thumbnailSwappingHandler.setGridSize(gridEdge, gridView.getColumnCount());
			}
		}
	}

	@Override
	public final String[] getItemNames(int position) {
		return pagingMechanism.getPageLinks(position);
	}
}
