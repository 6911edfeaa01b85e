/*
 * Feeds a RecyclerView from an OrderedIntervals collection, mapping each item's ContainerType to a
 * view type through its ordinal and back through containerTypes. onCreateViewHolder inflates a
 * layout per type, wraps it in a holder and attaches a click handler. That handler forwards the
 * holder's current item to the HomeAdapterClickListener. onBindViewHolder picks a branch by the
 * item's class and pushes the item into the matching holder. setIntervals replaces the data and
 * refreshes everything; until it is called, the count is 0.
 */
package com.bridato.syncdrive.android.ui.homescreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager.LayoutParams;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.homescreen.containers.Album;
import com.bridato.syncdrive.android.model.homescreen.containers.Base;
import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.containers.Groupspace;
import com.bridato.syncdrive.android.model.homescreen.containers.Heading;
import com.bridato.syncdrive.android.model.homescreen.containers.OrderedIntervals;
import com.bridato.syncdrive.android.model.homescreen.containers.Playlist;
import com.bridato.syncdrive.android.model.homescreen.containers.Share;
import com.bridato.syncdrive.android.model.homescreen.containers.counts.Count;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistThumbnailHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.paging.PagingActivity;
import com.bridato.syncdrive.android.ui.description.visitor.ShareVisitorImpl;
import com.bridato.syncdrive.android.ui.homescreen.views.AlbumView;
import com.bridato.syncdrive.android.ui.homescreen.views.AnimatedAlbumView;
import com.bridato.syncdrive.android.ui.homescreen.views.CountView;
import com.bridato.syncdrive.android.ui.homescreen.views.GroupspacesHomeView;
import com.bridato.syncdrive.android.ui.homescreen.views.HeadingView;
import com.bridato.syncdrive.android.ui.homescreen.views.SharesView;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;
import com.minonia.cloudshare.visitors.ShareVisitor;
import com.minonia.util.Log;

public class HomeAdapter extends RecyclerView.Adapter
{
	private final Log log;

	final Context context;

	/**
	 * Null until setIntervals is called; getItemCount treats null as empty, so no position is
	 * requested before data exists.
	 */
	OrderedIntervals intervals;

	/**
	 * Also serves as the switch for animated album cells through isAnimatedAlbumEnabled.
	 */
	final int thumbnailWidth;

	final int thumbnailHeight;

	final ShareIconsHelper shareIconsHelper;

	final ShareVisitor shareVisitor;
	private final ApiConfigManager apiConfigManager;
	private final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;

	final HomeAdapterClickListener clickListener;

	final PlaylistThumbnailHelper playlistThumbnailHelper;

	/**
	 * Cached because values() builds a new array on each call; it is indexed by the ordinal that
	 * getItemViewType returns.
	 */
	final ContainerType[] containerTypes = ContainerType.values();

	public HomeAdapter(Log logger, Context context, ShareIconsHelper shareIconsHelper, ApiConfigManager apiConfigManager,
			ThumbnailCacheManagerProvider thumbnailCacheManagerProvider,
			PlaylistThumbnailHelper playlistThumbnailHelper, int thumbnailWidth, int thumbnailHeight,
			ShareVisitor shareVisitor, HomeAdapterClickListener clickListener)
	{
		this.log = logger;
		this.context = context;
		this.shareIconsHelper = shareIconsHelper;
		this.apiConfigManager = apiConfigManager;
		this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
		this.clickListener = clickListener;

		this.thumbnailWidth = thumbnailWidth;
		this.thumbnailHeight = thumbnailHeight;
		this.playlistThumbnailHelper = playlistThumbnailHelper;
		this.shareVisitor = shareVisitor;

		// The activity is wired into the visitor only when the context is a PagingActivity and the
		// visitor is a ShareVisitorImpl; shadows are then set through disableShadows(false).
		if (context instanceof PagingActivity && shareVisitor instanceof ShareVisitorImpl)
		{
			((ShareVisitorImpl) this.shareVisitor).setPagingActivity((PagingActivity) context);
			((ShareVisitorImpl) this.shareVisitor).disableShadows(false);
		}

	}

	/**
	 * Any positive thumbnail width selects the animated album layout; 0 or less keeps the plain
	 * AlbumView.
	 */
	private boolean isAnimatedAlbumEnabled()
	{
		return thumbnailWidth > 0;
	}

