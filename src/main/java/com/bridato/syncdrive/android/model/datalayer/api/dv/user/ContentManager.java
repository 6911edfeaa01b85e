/*
 * Declares the content operations a caller drives. uploadContent sends a create request and
 * queryContent sends a query; each returns the service's response or throws ModelException.
 * suspend, resume and cancel take no arguments and return nothing, and act on the manager itself.
 */
package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload.ContentCreateRequest;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload.ContentRequest;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentQueryResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.resp.ContentResponse;

/**
 * Implemented by ContentManagerImpl.
 */
public interface ContentManager {

    ContentResponse uploadContent(ContentCreateRequest contentRequest) throws ModelException;

    ContentQueryResponse queryContent(ContentRequest request) throws ModelException;

    void suspend();

    void resume();

    void cancel();
}
