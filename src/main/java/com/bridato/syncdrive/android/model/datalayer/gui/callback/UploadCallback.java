package com.bridato.syncdrive.android.model.datalayer.gui.callback;

/**
 * GuiCallback of an upload, told when the whole upload is over.
 */
public interface UploadCallback<T> extends GuiCallback<T> {

    void onComplete();
}
