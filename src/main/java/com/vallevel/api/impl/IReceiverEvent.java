package com.vallevel.api.impl;

import android.content.Intent;

/**
 * API instance that receives the events of the service.
 */
public interface IReceiverEvent {

    /** An event that the service broadcast for this API. */
    void onReceiveEvent(Intent intent);
}
