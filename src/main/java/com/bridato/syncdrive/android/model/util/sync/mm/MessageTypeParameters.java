/*
 * Bundles what the message manager needs for one message type: the phone's message store, the
 * store of per-message backup states and two integer providers. BackupCallable reads sizeProvider
 * as the number of stateless ids gathered per upload batch and reads countProvider before its
 * delete phase; being providers, each get may yield a fresh value.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import com.minonia.mct.sdk.content.extraction.messages.ClientMessageStore;
import com.minonia.mct.sdk.content.extraction.messages.MessageStateStore;

import javax.inject.Inject;
import javax.inject.Provider;

public class MessageTypeParameters {
    
    private final ClientMessageStore clientStore;
    private final MessageStateStore stateStore;
    private final Provider<Integer> countProvider;
    private final Provider<Integer> sizeProvider;
    
    @Inject
    public MessageTypeParameters(ClientMessageStore clientStore,
            MessageStateStore stateStore, Provider<Integer> countProvider,
            Provider<Integer> sizeProvider) {
        super();
        this.clientStore = clientStore;
        this.stateStore = stateStore;
        this.countProvider = countProvider;
        this.sizeProvider = sizeProvider;
    }

    public final ClientMessageStore getClientStore() {
        return clientStore;
    }

    public final MessageStateStore getStateStore() {
        return stateStore;
    }

    public final Provider<Integer> getCountProvider() {
        return countProvider;
    }

    public final Provider<Integer> getSizeProvider() {
        return sizeProvider;
    }
}
