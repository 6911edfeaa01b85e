package com.bridato.syncdrive.android.model.homescreen.engine.observers;

/**
 * Called for each SHARE_INFO_UPDATED broadcast received.
 */
public interface SharesObserver$Callback {
    void onSharesUpdated();
}
