/*
 * Holds the view references of a share row or share card on top of the list-row views inherited
 * from ViewHolder; each reference is stored through its setter and returned by its getter. The
 * @Override getters either fulfil CursorViewHolder or replace ViewHolder's non-final getters. As a
 * result, on a ShareViewHolder getDateView, getSizeView, getSubtitleView and getOverlayView return
 * this class's own fields, not the parent's timeText, sizeText, tertiaryText and badgeView. Every
 * reference is null until its setter runs.
 */
package com.bridato.syncdrive.android.model.adapters.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonia.cloudshare.helpers.CursorViewHolder;

public class ShareViewHolder extends ViewHolder implements CursorViewHolder {

    /**
     * The second action and selection views are separate from the parent's actionView and
     * selectionView; setting them does not change what getActionView or getActionsView return.
     */
    public final View getActionView2() {
        return actionView2;
    }

    public final View getSelectionView2() {
        return selectionView2;
    }

    /**
     * ViewHolder's getThumbnailView and getTitleView are final and read the parent's iconView and
     * secondaryText, so the share thumbnail and title are reached only through these separately
     * named getters, filled by setThumbnailView and setTitleView.
     */
    public final ImageView getShareThumbnailView() {
        return thumbnailView;
    }

    @Override
    public final TextView getDateView() {
        return dateView;
    }

    @Override
    public final TextView getSizeView() {
        return sizeView;
    }

    public final TextView getShareTitleView() {
        return titleView;
    }

    @Override
    public final TextView getSubtitleView() {
        return subtitleView;
    }

    public final ImageView getShareIconView() {
        return shareIconView;
    }

    public final ImageView getStatusIconView() {
        return statusIconView;
    }

    @Override
    public final View getRootView() {
        return rootView;
    }

    @Override
    public final ImageView getOverlayView() {
        // The cast needs setOverlayView to have received an ImageView or null; any other View
        // makes this getter throw ClassCastException. Narrowing the return type to ImageView is
        // allowed because this overrides ViewHolder's View-returning getOverlayView.
        return (ImageView) overlayView;
    }


    /**
     * This divider is separate from ViewHolder's topDivider and bottomDivider, which back
     * getDetailsView and getSelectionView.
     */
    public final View getDividerView() {
        return dividerView;
    }

    public final void setActionView2(View view) {
        actionView2 = view;
    }

    private View actionView2;

    private View selectionView2;

    private ImageView thumbnailView;

    private TextView dateView;

    private TextView sizeView;

    private TextView titleView;

    private TextView subtitleView;

    private View footerView;

    public final View getFooterView() {
        return footerView;
    }

    private ImageView badgeView2;

    private ImageView shareIconView;

    private ImageView statusIconView;

    private View rootView;

    private View overlayView;

    private View dividerView;

    public final void setRootView(View view) {
        rootView = view;
    }

    public final void setSelectionView2(View view) {
        selectionView2 = view;
    }

    public final void setThumbnailView(ImageView view) {
        thumbnailView = view;
    }

    public final void setTitleView(TextView view) {
        titleView = view;
    }

    public final void setSubtitleView(TextView view) {
        subtitleView = view;
    }

    public final void setBadgeView2(ImageView view) {
        badgeView2 = view;
    }

    public final void setShareIconView(ImageView view) {
        shareIconView = view;
    }

    public final void setStatusIconView(ImageView view) {
        statusIconView = view;
    }

    public final void setOverlayView(View view) {
        overlayView = view;
    }

    /**
     * Defaults to 1, so a holder whose setScale was never called reports an unscaled row.
     */
    private float scale = 1f;

    /** The scale the row is drawn at (the list's zoom). */
    public final void setScale(float scale) {
        this.scale = scale;
    }

    public final float getScale() {
        return scale;
    }

    public final void setDividerView(View view) {
        dividerView = view;
    }

    /**
     * footerView is separate from the parent's footerText, which getTypeView still returns.
     */
    public final void setFooterView(View view) {
        footerView = view;
    }

    public final void setDateView(TextView view) {
        dateView = view;
    }

    public final void setSizeView(TextView view) {
        sizeView = view;
    }

    /** Views of a share card (sharer, caption, resources area, background), null until set. */
    private TextView creationDateView;
    private TextView sharerNameView;
    private ImageView sharerAvatarView;
    private View slidesContainer;
    private View singleResourceView;
    private View multipleResourcesView;
    private View captionView;
    private TextView captionPrefixView;
    private TextView captionTextView;
    private View playIconView;
    private View backgroundView;

    /**
     * This and the share-card getters that follow satisfy CursorViewHolder; each returns what its
     * matching setter stored, or null.
     */
    @Override
    public final TextView getCreationDateView() {
        return creationDateView;
    }

    public final void setCreationDateView(TextView view) {
        creationDateView = view;
    }

    @Override
    public final TextView getSharerNameView() {
        return sharerNameView;
    }

    public final void setSharerNameView(TextView view) {
        sharerNameView = view;
    }

    @Override
    public final ImageView getSharerAvatarView() {
        return sharerAvatarView;
    }

    public final void setSharerAvatarView(ImageView view) {
        sharerAvatarView = view;
    }

    @Override
    public final View getSlidesContainer() {
        return slidesContainer;
    }

    public final void setSlidesContainer(View view) {
        slidesContainer = view;
    }

    @Override
    public final View getSingleResourceView() {
        return singleResourceView;
    }

    public final void setSingleResourceView(View view) {
        singleResourceView = view;
    }

    @Override
    public final View getMultipleResourcesView() {
        return multipleResourcesView;
    }

    public final void setMultipleResourcesView(View view) {
        multipleResourcesView = view;
    }

    @Override
    public final View getCaptionView() {
        return captionView;
    }

    public final void setCaptionView(View view) {
        captionView = view;
    }

    @Override
    public final TextView getCaptionPrefixView() {
        return captionPrefixView;
    }

    public final void setCaptionPrefixView(TextView view) {
        captionPrefixView = view;
    }

    @Override
    public final TextView getCaptionTextView() {
        return captionTextView;
    }

    public final void setCaptionTextView(TextView view) {
        captionTextView = view;
    }

    @Override
    public final View getPlayIconView() {
        return playIconView;
    }

    public final void setPlayIconView(View view) {
        playIconView = view;
    }

    @Override
    public final View getBackgroundView() {
        return backgroundView;
    }

    public final void setBackgroundView(View view) {
        backgroundView = view;
    }
}
