/*
 * Requests a shared token through the fragment's GetSharedToken task. When the token arrives, it
 * passes the token, two flags captured at construction and the inherited resourceId to the
 * fragment's handleSharedToken.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import com.minonia.cloudsdk.impl.pdstorage.cloudshare.containers.ShareResourceDescriptionItem;
import com.minonia.util.Log;

class CursorDataViewFragment$10 extends CursorDataViewFragment.GetSharedToken {
    final CursorDataViewFragment fragment;
    final boolean replaceExisting;
    final boolean notifyListeners;

    CursorDataViewFragment$10(CursorDataViewFragment fragment, Log log, String name, ShareResourceDescriptionItem item, String path, boolean replaceExisting, boolean notifyListeners) {
        // the resource item is not handed on; the token request runs without it
        super(fragment, log, name, (ShareResourceDescriptionItem)null, path);
        this.fragment = fragment;
        this.replaceExisting = replaceExisting;
        this.notifyListeners = notifyListeners;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The background result is cast to String before it is forwarded, and a null result passes
        // through the cast unchanged.
        this.onTokenReceived((String)result);
    }

    @Override
    protected final void onTokenReceived(String token) {
        super.onTokenReceived(token);
        // resourceId is inherited from GetSharedToken and is not set in this class; this call runs
        // only after the base onTokenReceived has returned.
        this.fragment.handleSharedToken(this.replaceExisting, this.notifyListeners, token, this.resourceId);
    }
}
