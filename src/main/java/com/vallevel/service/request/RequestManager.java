/*
 * Turns each request intent into a connector run: onNewCommand reads the TRequestData, builds the
 * connector named by its RequestFactory by reflection, copies the parameters into it and hands it
 * to a two-thread pool. A TRequestHandle per operation id stays in handles until the connector
 * reports the end through operationEnded, which either passes a failed request to the retry
 * controller or drops the handle. onCreate must run before any command, since onNewCommand casts
 * the share object it makes and passes it to every connector.
 */
package com.vallevel.service.request;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.httpclient.BHttpClient;
import com.vallevel.httpclient.IHttpClient;
import com.vallevel.service.BAbstractObserversManager;
import com.vallevel.service.IServiceManager;
import com.vallevel.service.ShareObject;
import com.vallevel.service.ServiceParserConfig.TServiceParameters;
import com.vallevel.service.impl.NetworkManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the requests sent to the service: each TRequestData names its connector class, which
 * runs on a worker thread and writes its outcome in the request table; failed requests go to
 * the retry controller.
 */
public class RequestManager extends BAbstractObserversManager {

    public static final String NAME = "RequestManager";

    static final boolean LOCAL_DEBUG = false;

    private static final String TAG = "RequestManager - ";

    /** A request under way: its operation id, retry policy and attempts so far. */
    public static class TRequestHandle {
        public int _operationId;
        public int _retryPolicy;
        public int _nbAttempts;

        public TRequestHandle(int operationId, int retryPolicy) {
            _operationId = operationId;
            _retryPolicy = retryPolicy;
        }
    }

    /** What the manager shares with its connectors and the retry controller. */
    public class RequestManagerShareObject extends ShareObject {

        /**
         * getHeaders returns this map itself, so callers change it in place and every connector
         * using this share object sees the change.
         */
        private final Map<String, String> headers = new HashMap<String, String>();
        private boolean basicAuthenticationForced;

        RequestManagerShareObject() {
            super(NAME);
        }

        /**
         * Runs the request on the caller's thread, which is how the helper sends requests inside
         * the service; the connector itself still runs on the pool.
         */
        public void addRequest(Intent intent) {
            onNewCommand(intent);
        }

        public IHttpClient getHttpClient(int requestMode) {
            return new BHttpClient();
        }

        /** Headers added to every request. */
        public Map<String, String> getHeaders() {
            return headers;
        }

        public boolean isBasicAuthenticationForced() {
            return basicAuthenticationForced;
        }

        public void setBasicAuthenticationForced(boolean forced) {
            basicAuthenticationForced = forced;
        }

        public int getNetWorkType() {
            return networkManager.getNetworkType();
        }

        public boolean isNetworkConnected() {
            return networkManager.isNetworkConnected();
        }

        public void checkNetworkReachability() {
            networkManager.checkReachability();
        }

        /** The request ran; true when it is queued to run again. */
        public boolean operationEnded(int operationId, int errorType) {
            TRequestHandle handle;
            synchronized (handles) {
                handle = handles.get(operationId);
            }
            // Example: errorType 0 drops the handle and returns false. A nonzero errorType keeps
            // the handle only if it is still known and the retry controller accepts it; otherwise
            // the request is dropped too.
            if (errorType != 0 && handle != null && retryController.addQueue(handle, errorType))
                return true;
            operationRemoved(operationId);
            return false;
        }

        public void operationRemoved(int operationId) {
            synchronized (handles) {
                handles.remove(operationId);
            }
            retryController.removeQueue(operationId);
        }

        /** Drops the session of the authenticator (a new connection per request keeps none). */
        public void resetAuthenticatorCookie() {
            // Only a CookieManager default handler is cleared, and every stored cookie goes; with
            // no default handler or another kind, nothing happens.
            java.net.CookieHandler cookies = java.net.CookieHandler.getDefault();
            if (cookies instanceof java.net.CookieManager)
                ((java.net.CookieManager) cookies).getCookieStore().removeAll();
        }
    }

