package com.bridato.syncdrive.android.ui.homescreen.views;

import android.graphics.drawable.Drawable;

/**
 * Applies a loaded drawable to the share's image view; run through the holder's handler.
 */
class SharesView$1$1
  implements Runnable
{
  final SharesView$1 outer;
  final Drawable drawable;

  SharesView$1$1(SharesView$1 outer, Drawable drawable)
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
