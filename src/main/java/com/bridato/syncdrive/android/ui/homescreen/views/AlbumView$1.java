package com.bridato.syncdrive.android.ui.homescreen.views;

import android.graphics.drawable.Drawable;

import com.bridato.syncdrive.android.model.homescreen.containers.Thumbnail;

/**
 * Puts a loaded thumbnail into slot position of albumView. Position must be 0 to 3 to index the
 * four-slot array.
 */
class AlbumView$1 implements Thumbnail.Callback {
    int position;
    AlbumView albumView;

    @Override
    public final void onThumbnailLoaded(Drawable d, boolean isDefaultDrawable) {
        albumView.thumbnails[position].setImageDrawable(d);
    }
}
