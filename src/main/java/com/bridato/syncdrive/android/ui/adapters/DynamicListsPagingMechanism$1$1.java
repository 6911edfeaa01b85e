package com.bridato.syncdrive.android.ui.adapters;

class DynamicListsPagingMechanism$1$1 implements Runnable {
    final DynamicListsPagingMechanism$1 callback;

    DynamicListsPagingMechanism$1$1(DynamicListsPagingMechanism$1 pThis) {
        this.callback = pThis;
    }

    @Override
    public void run() {
        // Refreshes only while the adapter is attached; release sets it to null.
        if (this.callback.owner.pagingAdapter != null) {
            this.callback.owner.pagingAdapter.refresh();
        }
    }
}
