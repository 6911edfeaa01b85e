/*
 * Row view for one file search result: it inflates the item layout, caches its text and image
 * views, and fills them in bindFileItem. The adapter creates it through create and then the
 * chained setters. The setters must run before the first bind, because bindFileItem reads the
 * search parameters and passes the API config, cache provider and thumbnail helper to a new
 * FileThumbnailLoader. Each bind writes the name, size and modified time, an optional highlight
 * from the search parameters, and a thumbnail.
 */
package com.bridato.syncdrive.android.ui.adapters.groupspace;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.application.ThumbnailCacheManagerProvider;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistThumbnailHelper;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.adapters.groupspace.thumbnails.FileThumbnailLoader;
import com.bridato.syncdrive.android.ui.adapters.groupspace.thumbnails.ThumbnailResponseHandler;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;
import com.bridato.syncdrive.android.ui.util.ThumbnailShadowsUtils;
import com.minonia.cloudsdk.api.pdstorage.media.IPDFileItem;
import com.minonia.cloudsdk.api.pdstorage.media.IPDMediaKey;
import com.minonia.util.Log;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class GroupSpaceSearchViewHolder extends RecyclerView.ViewHolder {
    public static final int layoutId;
    private final TextView detailsView;
    private final ImageView thumbnailView;
    /**
     * Starts empty and is handed to the ThumbnailResponseHandler at construction, so both share
     * it.
     */
    private final AtomicReference<ThumbnailShadowsUtils> thumbnailShadows;
    private final TextView nameView;
    private final TextView highlightView;
    private ApiConfigManager apiConfigManager;
    private ThumbnailCacheManagerProvider thumbnailCacheManagerProvider;
    private Map<String, String> searchParams;
    /**
     * One handler per holder, reused for every thumbnail request this holder makes.
     */
    private final ThumbnailResponseHandler thumbnailResponseHandler;
    final Context context;
    final Log log;
    private final Converter converter;
    protected GroupSpaceSearchAdapter$OnItemClickListener itemClickListener;
    protected PlaylistThumbnailHelper thumbnailHelper;

    static {
        layoutId = R.layout.group_space_search_item;
    }

    /**
     * Private, so instances come only from create, which inflates the view first.
     */
    private GroupSpaceSearchViewHolder(final View itemView, final Log log, final Converter converter) {
        super(itemView);
        this.thumbnailShadows = new AtomicReference<>();
        this.context = itemView.getContext();
        this.log = log;
        this.thumbnailResponseHandler = new ThumbnailResponseHandler(this.log, this.thumbnailShadows);
        this.nameView = (TextView)itemView.findViewById(R.id.search_item_name);
        this.highlightView = (TextView)itemView.findViewById(R.id.search_item_highlight);
        this.detailsView = (TextView)itemView.findViewById(R.id.search_item_details);
        this.thumbnailView = (ImageView)itemView.findViewById(R.id.search_item_thumbnail);
        this.converter = converter;
    }

    public static GroupSpaceSearchViewHolder create(final Context context, final Log log, final Converter converter, final ViewGroup viewGroup) {
        // attachToRoot is false because RecyclerView attaches the row itself, and the parent is
        // still passed so the layout params resolve against it.
        return new GroupSpaceSearchViewHolder(LayoutInflater.from(context).inflate(GroupSpaceSearchViewHolder.layoutId, viewGroup, false), log, converter);
    }

    /**
     * Views are written through the argument holder, while searchParams, log and the loader
     * settings come from this. The adapter passes the same object for both.
     */
    public final void bindFileItem(final GroupSpaceSearchViewHolder groupSpaceSearchViewHolder, final IPDFileItem ipdFileItem) {
        // The tag lets code that holds only the row view find the bound item.
        groupSpaceSearchViewHolder.itemView.setTag(ipdFileItem);
        // Reset first so a reused holder does not keep the previous row's image before
        // setThumbnail runs.
        groupSpaceSearchViewHolder.thumbnailView.setImageResource(R.drawable.default_file_thumbnail);
        groupSpaceSearchViewHolder.nameView.setText(ipdFileItem.getName());
        final String size = Converter.toUnitValue(ipdFileItem.getSize()).toString();
        final CharSequence modified = DateFormat.format("dd/MM/yy hh:mm a", ipdFileItem.getLastModifiedDate());
        // capitalize the first character of the formatted date
        final String modifiedTime = String.valueOf(modified.charAt(0)).toUpperCase() + modified.subSequence(1, modified.length());
        // The size and the time are joined by a hyphen with no spaces.
        groupSpaceSearchViewHolder.detailsView.setText(String.format("%s-%s", size, modifiedTime));
        // Cleared on every bind because holders are reused, and without this a row would keep the
        // last row's highlight.
        groupSpaceSearchViewHolder.highlightView.setText(null);
        // Only media-keyed items are looked up, by their repository key's name, and a missing
        // entry leaves the highlight empty. searchParams must be set before this point or the
        // lookup throws NullPointerException.
        if (ipdFileItem.getKey() instanceof IPDMediaKey) {
            final String name = ipdFileItem.getRepositoryKey().getName();
            if (this.searchParams.get(name) != null) {
                groupSpaceSearchViewHolder.highlightView.setText(this.searchParams.get(name));
            }
        }
        final ImageView thumbnail = groupSpaceSearchViewHolder.thumbnailView;
        // A new loader is built on each bind from the fields set through the setters, while the
        // same response handler, and through it the shadow reference, is reused.
        new FileThumbnailLoader(this.log, this.apiConfigManager, this.thumbnailCacheManagerProvider, new ShareIconsHelper(), null, this.thumbnailHelper).setThumbnail(ipdFileItem, thumbnail, this.thumbnailResponseHandler, true);
    }

    public final GroupSpaceSearchViewHolder setApiConfigManager(final ApiConfigManager apiConfigManager) {
        this.apiConfigManager = apiConfigManager;
        return this;
    }

    public final GroupSpaceSearchViewHolder setItemClickListener(final GroupSpaceSearchAdapter$OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public final GroupSpaceSearchViewHolder setSearchParams(final Map<String, String> searchParams) {
        this.searchParams = searchParams;
        return this;
    }

    public final GroupSpaceSearchViewHolder setThumbnailCacheManagerProvider(final ThumbnailCacheManagerProvider thumbnailCacheManagerProvider) {
        this.thumbnailCacheManagerProvider = thumbnailCacheManagerProvider;
        return this;
    }
}
