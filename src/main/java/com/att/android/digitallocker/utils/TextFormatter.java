/*
 * Supplies branding typefaces loaded lazily from the application's font assets, and colors
 * matching substrings inside a TextView. One shared instance keeps the application passed when it
 * was first created. It caches each typeface after building it, so later calls return the same
 * Typeface object.
 */
package com.att.android.digitallocker.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.att.android.digitallocker.application.DigitalLockerApplication;

public class TextFormatter {
	
	private static TextFormatter instance;
    private DigitalLockerApplication app;
    private Typeface mBfLight = null;
    private Typeface mBfLightItalic = null;
    private Typeface mBfMedium = null;
    private Typeface mBfMediumItalic = null;
    private Typeface mBfRegular = null;
    private Typeface mBfRegularItalic = null;

    private TextFormatter(DigitalLockerApplication app) {
    	this.app = app;
    }

    /**
     * Creates the single instance lazily; the application argument is used only on the first call
     * and ignored afterwards.
     */
    public static synchronized TextFormatter getTextformater(DigitalLockerApplication app) {
        if (instance == null) {
            instance = new TextFormatter(app);
        }
        
        return instance;
    }
    
    /**
     * Each font getter builds its Typeface from assets on first use and keeps it in its field, so
     * each asset file is read once per instance.
     */
    public Typeface getBrandingFontLight(){
    	if(mBfLight == null){
    		mBfLight = Typeface.createFromAsset(app.getAssets(), "fonts/OmnesATT-Light.otf");
    	}
    	
    	return mBfLight;
    }

    public Typeface getBrandingFontLightItalic(){
    	if(mBfLightItalic == null){
    		mBfLightItalic = Typeface.createFromAsset(app.getAssets(), "fonts/OmnesATT-LightItalic.otf");
    	}
    	
    	return mBfLightItalic;
    }  

    public Typeface getBrandingFontMediumBold(){
    	if(mBfMedium == null){
    		mBfMedium = Typeface.createFromAsset(app.getAssets(), "fonts/OmnesATT-Medium.otf");
    	}
    	
    	return mBfMedium;
    }

    public Typeface getBrandingFontMediumBoldItalic(){
    	if(mBfMediumItalic == null){
    		mBfMediumItalic = Typeface.createFromAsset(app.getAssets(), "fonts/OmnesATT-MediumItalic.otf");
    	}
    	
    	return mBfMediumItalic;
    }

    public Typeface getBrandingFontRegular(){
    	if(mBfRegular == null){
    		mBfRegular = Typeface.createFromAsset(app.getAssets(), "fonts/OmnesATT-Regular.otf");
    	}
    	
    	return mBfRegular;
    }    
    
    public Typeface getBrandingFontItalic(){
    	if(mBfRegularItalic == null){
    		mBfRegularItalic = Typeface.createFromAsset(app.getAssets(), "fonts/OmnesATT-RegularItalic.otf");
    	}
    	
    	return mBfRegularItalic;
    }   
    
    /**
     * The color argument is a color resource id, which is resolved through the application
     * resources.
     */
    public void changeSubstringColor(TextView label, String words, int color){
    	int start=0; 
    	String text = label.getText().toString(); 
    	// Built from the label's current CharSequence, so spans already on the text are kept
    	// alongside the new ones.
    	Spannable spanRange = new SpannableString(label.getText()); 
    	// Matches do not overlap because the search resumes after the end of each match: coloring
    	// "aa" in "aaa" spans only characters 0 to 2.
    	while(text.indexOf(words,start)>=0) 
    	{ 
    		start=text.indexOf(words,start); 
    		ForegroundColorSpan fcs= new ForegroundColorSpan(app.getResources().getColor(color)); 
    		spanRange.setSpan(fcs, start, start+words.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
    		start= start+words.length(); 
    	} 
    	label.setText(spanRange); 
    }    

}
