/*
 * Builds a playlist content download address from a base address and an identifier; for href "h"
 * and uid "u", getDownloadUrl returns "h/playlist/content?uri=u".
 */
package com.bridato.syncdrive.android.model.gui.description.dto;

public class SharePlaylistDownloadUrlBuilderImpl extends DownloadUrlBuilderImpl {
    private static final long serialVersionUID = 7718889099402470498L;

    private final String mUri;
    private final String mHref;

    public SharePlaylistDownloadUrlBuilderImpl(String href, String uid) {
        // All eight parent constructor arguments are null.
        super(null, null, null, null, null, null, null, null);
        mUri = uid;
        mHref = href;
    }

    @Override
    public String getDownloadUrl() {
        return mHref+"/playlist/content?uri="+mUri;
    }
}
