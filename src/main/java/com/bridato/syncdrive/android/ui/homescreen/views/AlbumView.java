/*
 * Holds the views of a home-screen album card and fills them from an Album. setAlbum fills up to
 * four thumbnail slots from the album's playlist elements, marks each as audio or video, and
 * chooses the count and subtitle texts from the container type and the flagged state. All slot
 * arrays share the same index, 0 to 3. Thumbnail containers and video badges are looked up in the
 * overridable initThumbnailViews, and a subclass may leave them null, so every use checks for
 * null.
 */
package com.bridato.syncdrive.android.ui.homescreen.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.req.PlaylistElement;
import com.bridato.syncdrive.android.model.gui.description.dto.ThumbnailLinkBuilderImpl;
import com.bridato.syncdrive.android.model.homescreen.containers.Album;
import com.bridato.syncdrive.android.model.homescreen.containers.ContainerType;
import com.bridato.syncdrive.android.model.homescreen.engine.cog.PlaylistThumbnailHelper;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.application.SyncDriveApplication;
import com.bridato.syncdrive.android.ui.homescreen.GenericViewHolder;

import javax.inject.Inject;
import com.bridato.syncdrive.android.model.homescreen.containers.Thumbnail;

public class AlbumView extends GenericViewHolder {

    /**
     * Set by SyncDriveApplication's injection in the constructor; it is null until that call runs.
     */
    @Inject
    PlaylistThumbnailHelper playlistThumbnailHelper;

    /**
     * Each array holds the four slots in the same order, so index i in one array belongs with
     * index i in the others.
     */
    protected final ImageView[] audioIcons = new ImageView[4];
    protected final ImageView[] videoIcons = new ImageView[4];
    protected final ImageView[] thumbnails = new ImageView[4];
    private final ImageView[] videoBadges = new ImageView[4];
    protected final RelativeLayout[] thumbnailContainers = new RelativeLayout[4];

    public final TextView titleView2;
    public final TextView countView;
    public final TextView subtitleView;
    final ImageView menuIcon;
    final Context context;

    protected Album album;

    public AlbumView(final View v) {
        super(v);
        // Injection has to come first, because playlistThumbnailHelper is used by setAlbum.
        SyncDriveApplication.getInstance().inject(this);

        // Runs during construction, before any subclass constructor body, so an override cannot
        // rely on its own class's fields.
        initThumbnailViews();
        titleView2 = (TextView) v.findViewById(R.id.O);
        countView = (TextView) v.findViewById(R.id.M);
        subtitleView = (TextView) v.findViewById(R.id.os);

        thumbnails[0] = (ImageView) v.findViewById(R.id.gM);
        thumbnails[1] = (ImageView) v.findViewById(R.id.gT);
        thumbnails[2] = (ImageView) v.findViewById(R.id.gP);
        thumbnails[3] = (ImageView) v.findViewById(R.id.gJ);

        audioIcons[0] = (ImageView) v.findViewById(R.id.gN);
        audioIcons[1] = (ImageView) v.findViewById(R.id.gU);
        audioIcons[2] = (ImageView) v.findViewById(R.id.gQ);
        audioIcons[3] = (ImageView) v.findViewById(R.id.gK);

        videoIcons[0] = (ImageView) v.findViewById(R.id.gO);
        videoIcons[1] = (ImageView) v.findViewById(R.id.gV);
        videoIcons[2] = (ImageView) v.findViewById(R.id.gR);
        videoIcons[3] = (ImageView) v.findViewById(R.id.gL);

        menuIcon = (ImageView) v.findViewById(R.id.ni);

        context = v.getContext();
    }

    /**
     * Fills the containers and video badges through itemView; these are the only arrays that a
     * subclass can leave null.
     */
    protected void initThumbnailViews() {
        thumbnailContainers[0] = (RelativeLayout) itemView.findViewById(R.id.lu);
        thumbnailContainers[1] = (RelativeLayout) itemView.findViewById(R.id.lw);
        thumbnailContainers[2] = (RelativeLayout) itemView.findViewById(R.id.lv);
        thumbnailContainers[3] = (RelativeLayout) itemView.findViewById(R.id.lt);

        videoBadges[0] = (ImageView) itemView.findViewById(R.id.kA);
        videoBadges[1] = (ImageView) itemView.findViewById(R.id.kC);
        videoBadges[2] = (ImageView) itemView.findViewById(R.id.kB);
        videoBadges[3] = (ImageView) itemView.findViewById(R.id.kz);
    }