    /**
     * Keyed by operation id and guarded by its own lock, since pool threads end operations while
     * new commands add them; backGroundRequired is true while any entry is left.
     */
    private final Map<Integer, TRequestHandle> handles = new HashMap<Integer, TRequestHandle>();
    private NetworkManager networkManager;
    private BRequestRetryController retryController;
    private ExecutorService executor;

    @Override
    public void onCreate(IServiceManager serviceManager, TServiceParameters serviceParameters,
            Map<String, ShareObject> mapShareObjects) {
        super.onCreate(serviceManager, serviceParameters, mapShareObjects);
        RequestManagerShareObject shareObject = new RequestManagerShareObject();
        _observersManagerShareObject = shareObject;
        networkManager = new NetworkManager(_context);
        // networkManager must be set first, as the controller receives its register.
        retryController = new BRequestRetryController(_context, 3, networkManager.getRegister(), shareObject);
        // At most two connectors run at the same time; later ones wait in the pool's queue.
        executor = Executors.newFixedThreadPool(2);
    }

    @Override
    public void onDestroy() {
        // The pool stops first, interrupting running connectors and dropping queued ones, before
        // the network manager they use is released.
        executor.shutdownNow();
        networkManager.release();
        super.onDestroy();
    }

    @Override
    public boolean backGroundRequired() {
        synchronized (handles) {
            return !handles.isEmpty();
        }
    }

    /** Runs the request of the intent ("_request_data", "_retried"). */
    @Override
    public void onNewCommand(Intent intent) {
        TRequestData data = (TRequestData) intent.getSerializableExtra("_request_data");
        if (data == null) {
            Log.e(CoreConfig.TAG, TAG + "onNewCommand: no request data");
            return;
        }
        BAbstractRequestConnector connector;
        try {
            // Needs a public no-argument constructor; any failure, a class of the wrong type
            // included, ends the request here.
            connector = (BAbstractRequestConnector) Class.forName(data.RequestFactory).newInstance();
        } catch (Exception e) {
            Log.e(CoreConfig.TAG, TAG + "no connector " + data.RequestFactory, e);
            // Writes a negative status to the request's row, which the helper observing that row
            // reads as an error; no handle is added for it.
            RequestTools.setRequestResponse(_context, data.OperationId, -2, null, 10, 0);
            return;
        }
        Bundle bundle = null;
        if (data.BundleParam != null) {
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data.BundleParam, 0, data.BundleParam.length);
            // unmarshall leaves the position at the end, so it is reset before reading; the
            // manager's class loader lets the bundle's own classes be found.
            parcel.setDataPosition(0);
            bundle = parcel.readBundle(getClass().getClassLoader());
            parcel.recycle();
        }
        connector.setContext(_context);
        connector.setRequestManager((RequestManagerShareObject) _observersManagerShareObject);
        connector.setOperationId(data.OperationId);
        connector.setRequestType(data.RequestType);
        connector.setRequestMode(data.RequestMode);
        connector.setParameters(new String[] { data.StringParam1, data.StringParam2, data.StringParam3,
                data.StringParam4, data.StringParam5 }, new int[] { data.IntegerParam1, data.IntegerParam2,
                data.IntegerParam3 }, new long[] { data.LongParam1, data.LongParam2 }, bundle);
        // A value in the intent wins; without it the stored data.Retried is used.
        connector.setRetried(intent.getIntExtra("_retried", data.Retried));
        connector.setStatusCode(1); // 1: to be run
        connector.initialize();
        synchronized (handles) {
            // An existing handle is kept, so a request sent again under the same operation id
            // keeps its attempt count and retry policy.
            if (!handles.containsKey(data.OperationId))
                handles.put(data.OperationId, new TRequestHandle(data.OperationId, data.RetryPolicy));
        }
        executor.execute(connector);
    }
}
