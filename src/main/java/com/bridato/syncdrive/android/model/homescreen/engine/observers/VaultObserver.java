/*
 * Relays vault sync results and progress from VaultSyncManager to the callback. start() adds this
 * object as a listener and stop() removes it. The base class receives a null context, which goes
 * unused because both register hooks are overridden and touch only the manager. Failed syncs and
 * content-change notifications reach no callback.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager.OnVaultSyncListener;
import com.bridato.syncdrive.android.model.util.sync.dv.VaultSyncManager$OnVaultSyncProgressListener;
import com.minonia.util.Log;

public class VaultObserver extends Observer implements VaultSyncManager.OnVaultSyncListener, VaultSyncManager$OnVaultSyncProgressListener {
    final VaultObserver.Callback callback;
    final VaultSyncManager vaultSyncManager;
    static final String tag;

    static {
        tag = VaultObserver.class.getSimpleName();
    }

    /**
     * The base class gets no context, so this class must keep its own onUnregister. Observer's
     * default would dereference the null context.
     */
    public VaultObserver(VaultSyncManager vaultSyncManager, Log log, VaultObserver.Callback callback) {
        super(null, log);
        this.vaultSyncManager = vaultSyncManager;
        this.callback = callback;
    }

    @Override
    protected final void onRegister() {
        this.vaultSyncManager.addListener(this);
    }

    @Override
    protected final void onUnregister() {
        this.vaultSyncManager.removeListener(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        new StringBuilder("onChange ").append(selfChange);
    }

    @Override
    public void onSyncFailed() {
    }

    /**
     * syncCount and toRefreshUi pass through unchanged; a sync of 12 items with toRefreshUi false
     * becomes onVaultSynced(12, false).
     */
    @Override
    public void onSyncSucceed(long syncCount, boolean toRefreshUi) {
        new StringBuilder("onSyncSucceed syncCount = ").append(syncCount).append(" toRefreshUi = ").append(toRefreshUi);
        this.callback.onVaultSynced(syncCount, toRefreshUi);
    }

    /**
     * Progress carries only the refresh flag, which is forwarded as is on each report.
     */
    @Override
    public void onSyncProgress(boolean toRefreshUi) {
        new StringBuilder("onSyncProgress toRefreshUi = ").append(toRefreshUi);
        this.callback.onVaultSyncProgress(toRefreshUi);
    }

    public interface Callback {
        void onVaultSynced(long syncCount, boolean toRefreshUi);

        void onVaultSyncProgress(boolean toRefreshUi);
    }
}
