/*
 * Adapter for the groupspace list that builds and binds GroupspaceCoverViewHolder rows on top of
 * CloudSdkListAdapter. The constructor fills the injected fields through the application,
 * onCreateViewHolder passes them with the click listener into each new holder, and bindItem
 * delegates to the holder's bind with one shared ShareIconsHelper.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistThumbnailHelper;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDGroupspaceItem;
import com.minonia.util.Log;

import javax.inject.Inject;

public class GroupspacesAdapter extends CloudSdkListAdapter {
    private final static String logTag = GroupspacesAdapter.class.getSimpleName() + " - ";
    final ShareIconsHelper shareIconsHelper;
    protected Context context;
    protected GroupspacesAdapter.OnItemClickListener itemClickListener;
    private final MultiSelector multiSelector;

    /**
     * These public fields are filled by SyncDriveApplication.inject in the constructor.
     */
    @Inject
    public ApiConfigManager mApiConfigManager;

    @Inject
    public Log mLog;

    @Inject
    public ThumbnailCacheManagerProvider mThumbnailCacheManagerProvider;

    @Inject
    public PlaylistThumbnailHelper mPlaylistThumbnailHelper;

    @Override
    public final void bindItem(final RecyclerView.ViewHolder viewHolder, int i, IPDItem item) {
        GroupspaceCoverViewHolder coverViewHolder = (GroupspaceCoverViewHolder) viewHolder;
        coverViewHolder.bind(coverViewHolder, i, (IPDGroupspaceItem) item, shareIconsHelper);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is copied into the holder when it is created, so setOnItemClickListener
        // must be called before rows are created; earlier holders keep the old or null listener
        // and get no long-click handling.
        GroupspaceCoverViewHolder holder = GroupspaceCoverViewHolder.create(context, mLog, parent, multiSelector)
                .setApiConfigManager(mApiConfigManager)
                .setThumbnailCacheManagerProvider(mThumbnailCacheManagerProvider)
                .setPlaylistThumbnailHelper(mPlaylistThumbnailHelper)
                .setOnItemClickListener(this.itemClickListener);
        return holder;
    }

    public GroupspacesAdapter(Context context, PackageNameHelper packageNameHelper, MultiSelector multiSelector) {
        super(context, packageNameHelper);
        // Injection runs before any holder is created, because onCreateViewHolder reads the
        // injected fields.
        SyncDriveApplication.getInstance().inject(this);
        this.context = context;
        // One helper is shared by every row this adapter binds.
        shareIconsHelper = new ShareIconsHelper();
        this.multiSelector = multiSelector;
    }

    public final void setOnItemClickListener(GroupspacesAdapter.OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

    public final IPDGroupspaceItem getGroupspaceItem(int position) {
        // The cast assumes each item in the list is a groupspace.
        return (IPDGroupspaceItem) getItems().getItem(position);
    }

    public interface OnItemClickListener {
        boolean isLongClickEnabled();

        void onItemClick(GroupspaceCoverViewHolder viewHolder, IPDItem item);

        void onSelectionChanged();
    }

}
