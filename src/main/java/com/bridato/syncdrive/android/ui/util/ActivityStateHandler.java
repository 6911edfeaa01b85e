/*
 * Saves one activity's state (an action name plus a Bundle) in a single-row SQLite table, and
 * reads it back only for the same app build. saveState hands the state to a background
 * WriteStateTask, which calls writeState; loadState and clearState run on the caller's thread.
 * Each of these operations takes the shared static lock, opens the database through the shared
 * open helper, and closes it again in a finally block, so a connection lives only for one
 * operation. The state is serialized as a blob with the injected object stream factories. Each row
 * is tagged with a hash of the app's versionName and versionCode.
 */
package com.bridato.syncdrive.android.ui.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.minonia.storage.factory.ObjectInputStreamFactory;
import com.minonia.storage.factory.ObjectOutputStreamFactory;
import com.minonia.storage.io.ObjectInputStream;
import com.minonia.storage.io.ObjectOutputStream;
import com.minonia.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityStateHandler {
    /**
     * Holds a connection only during a locked operation. closeDatabase sets it back to null.
     */
    SQLiteDatabase database;
    private final ObjectInputStreamFactory objectInputFactory;
    /**
     * Created lazily by the first ensureDatabase call and shared by all instances; it keeps the
     * handler it was first created with.
     */
    private static ActivityStateHandler$OpenHelper openHelper = null;
    /**
     * Static, so writes from background tasks, loads and clears from any instance run one at a
     * time.
     */
    static Object lock = new Object();
    private final Context context;
    /**
     * Computed once at construction. Rows are written with it and loadState filters on it.
     */
    final int appVersionHash;
    final Log log;
    final ObjectOutputStreamFactory objectOutputFactory;
    /**
     * The most recent write task; the next saveState cancels it and replaces it.
     */
    private AsyncTask<ActivityState, Void, Void> saveTask = null;

    @Inject
    public ActivityStateHandler(Context context, Log log, ObjectOutputStreamFactory objectOutputStreamFactory, ObjectInputStreamFactory objectInputStreamFactory) {
        this.context = context;
        this.log = log;
        this.objectOutputFactory = objectOutputStreamFactory;
        this.objectInputFactory = objectInputStreamFactory;
        this.appVersionHash = computeAppVersionHash(context);
    }

    /** Opens the database if needed; returns true only when it was opened by this call. */
    final boolean ensureDatabase() {
        boolean opened = false;
        // A connection closed by an earlier operation, or never opened, triggers a reopen; an open
        // one is reused and the method returns false.
        if (this.database == null || !this.database.isOpen()) {
            try {
                if (openHelper == null) {
                    openHelper = new ActivityStateHandler$OpenHelper(this, this.context);
                }
                this.database = openHelper.getWritableDatabase();
                opened = true;
            } catch (Exception e) {
            }
        }
        return opened;
    }

    final void closeDatabase() {
        if (this.database != null && this.database.isOpen()) {
            this.database.close();
            // Nulling the field, together with the isOpen check, makes the next ensureDatabase
            // open a fresh connection.
            this.database = null;
        }
    }

    public final void saveState(String actionName, Bundle bundle) {
        ActivityState activityState;
        // A null or empty action name does nothing: no task is cancelled and nothing is written.
        if (!TextUtils.isEmpty(actionName)) {
            if (this.saveTask != null) {
                // A pending earlier write is cancelled before the new one is queued.
                this.saveTask.cancel(true);
                this.saveTask = null;
            }
            this.saveTask = new WriteStateTask(this, this.log);
            activityState = new ActivityState(actionName, bundle);
            // Runs writeState on the task's background thread, where it takes the lock.
            this.saveTask.execute(new ActivityState[]{activityState});
        }
    }

    /** Serializes the state and stores it as the single row of the state table. */
    static void writeState(ActivityStateHandler handler, ActivityState activityState) {
        // This is the same lock used by loadState and clearState, so a load never sees a
        // half-written row.
        synchronized (lock) {
            try {
                handler.ensureDatabase();
                ContentValues contentValues = new ContentValues();
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    ObjectOutputStream objectOutputStream = handler.objectOutputFactory.createObjectOutputStream(byteArrayOutputStream);
                    objectOutputStream.writeObject(activityState);
                    objectOutputStream.flush();
                    objectOutputStream.close();
                    // The id is always 1, so the table holds at most one row, and each save
                    // replaces the previous state.
                    contentValues.put("id", Integer.valueOf(1));
                    contentValues.put("actionName", activityState.getActionName());
                    contentValues.put("appVersionHash", Integer.valueOf(handler.appVersionHash));
                    contentValues.put("actionData", byteArrayOutputStream.toByteArray());
                    byteArrayOutputStream.close();
                    // Builds the selection "id = 1", which is used both for the existence check
                    // and for the update.
                    String selection = String.format("%s = %d", "id", Integer.valueOf(1));
                    Cursor query = handler.database.query("ActivityState", new String[]{"id"}, selection, null, null, null, null);
                    // If the row exists it is updated, otherwise it is inserted; either way a
                    // single row remains.
                    if (query.getCount() > 0) {
                        handler.database.update("ActivityState", contentValues, selection, null);
                    } else {
                        handler.database.insert("ActivityState", null, contentValues);
                    }
                    if (!query.isClosed()) {
                        query.close();
                    }
                } catch (Exception e) {
                    Object[] logArgs = {activityState, e};
                    // Errors from serialization or SQL are logged and swallowed. The finally block
                    // still closes the database.
                    handler.log.e("ActivityStateHandler", "Failed to save activity state for " + activityState.getActionName(), e);
                }
            } finally {
                handler.closeDatabase();
            }
        }
    }

    public final ActivityState loadState() {
        synchronized (lock) {
            ActivityState activityState = null;
            try {
                ensureDatabase();
                // Requires both id 1 and this build's hash. Rows saved by a build with a different
                // versionName or versionCode therefore read as absent, and the method returns
                // null.
                String format = String.format("%s = %d AND %s = %d", "id", Integer.valueOf(1), "appVersionHash", Integer.valueOf(this.appVersionHash));
                Cursor cursor = this.database.query("ActivityState", new String[]{"id", "actionName", "appVersionHash", "actionData"}, format, null, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        activityState = readState(cursor);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                // Any failure, including a connection that never opened, yields null instead of an
                // exception.
                activityState = null;
            } finally {
                closeDatabase();
            }
            return activityState;
        }
    }

    /**
     * Deserializes the actionData blob of the cursor's current row. It returns null if the object
     * is not an ActivityState or if reading fails.
     */
    private ActivityState readState(Cursor cursor) {
        ActivityState activityState = null;
        ByteArrayInputStream byteArrayInputStream;
        ObjectInputStream objectInputStream;
        try {
            byteArrayInputStream = new ByteArrayInputStream(cursor.getBlob(cursor.getColumnIndex("actionData")));
            objectInputStream = this.objectInputFactory.createObjectInputStream(byteArrayInputStream);
            try {
                Object readObject = objectInputStream.readObject();
                activityState = readObject instanceof ActivityState ? (ActivityState) readObject : null;
            } catch (IllegalStateException e) {
                activityState = null;
            }
        } catch (Exception e) {
            // A failure while opening or reading the streams returns null without closing them.
            return activityState;
        }
        try {
            // Errors on close are ignored; the state that was read is still returned.
            objectInputStream.close();
            byteArrayInputStream.close();
        } catch (Exception e) {
        }
        return activityState;
    }

    private static int computeAppVersionHash(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        // For example, versionName "2.1" with versionCode 15 hashes the string "2.1:15". A package
        // that cannot be found falls back to the fixed string "1.0.0:0".
        String format = packageInfo != null ? String.format("%s:%s", packageInfo.versionName, Integer.valueOf(packageInfo.versionCode)) : "1.0.0:0";
        return format.hashCode();
    }

    public final void clearState() {
        synchronized (lock) {
            try {
                ensureDatabase();
                // Guards against ensureDatabase having failed to open a connection.
                if (this.database != null) {
                    // A null where clause deletes every row.
                    int delete = this.database.delete("ActivityState", null, null);
                    (new Object[1])[0] = Integer.valueOf(delete);
                }
            } catch (Exception e) {
                new StringBuilder("Unexpected exception deleting database - ").append(e.getMessage());
                return;
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * A background task whose only work is writeState for the first state given to execute.
     */
    static class WriteStateTask extends AsyncTask<ActivityState, Void, Void> {
        final ActivityStateHandler handler;

        WriteStateTask(ActivityStateHandler activityStateHandler, Log log) {
            super(log);
            this.handler = activityStateHandler;
        }

        @Override
        protected Void doInBackground(ActivityState... states) {
            // Only states[0] is written; saveState always passes exactly one.
            ActivityStateHandler.writeState(this.handler, states[0]);
            return null;
        }
    }
}
