package com.bridato.syncdrive.android.ui.p2p.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Only an error for the notice URL itself triggers the fallback. Errors for any other URL are
 * ignored, which also avoids looping on the asset page.
 */
class MctLegalNotice$1 extends WebViewClient {

    MctLegalNotice$1(final MctLegalNotice pA, final String pString) {
        this.notice = pA;
        legalUrl = pString;
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode, final String
            description, final String failingUrl) {
        if(failingUrl.equals(legalUrl)) {
            notice.webView.loadUrl("file:///android_asset/legal_notice.htm");
        }
    }

    final MctLegalNotice notice;
    final String      legalUrl;
}
