package com.vallevel.service.remoteaccess.request.connector;

import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.httpclient.IHttpResponse;
import com.vallevel.service.request.BAbstractRequestConnector;
import com.vallevel.tools.IoUtils;
import com.vallevel.tools.SharedPreferencesManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request that POSTs several sub-requests at once ("batch=" and a JSON array) and reads their
 * answers from one JSON array:
 * [{"name":..., "status":200, "headers":[{"name":"ETag","value":...}, ...], "body":{...}}, ...].
 * Each answer gets a TRemoteQuery under its name. The JSON is handed to startElement, dataElement
 * and endElement as if it were XML: each array item is an element of the array's name, an object
 * is an element whose parameters are its plain members (which then follow as elements), a plain
 * value is the data of its element; the answers are "response" elements.
 * Parameters: string 0 is the URL of the batch service; the bundle may hold the token ("token").
 * ETags are kept in the preferences of the connector under the name of their query.
 */
public abstract class BAbstractRequestBatchConnector extends BAbstractRequestConnector {

    protected static final String RESPONSE_ELEMENT = "response";

    /** Element whose data comes next, null after an end of element. */
    protected String _current;
    /** Name of the header being read. */
    protected String _fieldName;
    protected BAbstractRequestBatchConnector$TRemoteQuery _currentQuery;
    protected Map<String, BAbstractRequestBatchConnector$TRemoteQuery> _remoteQueries = new LinkedHashMap<String, BAbstractRequestBatchConnector$TRemoteQuery>();
    protected SharedPreferencesManager _preferences;
    /** Elements from the outermost to the current one. */
    protected final ArrayList<String> _path = new ArrayList<String>();

    public abstract BAbstractRequestBatchConnector$TRemoteQuery createRemoteQuery();

    /** Keeps what the answers hold in _preferences. */
    public abstract void saveInDatabase();

    @Override
    public void initialize() {
        if (_context != null) {
            _preferences = new SharedPreferencesManager(_context, getClass().getName());
        }
        if (TextUtils.isEmpty(_serviceUrl) && _stringParameters != null && _stringParameters.length > 0) {
            _serviceUrl = _stringParameters[0];
        }
        if (_bundleParameter != null) {
            setAuthtoken(_bundleParameter.getString(PARAM_TOKEN));
        }
        _remoteQueries.clear();
    }

    public void startElement(String a_Current, Map<String, String> a_FieldsParams) {
        _current = a_Current;
        if (_path.size() == 1 && RESPONSE_ELEMENT.equals(a_Current)) {
            _currentQuery = createRemoteQuery();
        }
    }

    public void dataElement(String a_Data) {
        if (_current == null || _currentQuery == null) {
            return;
        }
        int depth = _path.size();
        if (depth == 2 && "name".equals(_current)) {
            _currentQuery.name = a_Data;
            _remoteQueries.put(a_Data, _currentQuery);
        } else if (depth == 2 && "status".equals(_current)) {
            try {
                _currentQuery.status = Integer.parseInt(a_Data.trim());
            } catch (NumberFormatException e) {
                Log.e(CoreConfig.TAG, getTAGLog() + "status " + a_Data);
            }
        } else if (depth == 3 && "name".equals(_current) && "headers".equals(_path.get(1))) {
            _fieldName = a_Data;
        } else if (depth == 3 && "value".equals(_current) && "headers".equals(_path.get(1))) {
            if ("ETag".equalsIgnoreCase(_fieldName)) {
                _currentQuery.etag = a_Data;
            } else if ("Date".equalsIgnoreCase(_fieldName)) {
                _currentQuery.date = a_Data;
            }
        }
    }

    public void endElement(String a_Current) {
        _current = null;
        if (_path.size() == 2 && "headers".equals(a_Current)) {
            _fieldName = null;
        }
    }

