package com.vallevel.service.request;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.ResultReceiver;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.DeviceServiceApi;
import com.vallevel.service.request.RequestManager.RequestManagerShareObject;
import com.vallevel.service.request.connector.IResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends requests to the request manager and hands their responses to a receiver: the request
 * is stored in the request table, its row is observed, and the response is read from it.
 */
public abstract class BAbstractRequestHelper {

    static final boolean LOCAL_DEBUG = CoreConfig.DEBUG & false;

    /** Gets the responses. */
    public interface IResponseReceiver {
        void onResponseReceived(IResponse response);
    }

    final Context _context;
    final Handler _handler;
    final IResponseReceiver _receiver;
    /** Within the service, responses go straight to the receiver; otherwise through _resultReceiver. */
    final RequestManagerShareObject _requestManagerShareObject;
    final ResultReceiver _resultReceiver;
    final List<BAbstractRequestHelper$RequestObserver> _observerList = new ArrayList<BAbstractRequestHelper$RequestObserver>();
    private final Map<Integer, Uri> _pending = new HashMap<Integer, Uri>();

    protected BAbstractRequestHelper(Context context, Handler handler, IResponseReceiver receiver,
            RequestManagerShareObject requestManagerShareObject) {
        _context = context;
        _handler = handler;
        _receiver = receiver;
        _requestManagerShareObject = requestManagerShareObject;
        _resultReceiver = requestManagerShareObject == null ? new BAbstractRequestHelper$MyResultReceiver(this, handler) : null;
    }

    /** Class name of the connector that runs this helper's requests. */
    protected abstract String getRequestFactory();

    /**
     * Stores the request, observes its row and has the request manager run it.
     *
     * @return the URI of the request, null when it couldn't be stored
     */
    protected Uri sendRequest(int operationId, int type, int mode, int retryPolicy, String[] strings, int[] ints,
            long[] longs, Bundle bundle) {
        String[] s = java.util.Arrays.copyOf(strings == null ? new String[0] : strings, 5);
        int[] i = java.util.Arrays.copyOf(ints == null ? new int[0] : ints, 3);
        long[] l = java.util.Arrays.copyOf(longs == null ? new long[0] : longs, 2);
        Uri uri = RequestTools.newRequest(_context, getRequestFactory(), operationId, type, mode, retryPolicy, s[0], s[1],
                s[2], s[3], s[4], i[0], i[1], i[2], l[0], l[1], bundle);
        if (uri == null)
            return null;
        synchronized (_observerList) {
            _observerList.add(new BAbstractRequestHelper$RequestObserver(this, uri));
        }
        synchronized (_pending) {
            _pending.put(operationId, uri);
        }
        TRequestData data = new TRequestData();
        data.RequestFactory = getRequestFactory();
        data.OperationId = operationId;
        data.RequestType = type;
        data.RequestMode = mode;
        data.RetryPolicy = retryPolicy;
        data.StringParam1 = s[0];
        data.StringParam2 = s[1];
        data.StringParam3 = s[2];
        data.StringParam4 = s[3];
        data.StringParam5 = s[4];
        data.IntegerParam1 = i[0];
        data.IntegerParam2 = i[1];
        data.IntegerParam3 = i[2];
        data.LongParam1 = l[0];
        data.LongParam2 = l[1];
        data.Status = 1;
        if (bundle != null) {
            Parcel parcel = Parcel.obtain();
            parcel.writeBundle(bundle);
            data.BundleParam = parcel.marshall();
            parcel.recycle();
        }
        Intent intent = new Intent().putExtra("_request_data", data);
        if (_requestManagerShareObject != null)
            _requestManagerShareObject.addRequest(intent);
        else
            DeviceServiceApi.sendCommand(_context, RequestManager.NAME, intent);
        return uri;
    }

    /** The request is over: it is no longer followed. */
    void unregisterReceiver(int operationId) {
        synchronized (_pending) {
            _pending.remove(operationId);
        }
    }

    /** Number of requests still followed. */
    public int getPendingCount() {
        synchronized (_pending) {
            return _pending.size();
        }
    }
}
