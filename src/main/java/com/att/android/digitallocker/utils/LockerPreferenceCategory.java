/*
 * Preference category header that shows its title in the app's blue on a white background and
 * otherwise keeps standard PreferenceCategory behaviour.
 */
package com.att.android.digitallocker.utils;

import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.att.android.digitallocker.R;

public class LockerPreferenceCategory extends PreferenceCategory
{
  public LockerPreferenceCategory(Context context)
	  {
	    super(context);
	  }

  public LockerPreferenceCategory(Context context, AttributeSet attrs)
	  {
	    super(context, attrs);
	  }

  public LockerPreferenceCategory(Context context, AttributeSet attrs, int defStyle)
	  {
	    super(context, attrs, defStyle);
	  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    // Assumes the superclass builds a TextView; any other view type fails this cast.
    TextView view = (TextView)super.onCreateView(parent);
    view.setTextColor(getContext().getResources().getColor(R.color.att_blue));
    view.setBackgroundColor(Color.WHITE);
    return view;
  }

}
