/*
 * Base class that only holds an Android Context for subclasses.
 */
package com.att.android.digitallocker.remote;

import android.content.Context;

public class BaseAdapter
{

    protected Context mContext;
    
}
