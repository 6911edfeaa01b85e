package com.bridato.syncdrive.android.model.nab;

/** A NabResultHandler that also hears how far a long call has got. */
public interface NabResultHandlerEx extends NabResultHandler {

    void onNabCallProgress(long current, long total, String message);
}
