package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.dto.query;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.req.QueryParameters;

public class DeleteQueryParameters extends QueryParameters {
    private static final long serialVersionUID = -681844640265496305L;

    /**
     * Always true: every delete built from this class is a purge.
     */
    public boolean isPurge() {
        return true;
    }

}