    public final Album getAlbum() {
        return album;
    }

    /**
     * Binds the album to the card. A slot i shows content only when i is below both min(elements,
     * 4) and the album's count. For example, 6 elements with a count of 2 fill slots 0 and 1 and
     * hide the containers of slots 2 and 3.
     */
    public final void setAlbum(Album album) {
        this.album = album;

        // With no playlist detail the length is 0, so every container that exists is hidden and no
        // element is read.
        int thumbSize = album.getPlaylistDetail() == null ? 0 : album.getPlaylistDetail().getElements().size();
        final int len = thumbSize > 4 ? 4 : thumbSize;

        for (int i = 0; i < 4; i++) {
            if (i < len && i < album.getCount()) {
                final PlaylistElement e = album.getPlaylistDetail().getElements().get(i);
                // Only AUDIO shows the audio icon; any other media type shows the video icon.
                final ThumbnailLinkBuilderImpl.MediaType mediaType = PlaylistThumbnailHelper.getMediaType(e.getMimeType());
                final Drawable defaultDrawable = playlistThumbnailHelper.loadThumbnail(context, thumbnails[i], e.getUri(), mediaType);

                if (mediaType == ThumbnailLinkBuilderImpl.MediaType.AUDIO) {
                    audioIcons[i].setVisibility(View.VISIBLE);
                    videoIcons[i].setVisibility(View.GONE);
                } else {
                    videoIcons[i].setVisibility(View.VISIBLE);
                    audioIcons[i].setVisibility(View.GONE);
                }

                // A null default drawable leaves the slot's current image as it is, which on a
                // recycled card may belong to an earlier album.
                if (defaultDrawable != null) {
                    thumbnails[i].setImageDrawable(defaultDrawable);
                }
                thumbnails[i].setScaleType(ImageView.ScaleType.CENTER_CROP);

                // AnimatedAlbumView has no containers or badges.
                if (thumbnailContainers[i] != null) {
                    thumbnailContainers[i].setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the badge's space in the layout for non-video slots, so slot
                    // sizes stay the same.
                    videoBadges[i].setVisibility(mediaType == ThumbnailLinkBuilderImpl.MediaType.VIDEO ? View.VISIBLE : View.INVISIBLE);
                }
            } else if (thumbnailContainers[i] != null) {
                // When there are no containers, unused slots are not cleared, and their icons stay
                // as they were.
                thumbnailContainers[i].setVisibility(View.GONE);
            }
        }

        titleView2.setText(album.getName());

        final String countString;
        final String labelString;
        final boolean flag;

        // Only the albums container type looks at the flagged state; any other type acts as
        // unflagged, showing the subtitle and hiding the menu icon.
        if (album.getContainerType() == ContainerType.albums) {
            flag = album.isFlagged();
            if (flag) {
                // A flagged album puts its plural count in countView and hides the subtitle, so
                // labelString is never shown.
                countString = context.getResources().getQuantityString(R.plurals.t, album.getCount(), album.getCount());
                labelString = "";
            } else {
                countString = context.getString(R.string.ja);
                labelString = context.getResources().getQuantityString(R.plurals.g, album.getCount(), album.getCount());
            }
        } else {
            flag = false;
            labelString = context.getResources().getQuantityString(R.plurals.m, album.getCount(), album.getCount());
            countString = context.getString(R.string.iY);
        }

        countView.setText(countString);
        if (!flag) {
            subtitleView.setText(labelString);
        }
        subtitleView.setVisibility(flag ? View.GONE : View.VISIBLE);
        menuIcon.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Loader callback that writes a loaded drawable into one slot; position and albumView must be
     * set before it fires, and isDefaultDrawable is not read.
     */
    static class ThumbnailSlotCallback implements Thumbnail.Callback {
        int position;
        AlbumView albumView;

        @Override
        public final void onThumbnailLoaded(Drawable d, boolean isDefaultDrawable) {
            albumView.thumbnails[position].setImageDrawable(d);
        }
    }
}
