/*
 * Album card variant that keeps its thumbnails in a ViewFlipper and has no thumbnail containers or
 * video badges, so those slots stay null and AlbumView.setAlbum skips them.
 */
package com.bridato.syncdrive.android.ui.homescreen.views;

import android.view.View;
import android.widget.ViewFlipper;

import com.bridato.syncdrive.android.ui.R;

public class AnimatedAlbumView extends AlbumView {

    final int widthHint;
    final int heightHint;
    ViewFlipper viewFlipper;

    public AnimatedAlbumView(final View v, int widthHint, int heightHint) {
        super(v);
        this.widthHint = widthHint;
        this.heightHint = heightHint;
        viewFlipper = (ViewFlipper) v.findViewById(R.id.pv);
    }

    @Override
    protected final void initThumbnailViews() {
        // Thumbnail containers and video badges are not looked up for this view
    }
}
