/*
 * Performs one full-sync GET for a repository path and reports the outcome to an LCCCallback
 * instead of returning or throwing. A 200 reply body is parsed into Commands by XmlFullSyncParser,
 * which is given pageSize and the process-commands callback, and the result is wrapped in an
 * LCCResponse. For any other status, the body is parsed into Errors and wrapped, together with the
 * status and headers, in an LCCException. The response data is closed however run ends.
 */
package com.bridato.syncdrive.android.model.util.sync.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.dv.DVOperationFactory;
import com.bridato.lcc.dv.model.Commands;
import com.bridato.lcc.dv.model.Errors;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlDvErrorsParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFullSyncParser;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFullSyncParser$ProcessCommandsCallback;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.android.transport.http.HttpElement;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.android.transport.http.HttpRequestData;
import com.minonia.android.transport.http.HttpResponseData;
import com.minonia.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class FullSyncGetOperation implements LCCOperation {
    private final Log log;
    private final Converter converter;
    private final DVOperationFactory operationFactory;
    private final ApiConfigManager apiConfigManager;
    private final HttpRequest httpRequest;
    private final XmlDvErrorsParserFactory errorsParserFactory;
    private final String basePath;
    private final LCCCallback callback;
    private final int pageSize;
    private final XmlFullSyncParser$ProcessCommandsCallback processCommandsCallback;

    public FullSyncGetOperation(Log log,
                                Converter converter,
                                DVOperationFactory operationFactory,
                                ApiConfigManager apiConfigManager,
                                HttpRequest httpRequest,
                                XmlDvErrorsParserFactory errorsParserFactory,
                                String basePath,
                                LCCCallback callback,
                                int pageSize,
                                XmlFullSyncParser$ProcessCommandsCallback processCommandsCallback) {
        this.log = log;
        this.converter = converter;
        this.operationFactory = operationFactory;
        this.apiConfigManager = apiConfigManager;
        this.httpRequest = httpRequest;
        this.errorsParserFactory = errorsParserFactory;
        this.basePath = basePath;
        this.callback = callback;
        this.pageSize = pageSize;
        this.processCommandsCallback = processCommandsCallback;
    }

    @Override
    public void run() {

        // The user id is read from the DVOperationFactory at run time, so it must be set
        // beforehand, as DvOperationExecutor does before each attempt. The parts are joined with
        // no separators added, so a basePath of "/docs" makes the URI end in "/docs/fullsync".
        String uri = apiConfigManager.getDvUrl()
                + apiConfigManager.getUserPath()
                + operationFactory.getUserId()
                + apiConfigManager.getRepositoryPath()
                + basePath
                + "/fullsync";

        HttpRequestData requestData = new HttpRequestData(uri);
        // Asks for the DV content type; the header name also comes from the configuration.
        requestData.addElement(apiConfigManager.getAcceptHeader(), apiConfigManager.getDvContentType());
        HttpResponseData responseData = null;
        try {
            responseData = httpRequest.get(requestData);
            KeyValuePair[] keyValuePairs = toKeyValuePairs(responseData);

            // Only 200 counts as success; any other status, including other 2xx codes, is reported
            // as an LCCException.
            if (responseData.getStatusCode() != 200) {
                Errors errors = parseErrors(responseData);
                LCCException error = new LCCException(responseData.getStatusCode(), keyValuePairs, errors, null, null);
                callback.onError(error);
            } else {
                Commands commands = new XmlFullSyncParser(converter, log, responseData.getContent(),
                        pageSize, processCommandsCallback).parseCommands();
                LCCResponse response = new LCCResponse(responseData.getStatusCode(), keyValuePairs, commands, null);
                callback.onSuccess(response);
            }
        } catch (OutOfMemoryError e) {
            callback.onError(e);
        } catch (Throwable t) {
            // Failures from the request, from parsing or from building the result are passed to
            // onError rather than thrown.
            callback.onError(t);
        } finally {

            // Runs even when get threw, in which case responseData is still null.
            httpRequest.closeResponseData(responseData);
        }
    }

    /**
     * Each entry of the parsed map has its key converted to an integer error code and its value
     * used as the message, and each Error is set on the Errors object under the property name
     * "error". Parser failures propagate to run, which passes them to onError.
     */
    private Errors parseErrors(HttpResponseData responseData) throws IOException, XmlPullParserException {
        Map<String, String> actions = errorsParserFactory.create(responseData.getContent()).parseErrors();
        Errors errors = new Errors();
        for (String action : actions.keySet()) {
            com.bridato.lcc.dv.model.Error error = new com.bridato.lcc.dv.model.Error();
            error.setCode(Integer.valueOf(converter.parseInt(action)));
            error.setMessage(actions.get(action));
            errors.setProperty("error", error);
        }
        return errors;
    }

    /**
     * Copies the headers, in their original order, into an array of the same length; a reply with
     * no headers gives an empty array.
     */
    private static KeyValuePair[] toKeyValuePairs(HttpResponseData responseData) {
        List<HttpElement> headers = responseData.getHeaders();
        KeyValuePair[] keyValuePairs = new KeyValuePair[headers.size()];
        for (int i = 0; i < headers.size(); i++) {
            HttpElement header = headers.get(i);
            keyValuePairs[i] = new KeyValuePair(header.getName(), header.getValue());
        }
        return keyValuePairs;
    }
}
