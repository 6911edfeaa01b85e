/*
 * Provides the shared base for managers that browse locally stored content as paginated lists.
 * Subclasses wrap their work in an OperationTask, and startOperation pairs it with a browsable
 * operation thread that records the operation type and key, then passes both to the inherited
 * operation machinery. toPaginatedList turns a page index and an already built item list into a
 * single-page list, or into an empty list when there is no cursor.
 */
package com.minonia.cloudsdk.impl.browsable.local;

import android.content.Context;
import android.database.Cursor;

import com.minonia.cloudsdk.api.EPDOperationType;
import com.minonia.cloudsdk.api.IPDItem;
import com.minonia.cloudsdk.api.IPDItemList;
import com.minonia.cloudsdk.api.IPDKey;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageManager.IPDStorageCallback;
import com.minonia.cloudsdk.impl.BPDManager;
import com.minonia.cloudsdk.impl.BPDManager.BPDOperationThread;
import com.minonia.cloudsdk.impl.BPDManager.OperationTask;
import com.minonia.cloudsdk.impl.api.PageImpl;
import com.minonia.cloudsdk.impl.api.PaginatedListImpl;

public abstract class BPDLocalBrowsableManager<K extends IPDKey, T extends IPDItem<K>> extends BPDManager<K, T> {
    public BPDLocalBrowsableManager() {
    }

    @Override
    protected final void init(Context context, String accountId) {
        super.init(context, accountId);
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Returns whatever id the inherited startOperation gives back. The thread starts with no
     * storage callback; setCallBack can attach one later.
     */
    protected final String startOperation(EPDOperationType type, K key, IPDStorageCallback<IPDKey, IPDItem<IPDKey>> callback, OperationTask operationTask) {
        BPDLocalBrowsableManager.PDBrowsableOperationThread<K, T> operationThread = new BPDLocalBrowsableManager.PDBrowsableOperationThread(type, key, operationTask, (IPDStorageCallback)null);
        return this.startOperation(operationTask, operationThread);
    }

    public void cancel(String operationID) {
    }

    /**
     * The cursor is only checked for null. The page's items come from contentList, and the page
     * index is stored as given. For example, page 3 yields a list whose current page has index 3.
     */
    protected final PaginatedListImpl<K, T> toPaginatedList(Cursor cursor, int page, IPDItemList<K, T> contentList) {
        PaginatedListImpl list;
        if(cursor == null) {
            list = this.createEmptyList(page);
        } else {
            list = new PaginatedListImpl();
            PageImpl pageList = new PageImpl();
            pageList.setIndex(page);
            pageList.setItems(contentList);
            list.setCurrentPage(pageList);
        }

        return list;
    }

    /**
     * Adds a storage callback to the base operation thread, so code running the operation can
     * report back through it.
     */
    public static class PDBrowsableOperationThread<K extends IPDKey, T extends IPDItem<K>> extends BPDOperationThread {
        /**
         * Being transient, the callback is skipped if the thread object is ever serialized with
         * Java serialization.
         */
        protected transient IPDStorageCallback<IPDKey, IPDItem<IPDKey>> miPDStorageCallback;

        public PDBrowsableOperationThread(EPDOperationType type, IPDKey key, OperationTask operationTask, IPDStorageCallback<IPDKey, IPDItem<IPDKey>> callbackIPDStorage) {
            super(type, key, operationTask);
            this.miPDStorageCallback = callbackIPDStorage;
        }

        /**
         * Replaces any callback set earlier, including the one passed to the constructor.
         */
        public void setCallBack(IPDStorageCallback<IPDKey, IPDItem<IPDKey>> iPDStorageCallback) {
            this.miPDStorageCallback = iPDStorageCallback;
        }
    }
}
