/*
 * Keeps the views of one list row together with row state (selection flag, adapter position, alpha
 * and the bound item), filled through setters and read through getters, many of them
 * ContainersViewHolder overrides. Several interface getters read fields whose names differ from
 * theirs, so they must be paired by field. getTitleView reads secondaryText, getActionsView reads
 * selectionView, getDetailsView reads topDivider, getSelectionView reads bottomDivider,
 * getIconView reads statusIcon and getThumbnailView reads iconView. getPreviewView and
 * getOverlayView both read badgeView. Six getters are not final and can be replaced by subclasses
 * such as ShareViewHolder.
 */
package com.bridato.syncdrive.android.model.adapters.helpers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonia.containers.ContainersViewHolder;

public class ViewHolder implements ContainersViewHolder{

    private LinearLayout containerLayout;

    /**
     * This field is public and has no setter, so getThumbnailView returns something only once it
     * is assigned directly; setThumbView fills thumbView, which only getThumbView reads.
     */
    public ImageView iconView;

    private ImageView thumbView;

    /**
     * Backs isSelectable; false until setSelected(true) is called.
     */
    private boolean selected = false;

    /**
     * Stays -1 until setPosition is called; getPosition returns it unchanged.
     */
    private int position = -1;

    /**
     * Starts at 0.0 rather than 1.0, so getAlpha reports 0 until setAlpha is called.
     */
    private float alpha = 0.0F;

    private TextView primaryText;

    private TextView secondaryText;

    private TextView tertiaryText;

    private TextView quaternaryText;

    private View checkboxView;

    private TextView detailText;

    private TextView footerText;

    private View menuView;

    private TextView timeText;

    private TextView sizeText;

    private View topDivider;

    private View bottomDivider;

    private View actionView;

    private View selectionView = null;

    private ImageView badgeView;

    private ImageView statusIcon;

    @Override
    public final LinearLayout getContentLayout() {
        return containerLayout;
    }

    @Override
    public final ImageView getThumbnailView() {
        return iconView;
    }

    @Override
    public final ImageView getPreviewView() {
        return badgeView;
    }

    public final void setBadgeView(ImageView badgeView) {
        this.badgeView = badgeView;
    }

    @Override
    public final TextView getTitleView() {
        // The title comes from secondaryText, so setSecondaryText, not setPrimaryText, controls
        // what getTitleView returns.
        return secondaryText;
    }

    public final void setSecondaryText(TextView tv) {
        this.secondaryText = tv;
    }

    public final TextView getPrimaryText() {
        return primaryText;
    }

    public final void setPrimaryText(TextView tv) {
        this.primaryText = tv;
    }

    public final ImageView getThumbView() {
        return thumbView;
    }

    public final void setThumbView(ImageView view) {
        this.thumbView = view;
    }

    public final TextView getTertiaryText() {
        return tertiaryText;
    }

    public final void setTertiaryText(TextView tv) {
        this.tertiaryText = tv;
    }

    public final TextView getQuaternaryText() {
        return quaternaryText;
    }

    public final void setQuaternaryText(TextView tv) {
        this.quaternaryText = tv;
    }

    public final TextView getDetailText() {
        return detailText;
    }

    public final void setDetailText(TextView tv) {
        this.detailText = tv;
    }

    public final TextView getFooterText() {
        return footerText;
    }

    public final void setFooterText(TextView tv) {
        this.footerText = tv;
    }

    public final View getCheckboxView() {
        return checkboxView;
    }

    public final void setCheckboxView(View view) {
        this.checkboxView = view;
    }

    public final View getMenuView() {
        return menuView;
    }

    public final void setMenuView(View view) {
        this.menuView = view;
    }

    public final TextView getTimeText() {
        return timeText;
    }

    public final void setTimeText(TextView tv) {
        this.timeText = tv;
    }

    public final TextView getSizeText() {
        return sizeText;
    }

    @Override
    public final View getActionsView() {
        // The interface's actions view is the one passed to setSelectionView; the view from
        // setActionView is read only by getActionView.
        return selectionView;
    }

