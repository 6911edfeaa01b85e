/*
 * A frame that covers its area with an inflated hint layout showing up to eight labels read from
 * XML attributes, until the user dismisses it once. The constructor reads the attributes and calls
 * showQuickStart, which inflates the layout only while the status stored in the SharedPreferences
 * file named by quickStartPrefsName is still 0. A click on the hint removes it and stores 1, so
 * later instances skip it. While the hint is present, an orientation change seen in onLayout or
 * any configuration change rebuilds it, reapplying the labels and the remembered background
 * visibility.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minonia.common.components.android.uiwidgets.R;

public class QuickStartView extends FrameLayout implements
    View.OnClickListener {

  /**
   * Key of the dismissal flag; 0, which is also the default when the key is absent, means the hint
   * still has to be shown.
   */
  private static final String PREFERENCES_STATUS = "quick_start_view_status";
  private static final int PREF_TRUE = 1;

  private final String prefsName;
  
  /**
   * Remembered visibility for the background grid, reapplied each time the hint is inflated again.
   */
  private int visibility = VISIBLE;
  
  /**
   * Orientation captured at the last inflation; onLayout compares against it to detect a rotation.
   */
  private int orientation = 0;
  
  private final String firstLabel;
  private final String secondLabel;
  private final String thirdLabel;
  private final String fourthLabel;
  private final String fifthLabel;
  private final String sixthLabel;
  private final String seventhLabel;
  private final String eighthLabel;

  /**
   * Set once the hint is inflated; a dismissing click does not reset it.
   */
  private boolean added = false;

  public QuickStartView(Context context, AttributeSet set) {
    super(context, set);

    final TypedArray attributes =
        context.obtainStyledAttributes(set, R.styleable.w);

    this.prefsName =
        getStringAttribute(attributes, R.styleable.w_quickStartPrefsName, "quick_start_view_status");

    this.firstLabel =
        getStringAttribute(attributes, R.styleable.w_quickStartLabel1, "");
    
    this.secondLabel =
        getStringAttribute(attributes, R.styleable.w_quickStartLabel2, "");
    
    this.thirdLabel =
        getStringAttribute(attributes, R.styleable.w_quickStartLabel3, "");
    
    this.fourthLabel =
        getStringAttribute(attributes, R.styleable.w_quickStartLabel4, "");
    
    this.fifthLabel =
        getStringAttribute(attributes, R.styleable.w_quickStartLabel5, "");
    
    this.sixthLabel =
        getStringAttribute(attributes, R.styleable.w_quickStartLabel6, "");

    this.seventhLabel =
        getStringAttribute(attributes, R.styleable.w_quickStartLabel7, "");
    
    this.eighthLabel =
        getStringAttribute(attributes, R.styleable.w_quickStartLabel8, "");
    
    // The TypedArray is only read in the constructor, so it is returned to the pool as soon as the
    // labels are copied.
    attributes.recycle();

    showQuickStart(context);
  }

  public final boolean isAdded() {
    return added;
  }

  private void showQuickStart(Context context) {

    final SharedPreferences preferences = getPreferences();

    if (preferences.getInt(PREFERENCES_STATUS, 0) == 0) {
    	
      orientation = getOrientation();
      
      final LayoutInflater inflater =
          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      final View view = inflater.inflate(R.layout.d, null);
      final View backgroundGrid = view.findViewById(R.id.t);

      // Values other than GONE, VISIBLE and INVISIBLE leave the grid as the layout declares it.
      switch (visibility) {
      
      case GONE: 
    	  backgroundGrid.setVisibility(GONE);
    	  break;
    	  
      case VISIBLE: 
    	  backgroundGrid.setVisibility(VISIBLE);
    	  break;
    	  
      case INVISIBLE: 
    	  backgroundGrid.setVisibility(INVISIBLE);
    	  break;
      }
      view.setOnClickListener(this);

      // Labels left unset in XML are empty strings, and ids missing from the layout are skipped.
      setChildText(view, R.id.u, this.firstLabel);
      setChildText(view, R.id.v, this.secondLabel);
      setChildText(view, R.id.w, this.thirdLabel);
      setChildText(view, R.id.x, this.fourthLabel);
      setChildText(view, R.id.r, this.fifthLabel);
      setChildText(view, R.id.s, this.sixthLabel);
      setChildText(view, R.id.p, this.seventhLabel);
      setChildText(view, R.id.q, this.eighthLabel);

      addView(view);

      added = true;
    }
  }

  private static String getStringAttribute(TypedArray attributes,
      int attributeIndex, String defaultValue) {

    final String value = attributes.getString(attributeIndex);

    // Null and empty attribute values both fall back, so an empty string in XML counts as unset.
    return !TextUtils.isEmpty(value) ? value : defaultValue;
  }

  private static void setChildText(View view, final int viewId,
      final String text) {

    final TextView textView = ((TextView) view.findViewById(viewId));

    if (textView != null) {
      textView.setText(text);
    }
  }

  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // The hint is rebuilt only when it is present and the orientation differs; showQuickStart
    // records the new orientation, so this fires once per rotation.
    if (getChildCount() != 0 && orientation != getOrientation()){
      removeAllViews();
      showQuickStart(getContext());
    }
  }
  /**
   * Set visibility of the QuickStartView background
   * 
   * @param visibility see {@link QuickStartView#GONE}, {@link QuickStartView#VISIBLE}, {@link QuickStartView#INVISIBLE} 
   */
  public final void setQuickStartVisibility(int visibility){
	  
	 final View backgroundGrid = this.findViewById(R.id.t);
	 
	 this.visibility = visibility;

	 if (backgroundGrid != null){
		 
		 backgroundGrid.setVisibility(visibility);
	  }
  }

  private int getOrientation(){
    int orientation = 0;

    // An IllegalStateException leaves 0, which is also Configuration.ORIENTATION_UNDEFINED.
    try {
      orientation = this.getResources().getConfiguration().orientation;
    } catch (IllegalStateException ex){
      // ignored, orientation stays 0
    }
    return orientation;

  }
  @Override
  public void onClick(View v) {

    // Only the clicked hint view is removed; commit writes the flag synchronously, so an instance
    // created right afterwards already reads 1.
    removeView(v);

    final SharedPreferences.Editor editor = getPreferences().edit();

    editor.putInt(PREFERENCES_STATUS, PREF_TRUE);

    editor.commit();
  }

  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    if (getChildCount() != 0) {
      removeAllViews();
      showQuickStart(getContext());
    }
  }


  private SharedPreferences getPreferences() {
    return getContext().getSharedPreferences(this.prefsName,
        Context.MODE_PRIVATE);
  }
}
