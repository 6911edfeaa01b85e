/*
 * Shows cursor-backed share items in a RecyclerView. Data, item counts and paging callbacks go to
 * the wrapped CursorDescriptionItemAdapter, while this class inflates rows, binds items and
 * reports taps. Binding runs each item through the item adapter's share visitor into a
 * ShareViewHolder, attaches that adapter's click handling, and adds a row-level listener. Only
 * refresh notifies the RecyclerView; the other paging callbacks are passed on without a notify.
 */
package com.bridato.syncdrive.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.model.adapters.helpers.ShareViewHolder;
import com.bridato.syncdrive.android.model.adapters.paging.PagingAdapter;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.ListGuiCallback;
import com.bridato.syncdrive.android.ui.R;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.AbstractCursorDescriptionItem;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareDescriptionItem;
import com.minonia.containers.AbstractDescriptionItem;
import com.minonia.containers.DescriptionContainer;

/**
 * Fine grained adapter that delegates data fetching operations to the internal adapter and implements visual
 * presentation.
 */
public class RecycleCursorDescriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements PagingAdapter {
	protected final CursorDescriptionItemAdapter itemAdapter;
	protected final ViewGroup parentGroup;
	/**
	 * Starts at 0 and is applied to each holder at bind time, so a new scale shows only on rows
	 * bound after setScale.
	 */
	protected float scale;
	protected final OnItemClickListener itemClickListener;

	public RecycleCursorDescriptionAdapter(final ViewGroup parentGroup, final CursorDescriptionItemAdapter itemAdapter,
			final OnItemClickListener itemClickListener) {
		this.parentGroup = parentGroup;
		this.itemAdapter = itemAdapter;
		this.itemClickListener = itemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		final View view = layoutInflater.inflate(R.layout.share_list_item, parent, false);
		// Every row uses share_list_item whatever viewType is; the holder gets the item adapter's
		// own item type.
		return new ShareViewRecycleViewHolder(itemAdapter, view, itemAdapter.getItemType());
	}

	/**
	 * When the item at the position is null (its page is not loaded yet), nothing is bound and the
	 * row is hidden, so a recycled holder shows no previous item and takes no tap until it is bound.
	 */
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

		ShareViewHolder shareViewHolder = ((ShareViewRecycleViewHolder) holder).getShareViewHolder();
		shareViewHolder.setScale(scale);
		AbstractCursorDescriptionItem descriptionItem = (AbstractCursorDescriptionItem) itemAdapter
				.getItemAt(position);
		holder.itemView.setVisibility(descriptionItem != null ? View.VISIBLE : View.INVISIBLE);
		if (descriptionItem != null) {
			descriptionItem.acceptVisitor(itemAdapter.shareVisitor, shareViewHolder);
			itemAdapter.bindClickListener(shareViewHolder, descriptionItem);

			((ShareViewRecycleViewHolder) holder).setItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick2(parentGroup, v, position);
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return itemAdapter.getCount();
	}

	public final void setScale(final float scale) {
		// Negative values are stored as positive, and no rebind is triggered.
		this.scale = Math.abs(scale);
	}

	/**  PAGING ADAPTER INTERFACE **/

	@Override
	public final void onPageLoaded(final boolean reset, final int page, final DescriptionContainer container,
			boolean finalPage) {
		itemAdapter.onPageLoaded(reset, page, container, finalPage);
	}

	@Override
	public void refresh() {
		itemAdapter.refresh();
		// Every row is rebound after the item adapter refreshes.
		notifyDataSetChanged();
	}

	@Override
	public final void onLoadError(Exception exc, boolean retry) {
		itemAdapter.onLoadError(exc, retry);
	}

	@Override
	public final int indexOfItem(final AbstractDescriptionItem item) {
		// Takes any item type but casts it to ShareDescriptionItem, so other types throw
		// ClassCastException.
		return itemAdapter.indexOfItem((ShareDescriptionItem)item);
	}

	@Override
	public final void onPageSelected(final int page) {
		itemAdapter.onPageSelected(page);
	}

	@Override
	public final String[] getItemNames(final int position) {
		return itemAdapter.getItemNames(position);
	}

	@Override
	public final boolean onProgressAction(final ListGuiCallback.ProgressAction action, final String label,
			final Object tag) {
		return itemAdapter.onProgressAction(action, label, tag);
	}

	/**
	 * Receives the list's parent group, the tapped view and the position captured when the row was
	 * bound.
	 */
	public interface OnItemClickListener {
		void onItemClick2(ViewGroup parentGroup, View v, int position);

	}

}
