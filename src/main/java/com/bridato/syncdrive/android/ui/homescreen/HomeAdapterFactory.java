/*
 * Builds a HomeAdapter for a context, thumbnail size and click listener.
 */
package com.bridato.syncdrive.android.ui.homescreen;

import android.content.Context;

public interface HomeAdapterFactory
{
    HomeAdapter createAdapter(Context context, int thumbnailWidth, int thumbnailHeight, HomeAdapterClickListener homeAdapterClickListener);
}
