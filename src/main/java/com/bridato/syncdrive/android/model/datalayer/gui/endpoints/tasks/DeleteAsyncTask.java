/*
 * Deletes one item, a list of items, or handles a query. performDelete records outcomes in a
 * result Bundle that holds a success sub-bundle and an error sub-bundle, both keyed by file name.
 * onPostExecute counts those entries and chooses between onSuccess and onError. The list
 * constructor reports through a Bundle callback. The other two constructors report through a Path
 * callback, which may also be a DeleteGuiCallback. A query is handled only by a
 * FileControllerImpl, which collects song hash codes into the success bundle instead of calling
 * deleteItem or deleteItems.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks;

import android.os.Bundle;

import com.bridato.syncdrive.android.model.Constants;
import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.DeleteGuiCallback;
import com.bridato.syncdrive.android.model.datalayer.gui.callback.GuiCallback;
import com.bridato.syncdrive.android.model.gui.description.dto.query.ItemQueryDto;
import com.bridato.syncdrive.android.model.gui.description.dto.query.QueryDto;
import com.bridato.syncdrive.android.model.util.AsyncTask;
import com.bridato.syncdrive.android.model.workers.FileController;
import com.bridato.syncdrive.android.model.workers.FileControllerImpl;
import com.minonia.auth.AuthModelException;
import com.minonia.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class DeleteAsyncTask extends AsyncTask implements Constants {
    private final FileController fileController;
    private final GuiCallback<Path> pathCallback;
    private final GuiCallback<Bundle> bundleCallback;
    private final ArrayList<ItemQueryDto> items;
    /**
     * True only for the list constructor, which selects the Bundle-callback branch in
     * onPostExecute.
     */
    private final boolean multiple;
    /**
     * Non-null only from the query constructor. In single mode it makes a successful delivery
     * carry a null path.
     */
    private QueryDto query = null;

    @Override
    protected Object doInBackground(Object[] params) {
        return performDelete();
    }

    @Override
    protected void onPostExecute(Object result) {
        Bundle result2 = (Bundle) result;
        Bundle successBundle = result2.getBundle("success");
        int nrOfSuccess = successBundle == null ? 0 : successBundle.size();

        Bundle errorBundle = result2.getBundle("error");
        int nrOfErrors = errorBundle == null ? 0 : errorBundle.size();

        if (this.multiple) {
            if (this.bundleCallback != null) {
                // In list mode, errors are reported only when nothing succeeded. For example, with
                // three items where one fails, onSuccess still receives the whole bundle, errors
                // included.
                if (nrOfSuccess == 0 && nrOfErrors > 0) {
                    Exception e = findFirstException(errorBundle);
                    if (e != null) {
                        // Wraps the first stored exception together with the full result bundle.
                        this.bundleCallback.onError(new DeleteAsyncTask$MultiDeleteException(this, e, result2));
                    } else {
                        // Generic fallback for when no error entry holds an Exception.
                        this.bundleCallback.onError(new ModelException("err_generic"));
                    }
                } else {
                    this.bundleCallback.onSuccess(result2);
                }
            }
        } else if (this.pathCallback != null) {
            DeleteGuiCallback dgc = null;
            if (this.pathCallback instanceof DeleteGuiCallback) {
                dgc = (DeleteGuiCallback) this.pathCallback;
            }
            // Any error entry wins over success entries. In query mode with no songs, the error
            // entry is the string marker, so findFirstException returns null and onError receives
            // null.
            if (nrOfErrors > 0) {
                Exception exception = findFirstException(errorBundle);
                this.pathCallback.onError(exception);
            } else if (this.query == null) {
                // Takes the first key of the success bundle. If the delete returned null or failed
                // without a path, the bundle is empty and the delivered path is null.
                Path deletedItem = null;
                Iterator<String> iterator = successBundle.keySet().iterator();
                if (iterator.hasNext()) {
                    deletedItem = (Path) successBundle.getSerializable(iterator.next());
                }
                if (dgc != null) {
                    dgc.onDeletedWithResult(deletedItem, successBundle);
                } else {
                    this.pathCallback.onSuccess(deletedItem);
                }
            } else if (dgc != null) {
                // In query mode the path is null, and the song hash list travels in the success
                // bundle.
                dgc.onDeletedWithResult(null, successBundle);
            } else {
                this.pathCallback.onSuccess(null);
            }
        }
    }

    /**
     * Single-item mode wraps the one item in a new list of size one.
     */
    public DeleteAsyncTask(Log log, FileController fileController, ItemQueryDto item,
                           GuiCallback<Path> pathCallback) {
        super(log);
        this.fileController = fileController;
        this.pathCallback = pathCallback;
        this.bundleCallback = null;
        this.multiple = false;
        this.items = new ArrayList();
        this.items.add(item);
    }

    /**
     * Query mode leaves the item list empty. The query is used only if the controller is a
     * FileControllerImpl; otherwise this empty list goes through the list branch in performDelete.
     */
    public DeleteAsyncTask(Log log, FileController fileController, QueryDto query,
                           GuiCallback<Path> pathCallback) {
        super(log);
        this.fileController = fileController;
        this.pathCallback = pathCallback;
        this.bundleCallback = null;
        this.multiple = false;
        this.items = new ArrayList();
        this.query = query;
    }

    /**
     * The caller's list is stored as given rather than copied.
     */
    public DeleteAsyncTask(Log log, FileController fileController, ArrayList<ItemQueryDto> items,
                           GuiCallback<Bundle> bundleCallback) {
        super(log);
        this.fileController = fileController;
        this.items = items;
        this.bundleCallback = bundleCallback;
        this.pathCallback = null;
        this.multiple = true;
    }

    @Override
    protected void onPreExecute() {
        // Registers this task with whichever callback exists. performDelete clears the
        // registration again, so the callback holds the task only until background work starts.
        if (this.pathCallback != null) {
            this.pathCallback.setTask(this);
        } else if (this.bundleCallback != null) {
            this.bundleCallback.setTask(this);
        }
    }

    private Bundle performDelete() {
        Bundle result = new Bundle();
        Bundle errorBundle = new Bundle();
        Bundle successBundle = new Bundle();

        if (this.pathCallback != null) {
            this.pathCallback.setTask((AsyncTask) null);
        } else if (this.bundleCallback != null) {
            this.bundleCallback.setTask((AsyncTask) null);
        }

        if (this.query == null || !(this.fileController instanceof FileControllerImpl)) {
            // Exactly one item uses deleteItem. A failure is recorded under the item's file name
            // and dropped when the item has no path.
            if (this.items.size() == 1) {
                ItemQueryDto item = this.items.get(0);
                try {
                    Object[] logParams = {item.getPath()};
                    Path deletedItem = this.fileController.deleteItem(item);
                    Object[] logParams3 = {deletedItem};
                    if (deletedItem != null) {
                        successBundle.putSerializable(deletedItem.getFileName(), deletedItem);
                    }
                } catch (ModelException e) {
                    Path itemPath = item.getPath();
                    Object[] logParams = {itemPath, e.getCode(), e.getMessage()};
                    if (itemPath != null) {
                        errorBundle.putSerializable(itemPath.getFileName(), e);
                    }
                } catch (AuthModelException e) {
                    Path itemPath = item.getPath();
                    Object[] logParams = {itemPath, e.getCode(), e.getMessage()};
                    if (itemPath != null) {
                        errorBundle.putSerializable(itemPath.getFileName(), e);
                    }
                }
            } else {
                try {
                    // Successes are keyed by file name, so two results sharing a name leave one
                    // entry. A failure marks every item that has a path with the same exception.
                    for (Path item : this.fileController.deleteItems(this.items)) {
                        successBundle.putSerializable(item.getFileName(), item);
                    }
                } catch (ModelException e) {
                    for (ItemQueryDto item : this.items) {
                        if (item.getPath() != null) {
                            errorBundle.putSerializable(item.getPath().getFileName(), e);
                        }
                    }
                } catch (AuthModelException e) {
                    for (ItemQueryDto item : this.items) {
                        if (item.getPath() != null) {
                            errorBundle.putSerializable(item.getPath().getFileName(), e);
                        }
                    }
                }
            }
        } else {
            // Use collectSongHashes method for song deletion with QueryDto
            try {
                FileControllerImpl fileControllerImpl = (FileControllerImpl) this.fileController;
                Object[] logParams = {this.query.toString()};
                
                ArrayList<Integer> hashList = new ArrayList<>();

                // Fills hashList and reports whether any matching song exists.
                boolean hasExistsSongs = fileControllerImpl.collectSongHashes(this.query, hashList);
                
                Object[] logParams3 = {hasExistsSongs, hashList.size()};
                
                if (hasExistsSongs) {
                    // The success bundle gets the marker entry plus the hash list under
                    // song_items_hashcodes.
                    successBundle.putSerializable("0", "0");
                    successBundle.putIntegerArrayList("song_items_hashcodes", hashList);
                } else {
                    Object[] logParams5 = {this.query};
                    // No songs leaves one error entry whose value is a string rather than an
                    // Exception.
                    errorBundle.putSerializable("0", "0");
                }
            } catch (ModelException e) {
                Object[] logParams = {this.query, e.getCode(), e.getMessage()};
                errorBundle.putSerializable("0", e);
            } catch (AuthModelException e) {
                Object[] logParams = {this.query, e.getCode(), e.getMessage()};
                errorBundle.putSerializable("0", e);
            }
        }

        result.putBundle("success", successBundle);
        result.putBundle("error", errorBundle);
        return result;
    }

    /**
     * Returns the first value in the bundle's key-set iteration that is an Exception, or null when
     * none is.
     */
    private static Exception findFirstException(Bundle bundle) {
        Exception e = null;
        Iterator<String> it = bundle.keySet().iterator();
        while (it.hasNext()) {
            Serializable value = bundle.getSerializable(it.next());
            if (value instanceof Exception) {
                return (Exception) value;
            }
        }
        return e;
    }
}
