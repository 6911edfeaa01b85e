/*
 * Listener for a file transfer that adds percentage progress, per-chunk notices and completion to
 * the progress listener it extends. ChunkRef is the value passed with each chunk notice.
 */
package com.bridato.syncdrive.android.model.datalayer.gui.callback;

import com.minonia.storage.file.Status;
import com.minonia.storage.listeners.ProgressListener;

public interface TransportCallback extends ProgressListener {

    public void onProgress(int percentage);
    public void onChunk(ChunkRef chunkRef);

    @Override
    public void onStatusChanged(final Status status);
    public void onComplete();

    /** One transferred chunk: its index, the server's token for it and its size. */
    class ChunkRef {
        /**
         * All fields are final and set only in the constructor, so a ChunkRef never changes once
         * built.
         */
        private final int index;
        private final String token;
        private final int size;

        public ChunkRef(int index, String token, int size) {
            this.index = index;
            this.token = token;
            this.size = size;
        }

        public int getIndex() {
            return index;
        }

        public String getToken() {
            return token;
        }

        public int getSize() {
            return size;
        }
    }
}
