package com.bridato.syncdrive.android.model.datalayer.api.dv.user;

import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ContentCreateRequest;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.ContentRequest;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.ContentQueryResponse;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.ContentResponse;

/**
 * Implemented by ContentManagerImpl.
 */
public interface ContentManager {

    ContentResponse uploadContent(ContentCreateRequest contentRequest);

    ContentQueryResponse queryContent(ContentRequest request) throws ModelException;

    void suspend();

    void resume();

    void cancel();
}
