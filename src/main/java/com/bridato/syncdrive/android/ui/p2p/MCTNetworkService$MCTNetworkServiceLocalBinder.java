package com.bridato.syncdrive.android.ui.p2p;

import android.os.Binder;

/**
 * Local binder handed to bound clients: it gives them the service instance itself.
 */
public class MCTNetworkService$MCTNetworkServiceLocalBinder extends Binder {
    private final MCTNetworkService service;

    public MCTNetworkService$MCTNetworkServiceLocalBinder(MCTNetworkService service) {
        this.service = service;
    }

    public final MCTNetworkService getService() {
        return service;
    }
}