    /** Reads the JSON answer of the batch; an answer that isn't JSON is error 40000002. */
    @Override
    public void parseResponse(InputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IoUtils.copy(inputStream, out, -1, null);
            parseElement(RESPONSE_ELEMENT, new JSONTokener(out.toString("UTF-8")).nextValue());
        } catch (Exception e) {
            Log.e(CoreConfig.TAG, getTAGLog() + "parseResponse", e);
            _errorType = 40000002;
        }
    }

    private void parseElement(String name, Object value) throws Exception {
        if (value instanceof String && "body".equals(name) && ((String) value).trim().matches("(?s)[\\[{].*")) {
            value = new JSONTokener((String) value).nextValue();
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                parseElement(name, array.get(i));
            }
            return;
        }
        _path.add(name);
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, String> params = new HashMap<String, String>();
            for (Iterator<String> keys = object.keys(); keys.hasNext();) {
                String key = keys.next();
                Object member = object.get(key);
                if (!(member instanceof JSONObject || member instanceof JSONArray || member == JSONObject.NULL)) {
                    params.put(key, String.valueOf(member));
                }
            }
            startElement(name, params);
            for (Iterator<String> keys = object.keys(); keys.hasNext();) {
                String key = keys.next();
                parseElement(key, object.get(key));
            }
        } else {
            startElement(name, null);
            if (value != JSONObject.NULL) {
                dataElement(String.valueOf(value));
            }
        }
        endElement(name);
        _path.remove(_path.size() - 1);
    }

    /**
     * Keeps the ETags, has the answers saved, and records the outcome: a parse error, no answer
     * (24), the status of the first answer that failed, or success.
     */
    @Override
    public void saveResponse() {
        int failed = 0;
        if (_preferences != null) {
            for (BAbstractRequestBatchConnector$TRemoteQuery query : _remoteQueries.values()) {
                if (query.status == 200 && query.etag != null) {
                    _preferences.putString(query.name, query.etag);
                } else if (query.status != 304) {
                    _preferences.remove(query.name);
                }
            }
            saveInDatabase();
        }
        for (BAbstractRequestBatchConnector$TRemoteQuery query : _remoteQueries.values()) {
            if (failed == 0 && query.status != 304 && (query.status < 200 || query.status >= 300)) {
                failed = query.status;
            }
        }
        if (_errorType != 0) {
            setResponse(-2, null, _errorType);
        } else if (_remoteQueries.isEmpty()) {
            setResponse(-2, null, 24);
        } else if (failed != 0) {
            setResponse(-2, null, failed);
        } else {
            setResponse(0, null, 0);
        }
    }

    /** The whole batch was not modified: the saved answers stand. */
    @Override
    public boolean onResultNotModified() {
        setResponse(5, null, 0);
        return false;
    }

    @Override
    public boolean hasResponseToParse(InputStream inputStream) {
        return true;
    }

    @Override
    public int getMethod() {
        return METHOD_POST;
    }

    @Override
    public void getRequestParameters(Map<String, String> parameters) {
    }

    @Override
    public void getBodyParameters(Map<String, String> parameters) {
    }

    @Override
    public String getStringBody() {
        return null;
    }

    @Override
    public String getSuffixUrl() {
        return null;
    }

    @Override
    public String getTAGLog() {
        return getClass().getSimpleName() + " - ";
    }

    @Override
    public IoUtils.IStreamCopyListener getInputStreamListener() {
        return null;
    }

    /** Only POST is sent. */
    @Override
    public IHttpResponse doExtraMethod(int method, String url, Map<String, String> headers, InputStream body, long size,
            IoUtils.IStreamCopyListener listener) {
        return null;
    }

    @Override
    public void getHeaders(Map<String, String> headers) {
        headers.put("Content-Type", getContentType());
        headers.put("Accept", "application/json");
    }

    @Override
    public int getContentLength() {
        return -1;
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    /** The ETags go with each sub-request, not with the batch. */
    @Override
    public String getEtag() {
        return null;
    }

    @Override
    public void setExtraEtag(String etag, Map<String, String> headers) {
    }
}
