package com.bridato.syncdrive.android.model.gui.description.local;

/** Tells how much of each kind of local content there is, and how much waits to be backed up. */
public interface LocalDescriptionChecker {

    /** The totals and pending amounts of a category ("PICTURE", "CONTACTS", ...); null when cancelled. */
    LocalContentsInfo getLocalContentsInfo(String category, boolean skipCancelInit);

    /** Same as getLocalContentsInfo(category, false). */
    LocalContentsInfo getContentsInfo(String category);

    /** Whether there is local content of the category. */
    boolean contains(String category);

    /** Totals and pending amounts of one category; a pending value is -1 until known. */
    class LocalContentsInfo {
        private final String category;
        private long totalSize;
        private int totalCount;
        private long pendingSize = -1;
        private int pendingCount = -1;

        public LocalContentsInfo(String category) {
            this.category = category;
        }

        public String getCategory() {
            return category;
        }

        public long getTotalSize() {
            return totalSize;
        }

        public void setTotalSize(long totalSize) {
            this.totalSize = totalSize;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public long getPendingSize() {
            return pendingSize;
        }

        public void setPendingSize(long pendingSize) {
            this.pendingSize = pendingSize;
        }

        public int getPendingCount() {
            return pendingCount;
        }

        public void setPendingCount(int pendingCount) {
            this.pendingCount = pendingCount;
        }

        /** The pending count where known, else the total. */
        public int getCount() {
            return pendingCount >= 0 ? pendingCount : totalCount;
        }

        /** The pending size where known, else the total. */
        public long getSize() {
            return pendingSize >= 0 ? pendingSize : totalSize;
        }
    }
}
