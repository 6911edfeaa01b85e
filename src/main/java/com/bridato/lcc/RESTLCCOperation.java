package com.bridato.lcc;

import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

/**
 * An LCCOperation made of one REST request, built when run (so settings changed on the factory
 * in the meantime count) and run on the calling thread. The answer reaches callback as an
 * LCCResponse; failures are mapped by ThrowableMapper.
 */
public abstract class RESTLCCOperation implements LCCOperation, RESTCallback {

    protected final LCCCallback callback;
    private volatile RESTOperation operation;

    protected RESTLCCOperation(LCCCallback callback) {
        this.callback = callback;
    }

    protected abstract RESTOperation createRESTOperation() throws Exception;

    /**
     * The result handed on; by default the parsed answer.
     */
    protected Object result(RESTResponse response) throws Exception {
        return response.getResult();
    }

    @Override
    public void run() {
        try {
            operation = createRESTOperation();
            operation.run();
        } catch (Exception e) {
            callback.onError(ThrowableMapper.map(e));
        }
    }

    public void cancel() {
        RESTOperation op = operation;
        if (op != null) {
            op.cancel();
        }
    }

    @Override
    public final void onSuccess(RESTResponse response) {
        Object result;
        try {
            result = result(response);
        } catch (Exception e) {
            callback.onError(ThrowableMapper.map(e));
            return;
        }
        callback.onSuccess(new LCCResponse(response.getStatusCode(), response.getHeaders(), result, response.getInputStream()));
    }

    @Override
    public final void onError(Throwable t) {
        callback.onError(ThrowableMapper.map(t));
    }
}
