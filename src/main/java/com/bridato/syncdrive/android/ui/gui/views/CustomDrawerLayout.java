/*
 * DrawerLayout that always measures itself with exact specs, keeping the sizes from its parent.
 */
package com.bridato.syncdrive.android.ui.gui.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

public class CustomDrawerLayout extends DrawerLayout {
  public CustomDrawerLayout(final Context context) {
          super(context);
  }
  public CustomDrawerLayout(final Context context, final AttributeSet attrs) {
          super(context, attrs);
  }
  public CustomDrawerLayout(final Context context, final AttributeSet attrs, final int defStyle) {
          super(context, attrs, defStyle);
  }
  /**
   * Only the mode is replaced. An AT_MOST 500 width becomes EXACTLY 500, and an UNSPECIFIED spec
   * with size 0 becomes EXACTLY 0.
   */
  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
          // force both dimensions to EXACTLY measure specs
          super.onMeasure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec),View.MeasureSpec.EXACTLY),
                          View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec),View.MeasureSpec.EXACTLY));
  }
}
