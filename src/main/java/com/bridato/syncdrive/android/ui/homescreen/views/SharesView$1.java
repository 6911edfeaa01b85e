package com.bridato.syncdrive.android.ui.homescreen.views;

import android.graphics.drawable.Drawable;

import com.bridato.syncdrive.android.model.homescreen.containers.Thumbnail.Callback;

class SharesView$1
  implements Callback
{
  SharesView sharesView;

  /**
   * Posts to the holder's Handler, which is tied to the constructing thread's Looper, so the image
   * update runs there even for async loads.
   */
  @Override
  public final void onThumbnailLoaded(Drawable d, boolean isAsync)
  {
    sharesView.handler.post(new SharesView$1$1(this, d));
  }
}
