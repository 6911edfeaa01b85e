/*
 * Binds one shared item on the home screen. bind picks an icon from the resource type and
 * extension, and builds a "shared with" name from the share's user. It chooses a count phrase and
 * a category tag from the type and subtype. It stores the combined state text on the share, shows
 * it, and hands the share and this holder to the ShareVisitor. Thumbnails come back through
 * ShareThumbnailCallback, which posts each drawable to this holder's Handler so that
 * SetDrawableRunnable sets the image.
 */
package com.bridato.syncdrive.android.ui.homescreen.views;

import com.bridato.syncdrive.android.ui.R;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.homescreen.containers.Share;
import com.bridato.syncdrive.android.ui.homescreen.GenericViewHolder;
import com.bridato.syncdrive.android.ui.util.ShareIconsHelper;
import com.minonia.cloudsdk.impl.pdstorage.cloudshare.api.dto.User;
import com.minonia.cloudshare.helpers.HomeSharesViewHolder;
import com.minonia.cloudshare.visitors.ShareVisitor;
import android.graphics.drawable.Drawable;
import com.bridato.syncdrive.android.model.homescreen.containers.Thumbnail.Callback;

public class SharesView extends GenericViewHolder implements HomeSharesViewHolder {

    /**
     * Compared case-insensitively against both the resource type and the subtype.
     */
    public static String imageType = "image";
    public final ImageView imageView;
    public final ImageView badgeView;
    public final TextView titleView3;
    final ShareIconsHelper iconsHelper;

    Share share;
    ShareVisitor visitor;
    /**
     * Created with the looper of the thread that constructs the holder; thumbnail drawables are
     * posted to it.
     */
    final Handler handler = new Handler();


    public SharesView(View view, ShareVisitor visitor, ShareIconsHelper iconsHelper) {
        super(view);
        imageView = (ImageView) view.findViewById(R.id.gM);
        badgeView = (ImageView) view.findViewById(R.id.kw);
        titleView3 = (TextView) view.findViewById(R.id.mw);
        this.iconsHelper = iconsHelper;
        this.visitor = visitor;
    }

    public final void bind(Share share) {
        this.share = share;
        // Folders get one fallback icon, single-item image playlists and albums get another, and
        // everything else gets a third. The extension lookup below can still replace it.
        int defaultIcon;

        // The album check repeats the test that sets the "album" extra, since setExtra runs later
        // in this method.
        if("folder".equalsIgnoreCase(this.share.getResource().getType())){
            defaultIcon = R.drawable.bP;
        }else if(this.share.getCount() <= 1 && ("playlist".equalsIgnoreCase(this.share.getResource().getType()) || "album".equalsIgnoreCase(this.share.getResource().getType())) && "image".equalsIgnoreCase(this.share.getResourceSubType())){
            defaultIcon = R.drawable.bY;
        }else{
            defaultIcon = R.drawable.aX;
        }
        int icon = iconsHelper.getIconResId(this.share.getResource().getExtension(), defaultIcon, false);

        imageView.setImageResource(icon);
        // Starts empty, so a null user yields "". Both names give "first last"; a first name alone
        // keeps a trailing space. With no names, the phone number is used, then the email.
        String shareWith = "";
        User user = this.share.getUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getFirstName())) {
                shareWith += user.getFirstName() + " ";
            }
            if (!TextUtils.isEmpty(user.getLastName())) {
                shareWith += user.getLastName();
            }
            if (TextUtils.isEmpty(shareWith)) {
                if (!TextUtils.isEmpty(user.getPhoneNumber())) {
                    shareWith = user.getPhoneNumber();
                }
                if (TextUtils.isEmpty(shareWith) && !TextUtils.isEmpty(user.getEmail())) {
                    shareWith = user.getEmail();
                }
            }
        }
        Resources resources = itemView.getResources();
        String extra;
        // The plural quantity comes from getOrder; getCount only decides whether the multi-file
        // branch is taken.
        int count = this.share.getOrder();

        // Checked in order: more than one item gives "file". Otherwise playlists and albums split
        // by subtype into album, video or playlist, then folders, then file, image or video types
        // split by subtype. Anything else falls back to "file". For example, a single item of type
        // "video" with subtype "image" gets the "image" tag.
        if (this.share.getCount() > 1) {
            extra =  itemView.getResources().getQuantityString(R.plurals.o, count, count);
            this.share.setExtra("file");
        }
        else if ("playlist".equalsIgnoreCase(this.share.getResource().getType()) || "album".equalsIgnoreCase(this.share.getResource().getType())) {
            if (this.share.getResourceSubType().equalsIgnoreCase("image")) {
                extra = itemView.getResources().getQuantityString(R.plurals.n, count, count);
                this.share.setExtra("album");
            } else if (this.share.getResourceSubType().equalsIgnoreCase("video")) {
                extra = itemView.getResources().getQuantityString(R.plurals.r, count, count);
                this.share.setExtra("video");
            } else {
                extra = itemView.getResources().getQuantityString(R.plurals.q, count, count);
                this.share.setExtra("playlist");
            }
        }
        else if ("folder".equalsIgnoreCase(this.share.getResource().getType())) {
            extra = itemView.getResources().getQuantityString(R.plurals.p, count, count);
            this.share.setExtra("folder");
        }
        else
            if ("file".equalsIgnoreCase(this.share.getResource().getType()) || imageType.equalsIgnoreCase(this.share.getResource().getType()) || "video".equalsIgnoreCase(this.share.getResource().getType())) {
            if("video".equalsIgnoreCase(this.share.getResourceSubType())){
                extra = itemView.getResources().getQuantityString(R.plurals.s, count, count);
                this.share.setExtra("video");
            } else if(imageType.equalsIgnoreCase(this.share.getResourceSubType())){
                this.share.setExtra(imageType);
                extra = itemView.getResources().getQuantityString(R.plurals.l, count, count);
            }
            else{
                this.share.setExtra("file");
                extra = itemView.getResources().getQuantityString(R.plurals.o, count, count);
            }
        }
        else {
            this.share.setExtra("file");
            extra = itemView.getResources().getQuantityString(R.plurals.o, count, count);
        }
        // The name and count phrase are combined into one string, stored on the share, and then
        // read back for display.
        String state = resources.getString(R.string.jb, shareWith, extra);
        this.share.setState(state);
        titleView3.setText(this.share.getState());


        // Runs last, so the visitor sees the share with its tag and state already set.
        visitor.visitShareDataItem(this.share, this);
    }

    public final Share getShare() {
        return share;
    }

    /**
     * Executed on the holder's Handler thread; it replaces the icon set in bind with the loaded
     * drawable.
     */
    static class SetDrawableRunnable
      implements Runnable
    {
      final ShareThumbnailCallback outer;
      final Drawable drawable;

      SetDrawableRunnable(ShareThumbnailCallback outer, Drawable drawable)
      {
        this.outer = outer;
        this.drawable = drawable;
      }

      @Override
      public void run()
      {
        outer.sharesView.imageView.setImageDrawable(drawable);
      }
    }

    /**
     * sharesView must be assigned before a thumbnail arrives. Every load, whether synchronous or
     * asynchronous, is posted to the Handler rather than applied directly.
     */
    static class ShareThumbnailCallback
      implements Callback
    {
      SharesView sharesView;

      @Override
      public final void onThumbnailLoaded(Drawable d, boolean isAsync)
      {
        sharesView.handler.post(new SetDrawableRunnable(this, d));
      }
    }
}
