package com.bridato.syncdrive.android.model.util.sync.mm;

class ServerMessageStoreImpl$3 implements AbstractServerMessageStore.CredentialsUpdater {
    final ServerMessageStoreImpl store;
    
    ServerMessageStoreImpl$3(ServerMessageStoreImpl msi) {
        super();
        this.store = msi;
    }

    @Override
    public final void updateCredentials() {
        this.store.osgFactory.setDeviceId(this.store.authenticationManager.getContextToken());
        this.store.osgFactory.setSessionId(this.store.authenticationManager.getAccessToken());
    }
}
