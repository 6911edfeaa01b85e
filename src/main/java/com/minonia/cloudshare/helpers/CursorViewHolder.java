package com.minonia.cloudshare.helpers;

/**
 * interface to provide a list of widgets that should be
 * used for displaying a common item across more controllers.
 *
 */
public interface CursorViewHolder {

    /**
     * get the view that contains the actions for a specific item.
     *
     * @return The view corresponding to the actions.
     */
    android.view.View getActionsView();

    /**
     * get the view that contains the details for a specific item.
     *
     * @return The view corresponding to the details.
     */
    android.view.View getDetailsView();

    /**
     * Gets the selection view that is used to navigate the list.
     *
     * @return The view corresponding to the selection.
     */
    android.view.View getSelectionView();

    /**
     * Gets the root view that is used to navigate files and directory list.
     *
     * @return The view corresponding to content section.
     */
    android.view.View getContentLayout();

    /**
     * Returns the alpha for the root layout.
     *
     * @return the alpha of this view.
     */
    float getAlpha();

    /**
     * get the main container view that holds all the visible components.
     *
     * @return The root view that holds all rendered views.
     */
    android.view.View getRootView();

    /**
     * Get the title view.
     *
     * @return The title view reference.
     */
    android.widget.TextView getTitleView();

    /**
     * Get the subtitle view.
     *
     * @return The subtitle view reference.
     */
    android.widget.TextView getSubtitleView();

    /**
     * Gets the size text view.
     *
     * @return the size view
     */
    android.widget.TextView getSizeView();

    /**
     * Gets the date text view.
     *
     * @return the date view
     */
    android.widget.TextView getDateView();

    /**
     * get the thumbnail view that is used to display the image/icon.
     *
     * @return The thumbnail view.
     */
    android.widget.ImageView getThumbnailView();

    /**
     * get the icon view.
     *
     * @return The icon view.
     */
    android.widget.ImageView getIconView();

    /**
     * get the other one (for example a video icon).
     *
     * @return The overlay view.
     */
    android.widget.ImageView getOverlayView();

    /**
     * Views of a share row: its large thumbnail, creation date, sharer, caption, the single and
     * multiple resource areas and the row background.
     */
    android.widget.ImageView getShareThumbnailView();

    android.widget.TextView getCreationDateView();

    android.widget.TextView getSharerNameView();

    android.widget.ImageView getSharerAvatarView();

    /**
     * The container of the group slides: a SlidesView or a GridView, as the layout has it.
     */
    android.view.View getSlidesContainer();

    android.view.View getSingleResourceView();

    android.view.View getMultipleResourcesView();

    android.view.View getCaptionView();

    android.widget.TextView getCaptionPrefixView();

    android.widget.TextView getCaptionTextView();

    android.view.View getPlayIconView();

    android.view.View getBackgroundView();
}
