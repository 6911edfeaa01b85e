package com.bridato.syncdrive.android.ui.webauth;

import android.text.TextUtils;

public class Utils {

    // Appends "&key=value" to the url when both key and value are set.
    public static void appendParam(StringBuilder url, String key, String value) {
        // Nothing is appended unless both key and value are non-empty.
        if ( !TextUtils.isEmpty(key) && !(TextUtils.isEmpty(value))) {
            // The pair is always prefixed with "&", so the url must already have a query started
            // with "?".
            url.append( "&" );
            url.append( key );
            url.append( "=" );
            url.append( value );
        }
    }
    
}
