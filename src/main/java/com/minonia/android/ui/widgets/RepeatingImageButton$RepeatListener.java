/*
 * Receives repeat ticks: the button, milliseconds held, and the tick index, or -1 on release.
 */
package com.minonia.android.ui.widgets;

import android.view.View;

public abstract interface RepeatingImageButton$RepeatListener
{
  public abstract void onRepeat(View paramView, long paramLong, int paramInt);
}