    public final void setSelectionView(View view) {
        this.selectionView = view;
    }

    public final void setTopDivider(View divider) {
        this.topDivider = divider;
    }

    @Override
    public final View getDetailsView() {
        return topDivider;
    }

    public final void setBottomDivider(View divider) {
        this.bottomDivider = divider;
    }

    @Override
    public final View getSelectionView() {
        // Returns the view passed to setBottomDivider, not the one passed to setSelectionView.
        return bottomDivider;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public final boolean isSelectable() {
        // Reports the flag set by setSelected; nothing here derives selectability from the row's
        // content.
        return selected;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    @Override
    public final int getPosition() {
        return position;
    }

    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public final float getAlpha() {
        return alpha;
    }

    public final void setActionView(View view) {
        this.actionView = view;
    }

    public final View getActionView() {
        return actionView;
    }

    @Override
    public final ImageView getIconView() {
        return statusIcon;
    }

    public final void setStatusIcon(ImageView view) {
        this.statusIcon = view;
    }

    /** The first line of description under the title: the tertiary text. */
    public final TextView getFirstDescriptionView() {
        // This is the same view that getSubtitleView and getTertiaryText return, so
        // setTertiaryText changes all three.
        return tertiaryText;
    }

    /** The second line of description: the quaternary text. */
    public final TextView getSecondDescriptionView() {
        // This is the same view that getQuaternaryText returns.
        return quaternaryText;
    }

    /** Reads sizeText. */
    @Override
    public TextView getSizeView() {
        // Not final: ShareViewHolder overrides this to return its own sizeView, so on that
        // subclass sizeText is reachable only through getSizeText.
        return sizeText;
    }

    /** Reads timeText. */
    @Override
    public TextView getDateView() {
        return timeText;
    }

    /** Reads detailText. */
    @Override
    public TextView getOwnerView() {
        return detailText;
    }

    /** Reads footerText. */
    @Override
    public TextView getTypeView() {
        return footerText;
    }

    /** Reads badgeView. */
    @Override
    public View getOverlayView() {
        // Typed as View here; ShareViewHolder narrows it to ImageView and returns its own
        // overlayView instead of badgeView.
        return badgeView;
    }

    /** Reads tertiaryText. */
    @Override
    public TextView getSubtitleView() {
        return tertiaryText;
    }

    private View favoriteView;

    private View progressView;

    private TextView letterText;

    private View permissionView;

    private View smartCollectionView;

    private ImageView checkIcon;

    /**
     * Held as Object, so reading it back needs a cast to the stored type; null until setItem is
     * called.
     */
    private Object item;

    public final void setSizeText(TextView tv) {
        this.sizeText = tv;
    }

    public final void setFavoriteView(View view) {
        this.favoriteView = view;
    }

    @Override
    public final View getFavoriteView() {
        return favoriteView;
    }

    public final void setProgressView(View view) {
        this.progressView = view;
    }

    public final View getProgressView() {
        return progressView;
    }

    public final void setLetterText(TextView tv) {
        this.letterText = tv;
    }

    public final TextView getLetterText() {
        return letterText;
    }

    /** The indicator shown while the item may not be used. */
    public final void setPermissionView(View view) {
        this.permissionView = view;
    }

    @Override
    public final View getPermissionView() {
        return permissionView;
    }

    public final void setSmartCollectionView(View view) {
        this.smartCollectionView = view;
    }

    @Override
    public final View getSmartCollectionView() {
        return smartCollectionView;
    }

    public final void setCheckIcon(ImageView view) {
        this.checkIcon = view;
    }

    /** Reads checkIcon, set through setCheckIcon. */
    public final ImageView getSelectedIndicator() {
        return checkIcon;
    }

    /** The item the row shows, where the adapter keeps it with the holder. */
    public final void setItem(Object item) {
        this.item = item;
    }

    public final Object getItem() {
        return item;
    }
}
