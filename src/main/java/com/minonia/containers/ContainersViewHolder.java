/*
 * Contract for a list-row holder that exposes each child view of a displayed item, so that code
 * filling a row can set icon, title, size, date, owner and status views without knowing the
 * layout; it also reports the row's position and alpha, and whether the row can be selected.
 */
package com.minonia.containers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public interface ContainersViewHolder {

    public View getActionsView();

    public View getDetailsView();

    public View getSelectionView();

    public boolean isSelectable();

    public int getPosition();

    public float getAlpha();

    public ImageView getIconView();

    public LinearLayout getContentLayout();

    public ImageView getThumbnailView();
    
    public ImageView getPreviewView();

    public TextView getTitleView();

    public TextView getSizeView();

    public TextView getDateView();

    public TextView getOwnerView();

    public TextView getTypeView();

    public View getOverlayView();

    public TextView getSubtitleView();

    public View getFavoriteView();

    public View getPermissionView();

    public View getSmartCollectionView();

}
