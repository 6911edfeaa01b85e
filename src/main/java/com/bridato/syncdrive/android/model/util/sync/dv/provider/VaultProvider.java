/*
 * Exposes the repository and file tables of VaultDatabase as a read-only content provider. Setup
 * is lazy: getType and query first call initUriMatcher, which injects the fields and registers
 * four URI patterns. getType turns the matched code into a MIME type. query first waits on the
 * helper while it is flagged busy on pre-Honeycomb devices. It then passes the matched table and,
 * for single-row URIs, an _id filter to a SelectionBuilder, and registers the resulting cursor for
 * change notifications.
 */
package com.bridato.syncdrive.android.model.util.sync.dv.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.application.InjectedContentProvider;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.util.SelectionBuilder;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.sync.provider.VaultContract;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Provider;

public class VaultProvider extends InjectedContentProvider {

    @Inject
    Log mLog;

    @Inject
    VaultContract mVaultContract;

    @Inject
    VaultContract.File mVaultContractFile;

    @Inject
    VaultContract.Repository mVaultContractRepository;

    @Inject
    VaultDatabase mDatabaseHelper;

    @Inject
    UriMatcher mUriMatcher;

    @Inject
    Provider<SelectionBuilder> mSelectionBuilderProvider;

    @Inject
    ContentResolver mContentResolver;

    /**
     * Ensures that injection and URI registration happen once per provider instance.
     */
    private boolean initialized;

    @Override
    public boolean onCreate() {
        // Returns without injecting, so every injected field stays null until initUriMatcher runs.
        return true;
    }

    /**
     * synchronized stops two concurrent first calls from injecting twice or adding the same
     * patterns twice.
     */
    private synchronized void initUriMatcher() {
        if (!initialized) {
            ((InjectedApplication) getContext().getApplicationContext()).inject(this);
            final String authority = mVaultContract.getAuthority();
            // Codes 1 and 3 match whole tables, and 2 and 4 match one row, with * standing for a
            // single path segment; getType and query switch on these numbers.
            mUriMatcher.addURI(authority, "repository", 1);
            mUriMatcher.addURI(authority, "repository/*", 2);
            mUriMatcher.addURI(authority, "file", 3);
            mUriMatcher.addURI(authority, "file/*", 4);
            initialized = true;
        }
    }

    @Override
    public String getType(final Uri uri) {
        initUriMatcher();
        final String result;
        // For example a URI ending in file/42 matches code 4 and yields the file item type.
        switch (mUriMatcher.match(uri)) {
            case 1:
                result = "vnd.android.cursor.dir/vnd.vaultsyncadapter.repository";
                break;
            case 2:
                result = "vnd.android.cursor.item/vnd.vaultsyncadapter.repository";
                break;
            case 3:
                result = "vnd.android.cursor.dir/vnd.vaultsyncadapter.file";
                break;
            case 4:
                result = "vnd.android.cursor.item/vnd.vaultsyncadapter.file";
                break;
            default:
                // Any URI outside the four patterns is rejected here, including deeper paths such
                // as file/a/b.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return result;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        initUriMatcher();
        // The helper's monitor must be held to call wait; the thread resumes when another thread
        // notifies on the helper or interrupts it.
        synchronized (mDatabaseHelper) {
            // Only pre-Honeycomb devices wait here, because onConfigure enables write-ahead
            // logging only on newer ones.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && mDatabaseHelper.isBusy()) {
                try {
                    mDatabaseHelper.wait();
                } catch (final InterruptedException e) {
                }
            }
        }
        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        final SelectionBuilder builder = mSelectionBuilderProvider.get();
        final Cursor cursor;
        switch (mUriMatcher.match(uri)) {

            // For a URI ending in repository/7, the value 7 from the last segment is passed with
            // _id=? before the case falls through. The code 1 steps then follow for the same
            // table, caller selection and projection.
            case 2:
                builder.a("_id=?", uri.getLastPathSegment());
                //  $FALL-THROUGH$

            case 1:
                builder.a("repository")
                        .a(selection, selectionArgs);
                cursor = builder.a(db, projection, sortOrder);
                // Ties the cursor to the requested URI, so a change notified on that URI reaches
                // the cursor's observers.
                cursor.setNotificationUri(mContentResolver, uri);
                break;

            // Same pattern as code 2, applied to the file table.
            case 4:
                builder.a("_id=?", uri.getLastPathSegment());
                //  $FALL-THROUGH$

            case 3:
                builder.a("file").a(selection, selectionArgs);
                cursor = builder.a(db, projection, sortOrder);
                cursor.setNotificationUri(mContentResolver, uri);
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return cursor;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // Writes are not supported here; insert, delete and update each throw whatever URI they
        // are given.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
