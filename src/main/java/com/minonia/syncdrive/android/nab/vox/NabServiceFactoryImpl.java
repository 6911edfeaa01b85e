/*
 * Dependency-injection factory: the @Inject constructor lets the injector build it, and each
 * createService call returns a new NabServiceImpl.
 */
package com.minonia.syncdrive.android.nab.vox;

import com.minonia.syncdrive.android.nab.NabServiceFactory;
import com.minonia.syncdrive.android.nab.api.NabServiceApi;

import javax.inject.Inject;

public class NabServiceFactoryImpl implements NabServiceFactory {

    @Inject
    public NabServiceFactoryImpl() {

    }

    @Override
    public final NabServiceApi createService() {
        return new NabServiceImpl();
    }
}
