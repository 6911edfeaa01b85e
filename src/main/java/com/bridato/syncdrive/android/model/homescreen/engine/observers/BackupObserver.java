/*
 * Reports changes to the vault file table to the callback. onRegister registers this object as a
 * content observer on the file URI built from the VaultContract, including descendant URIs. Both
 * onChange overloads call onBackupChanged, and the inherited onUnregister removes the
 * registration.
 */
package com.bridato.syncdrive.android.model.homescreen.engine.observers;

import android.content.Context;
import android.net.Uri;

import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract.File;
import com.minonia.util.Log;

public class BackupObserver extends Observer {
    static final String tag;
    final BackupObserver.Callback callback;
    final VaultContract vaultContract;

    static {
        tag = BackupObserver.class.getSimpleName();
    }

    public BackupObserver(Context context, Log log, VaultContract vaultContract, final BackupObserver.Callback callback) {
        super(context, log);
        this.callback = callback;
        this.vaultContract = vaultContract;
    }

    @Override
    protected final void onRegister() {
        // The true argument is notifyForDescendants, so a change to any URI under the file URI,
        // such as a single row's URI, also triggers onChange.
        this.context.getContentResolver().registerContentObserver(new VaultContract.File(this.vaultContract).getFileUri(), true, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        new StringBuilder("onChange ").append(selfChange);
        this.callback.onBackupChanged();
    }

    /**
     * This overload does not call super, whose default delegates to onChange(boolean), so one
     * notification yields exactly one onBackupChanged call.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        new StringBuilder("onChange ").append(selfChange).append(" ").append(uri);
        this.callback.onBackupChanged();
    }

    public interface Callback {
        void onBackupChanged();
    }
}
