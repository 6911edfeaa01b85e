package com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import javax.inject.Inject;

/**
 * Content provider contract for Vault
 *
 */
public class VaultContract {
    /**
     * Every URI this contract builds starts from this context's package name, so the provider and
     * its callers must use the same package.
     */
    private final Context context;

    /**
     * Initializes member variable for context.
     */
    @Inject
    public VaultContract(Context context) {
        this.context = context;
    }

    /**
     * Returns authority for this content provider.
     */
    public final String getAuthority() {
        // For package "com.example.app" this gives "com.example.app.cloudsdk.vault.sync".
        // VaultProvider registers its URI patterns under this same value, so the two must stay in
        // step.
        return context.getPackageName() + ".cloudsdk.vault.sync";
    }

    /**
     * Returns content uri for this content provider.
     */
    public final Uri getContentUri() {
        return Uri.parse("content://" + getAuthority());
    }

    /** {@link VaultProvider} repository table contract */
    public static class Repository implements BaseColumns {
        private final VaultContract contract;

        @Inject
        public Repository(VaultContract contract) {
            this.contract = contract;
        }

        public final Uri getRepositoryUri() {
            return contract.getContentUri().buildUpon().appendPath("repository").build();
        }
    }

    /** {@link VaultProvider} file table contract */
    public static class File implements BaseColumns {
        private final VaultContract contract;

        @Inject
        public File(VaultContract contract) {
            this.contract = contract;
        }

        public final Uri getFileUri() {
            return contract.getContentUri().buildUpon().appendPath("file").build();
        }
    }

}