	@Override
	public int getItemViewType(int position)
	{
		// intervals is non-null here because RecyclerView only asks for positions below
		// getItemCount, which is 0 while intervals is null.
		Base item = intervals.getItemAt(position);
		return item.getContainerType().ordinal();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		ContainerType containerType = containerTypes[viewType];
		GenericViewHolder viewHolder;
		View view;
		// Seven count types share one layout. Playlist reuses the album layout but reports through
		// onPlaylistClick.
		switch (containerType)
		{
		case videos:
		case images:
		case documents:
		case music:
		case messages:
		case contacts:
		case calls:
			view = LayoutInflater.from(context).inflate(R.layout.bE, parent, false);
			final CountView countView = new CountView(view);
			viewHolder = countView;
			// Each handler reads the holder's item at click time, so it stays correct after the
			// holder is rebound to another position.
			view.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					clickListener.onCountClick(countView.getCount());

				}
			});
			break;

		case playlist:
			view = LayoutInflater.from(context).inflate(R.layout.bC, parent, false);
			final AlbumView playlistView = new AlbumView(view);
			viewHolder = playlistView;
			view.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					clickListener.onPlaylistClick((Playlist) playlistView.getAlbum());

				}
			});
			break;
		case albums:
			if (isAnimatedAlbumEnabled())
			{
				view = LayoutInflater.from(context).inflate(R.layout.bD, parent, false);
				final AnimatedAlbumView albumView2 = new AnimatedAlbumView(view, thumbnailWidth, thumbnailHeight);
				viewHolder = albumView2;
				// In animated mode, a tap on an album goes to onAlbumOptionsClick rather than
				// onAlbumClick.
				view.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						clickListener.onAlbumOptionsClick(albumView2.getAlbum());
					}
				});
			}
			else
			{
				view = LayoutInflater.from(context).inflate(R.layout.bC, parent, false);
				final AlbumView albumView = new AlbumView(view);
				viewHolder = albumView;
				view.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						clickListener.onAlbumClick(albumView.getAlbum());
					}
				});
			}
			break;
		case interval:
			view = LayoutInflater.from(context).inflate(R.layout.bG, parent, false);
			final HeadingView headingView = new HeadingView(view);
			viewHolder = headingView;
			view.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					clickListener.onHeadingClick(headingView.getHeading());
				}
			});
			break;
		case shares:
			view = LayoutInflater.from(context).inflate(R.layout.bH, parent, false);
			final SharesView sharesView = new SharesView(view, shareVisitor, shareIconsHelper);
			viewHolder = sharesView;
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					clickListener.onShareClick(sharesView.getShare());
				}

			});
			break;
		case groupspaces:
			// This holder builds its own view through create instead of being inflated here, so
			// the listener is attached to its itemView.
			final GroupspacesHomeView groupspacesView = GroupspacesHomeView.create(log, context, parent);
			viewHolder = groupspacesView;
			groupspacesView.itemView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					clickListener.onGroupspaceClick(groupspacesView.getGroupspace());
				}
			});
			break;
		// Types without a case get a bare TextView, which the fallback branch of onBindViewHolder
		// fills with item.toString().
		default:
			TextView emptyView = new TextView(context);
			viewHolder = new GenericViewHolder(emptyView);
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{
		// Every holder built above is assigned to a GenericViewHolder variable, so this cast holds
		// for all of them.
		GenericViewHolder genericViewHolder = (GenericViewHolder) viewHolder;

		if (intervals != null)
		{
			Base item = intervals.getItemAt(position);
			if (item != null)
			{
				// Branches follow the item's class, while creation followed its container type;
				// the two must agree or the casts below throw ClassCastException.
				if (item instanceof Heading)
				{
					Heading heading = (Heading) item;
					HeadingView headingViewbinding = (HeadingView) genericViewHolder;
					LayoutParams layoutParams = (LayoutParams) headingViewbinding.itemView.getLayoutParams();
					headingViewbinding.setHeading(heading);
					headingViewbinding.titleView.setText(headingViewbinding.getHeadingText());
					// Full span stretches a heading across every column of the staggered grid; the
					// LayoutParams cast assumes a StaggeredGridLayoutManager.
					layoutParams.setFullSpan(true);
				}
				else if (item instanceof Count)
				{
					Count count = (Count) item;
					CountView countView = (CountView) genericViewHolder;
					countView.setCount(count);
				}
				else if (item instanceof Album)
				{
					// Album items of playlist type take the else branch, matching the plain
					// AlbumView created for playlists.
					if (isAnimatedAlbumEnabled() && item.getContainerType() == ContainerType.albums)
					{
						Album album = (Album) item;
						AnimatedAlbumView albumView = (AnimatedAlbumView) genericViewHolder;
						albumView.setAlbum(album);
					}
					else
					{
						Album album = (Album) item;
						AlbumView albumView = (AlbumView) genericViewHolder;
						albumView.setAlbum(album);

					}
				}
				else if (item instanceof Share)
				{
					Share share = (Share) item;
					SharesView album = (SharesView) genericViewHolder;
					album.bind(share);

				}
				else if (item instanceof Groupspace)
				{
					Groupspace groupspace = (Groupspace) item;
					GroupspacesHomeView groupspacesHomeView = (GroupspacesHomeView) genericViewHolder;
					groupspacesHomeView.bind(groupspace, shareIconsHelper, apiConfigManager,
							thumbnailCacheManagerProvider, playlistThumbnailHelper);
				}
				else
				{
					if (genericViewHolder.itemView != null)
					{
						// Relies on itemView being the bare TextView created in the default case.
						TextView tv = (TextView) genericViewHolder.itemView;
						tv.setText(item.toString());
					}
				}
			}
		}
	}

	@Override
	public int getItemCount()
	{
		return intervals == null ? 0 : intervals.getSize();
	}

	/**
	 * notifyDataSetChanged redraws every row because no finer change information is kept; passing
	 * null empties the list.
	 */
	public final void setIntervals(OrderedIntervals intervals)
	{
		this.intervals = intervals;
		notifyDataSetChanged();
	}
}
