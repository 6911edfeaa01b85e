/*
 * Builds FullSyncGetOperation instances. As a singleton it holds the shared injected dependencies
 * once and combines them with the base path, callback, page size and command processor passed to
 * create. Each call returns a new operation, and nothing is kept between calls.
 */
package com.bridato.syncdrive.android.model.util.sync.dv;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.dv.DVOperationFactory;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlDvErrorsParserFactory;
import com.bridato.syncdrive.android.model.datalayer.api.parsers.xml.XmlFullSyncParser$ProcessCommandsCallback;
import com.bridato.syncdrive.android.model.util.Converter;
import com.minonia.android.transport.http.HttpRequest;
import com.minonia.util.Log;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FullSyncGetOperationFactory {
    private final Log log;

    private final Converter converter;

    private final DVOperationFactory operationFactory;

    private final HttpRequest httpRequest;

    private final ApiConfigManager apiConfigManager;

    private final XmlDvErrorsParserFactory errorsParserFactory;

    @Inject
    public FullSyncGetOperationFactory(Log log,
                                       Converter converter,
                                       DVOperationFactory operationFactory,
                                       HttpRequest httpRequest,
                                       ApiConfigManager apiConfigManager,
                                       XmlDvErrorsParserFactory errorsParserFactory) {
        this.log = log;
        this.converter = converter;
        this.operationFactory = operationFactory;
        this.httpRequest = httpRequest;
        this.apiConfigManager = apiConfigManager;
        this.errorsParserFactory = errorsParserFactory;
    }

    /**
     * The returned operation shares this factory's DVOperationFactory. The user id it puts in the
     * request URI is therefore whatever is set on that instance when run is called, not when the
     * operation is created.
     */
    public final FullSyncGetOperation create(String basePath, LCCCallback callback, int pageSize,
                                       XmlFullSyncParser$ProcessCommandsCallback processCommandsCallback) {

        // The pageSize argument is passed on to the operation.
        return new FullSyncGetOperation(log, converter, operationFactory, apiConfigManager, httpRequest,
                errorsParserFactory, basePath, callback, pageSize, processCommandsCallback);
    }
}
