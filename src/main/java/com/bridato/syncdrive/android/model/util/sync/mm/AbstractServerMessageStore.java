/*
 * Imports, deletes, lists and counts messages on a remote message service, building each request
 * with the operation factory and running it through executeWithRetry. Before each attempt, that
 * method puts the current access token on the factory, checks battery and network, runs the
 * operation, and reads the outcome from a MessageLCCCallback that the operation fills. The status
 * of a failed call decides what happens next: retry with a growing delay, recheck authentication,
 * fail with NotEnoughSpaceException, or rethrow. The public methods turn most failures into
 * MessageException, and listing is done by an iterator that fetches one page at a time.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCException;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.mm.MMOperationFactory;
import com.bridato.lcc.mm.model.Error;
import com.bridato.lcc.mm.model.Errors;
import com.bridato.lcc.mm.model.ImportResult;
import com.bridato.lcc.mm.model.ImportResults;
import com.bridato.lcc.mm.model.Link;
import com.bridato.lcc.mm.model.Message;
import com.bridato.lcc.mm.model.Messages;
import com.bridato.lcc.mm.model.MessagesCounts;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.syncdrive.android.model.android.os.TextUtils;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;
import com.bridato.syncdrive.android.model.util.ThreadUtils;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.minonia.android.transport.http.HttpRequestHelper;
import com.minonia.auth.AuthModelException;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.atp.AtpAdditionalHttpParams;
import com.minonia.auth.sng.SnsAuthToken;
import com.minonia.mct.sdk.content.extraction.exceptions.BatteryException;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Subclasses inherit the shared request and retry logic; deleteMessages and getCounts are final,
 * while saveMessages and the two iterator openers can be overridden.
 */
public abstract class AbstractServerMessageStore implements ServerMessageStore {

    protected final AuthenticationManager authenticationManager;

    private final ThreadUtils threadUtils;

    /**
     * Consulted only when a caller passes networkAllowed as false, to decide whether a request may
     * go out at all.
     */
    private final Network network;

    /**
     * Checked before every attempt whose caller asks for the battery check; a bad state throws
     * BatteryException.
     */
    private final BatteryState batteryState;

    protected final Log log;

    /**
     * Builds every operation and also holds the access token that DefaultCredentialsUpdater sets
     * on it, so that token is state shared by all requests from this store.
     */
    final MMOperationFactory operationFactory;

    /**
     * Supplies the list page size, the first retry delay and the maximum number of attempts.
     */
    final ApiConfigManager apiConfigManager;

    /**
     * Used only to log LCC failures with the access token of the attempt; when null, that logging
     * is skipped.
     */
    private final HttpRequestHelper httpRequestHelper;

    private final TextUtils textUtils;

    /**
     * Called before each attempt in executeWithRetry: hands the message service the current access token.
     */
    final CredentialsUpdater credentialsUpdater = new DefaultCredentialsUpdater();

    protected AbstractServerMessageStore(AuthenticationManager authenticationManager, ThreadUtils threadUtils,
                                         Network network, BatteryState batteryState, Log log,
                                         MMOperationFactory operationFactory,
                                         ApiConfigManager apiConfigManager,
                                         HttpRequestHelper httpRequestHelper,
                                         TextUtils textUtils) {
        this.authenticationManager = authenticationManager;
        this.threadUtils = threadUtils;
        this.network = network;
        this.batteryState = batteryState;
        this.log = log;
        this.operationFactory = operationFactory;
        this.apiConfigManager = apiConfigManager;
        this.httpRequestHelper = httpRequestHelper;
        this.textUtils = textUtils;
    }
    
    @Override
    public String[] saveMessages(List<Message> messages, PauseListener pauseListener, boolean networkAllowed,
                                 String transactionId)
            throws NetworkNotAllowedException, AuthNotReadyException, MessageException {
        int length = messages.size();
        String[] importedIds = null;
        // An empty list returns null at once and sends nothing.
        if (length > 0) {
            importedIds = new String[length];
            // The import operation takes a Messages wrapper, so the list is copied into the
            // wrapper's vector in order.
            Messages messagesObj = new Messages();
            for(Message message:messages) {
                messagesObj.getMessages().add(message);
            }
            MessageLCCCallback callback = new MessageLCCCallback();
            LCCOperation operation = operationFactory.createImportOperation(messagesObj,
                    createHttpParams(transactionId),
                    callback);
            LCCResponse response;
            try {
                // The battery check is on here, and because no file path is passed, no file is
                // touched between attempts.
                response = executeWithRetry(callback, operation,
                        credentialsUpdater, pauseListener, null, networkAllowed, true);
                if (response != null && response.getResult() instanceof ImportResults) {
                    ImportResults importResult = (ImportResults) response.getResult();
                    // Results are matched to inputs by position, so only a result list exactly as
                    // long as the input is used; any other size falls through to the exception
                    // after the try.
                    if (importResult.getImportResults() != null
                            && importResult.getImportResults().size() == length) {
                        for (int i = 0; i < length; i++) {
                            // A result of any other type fails the whole call and names the class
                            // it found.
                            if (!(importResult.getImportResults().get(i) instanceof ImportResult)) {
                                throw new MessageException(
                                        "Unexpected type: " + importResult.getImportResults().get(i).getClass());
                            }
                            ImportResult importEntry = (ImportResult) importResult.getImportResults().get(i);
                            // Index i of the returned array answers for messages.get(i); an entry
                            // without an id, whether or not it carries an error, is left null.
                            if (importEntry.getId() != null) {
                                importedIds[i] = importEntry.getId();
                            } else {
                                // Messages rejected by the server, or without a reply, get no id
                                if (importEntry.getError() != null) {
                                    importedIds[i] = null;
                                } else {
                                    importedIds[i] = null;
                                }
                            }
                        }
                        return importedIds;
                    }
                }
            } catch (MessageException e) {
                // Rethrown unchanged so the type-mismatch message above is not wrapped a second
                // time.
                throw e;
            } catch (Throwable e) {
                // Any other failure from the retry loop becomes a MessageException with that
                // failure as its cause, including NetworkNotAllowedException,
                // AuthNotReadyException, BatteryException and NotEnoughSpaceException.
                throw new MessageException(e);
            }
            // Reached when the response is null, is not ImportResults, or its result count does
            // not match the input.
            throw new MessageException();
        }
        return importedIds;
    }

    /**
     * Returns null when there is no transaction id; otherwise returns params that append the id
     * under "x-tx-id".
     */
    protected static AtpAdditionalHttpParams createHttpParams(String transactionId) {
        AtpAdditionalHttpParams out = null;
        if (transactionId != null) {
            out = new AtpAdditionalHttpParams();
            out.addAppendParam("x-tx-id", transactionId);
        }
        return out;
    }

    @Override
    public final void deleteMessages(List<String> ids, PauseListener pauseListener, boolean networkAllowed,
                                     String transactionId)
            throws NetworkNotAllowedException, AuthNotReadyException, MessageException {
        // The delete operation takes an array, so the ids are copied in list order.
        String[] idsArray = new String[ids.size()];
        for (int i = 0; i < idsArray.length; i++) {
            idsArray[i] = ids.get(i);
        }
        MessageLCCCallback callback = new MessageLCCCallback();
        LCCOperation operation = operationFactory.createDeleteOperation(idsArray, createHttpParams(transactionId),
                callback);
        LCCResponse response;
        try {
            response = executeWithRetry(callback, operation, credentialsUpdater,
                    pauseListener, null, networkAllowed, true);
        } catch (Throwable e) {
            throw new MessageException(e);
        }
        
        // Only a null response counts as failure here; the content of a non-null response is not
        // checked.
        if (response == null) {
            throw new MessageException();
        }
    }

    @Override
    public ServerMessageStore.MessageIterator openIteratorSince(
            final PauseListener pauseListener, final boolean networkAllowed,
            final Date startDate, final List<MessageType> messageTypes,
            String transactionId)
            throws NetworkNotAllowedException, AuthNotReadyException {
        // A null end date leaves the listing without an upper bound.
        return createMessageIterator(pauseListener, networkAllowed,
                startDate, null, messageTypes, transactionId);
    }

    @Override
    public ServerMessageStore.MessageIterator openIterator(
            final PauseListener pauseListener, final boolean networkAllowed,
            final Date startDate, final Date endDate, final List<MessageType> messageTypes,
            String transactionId)
            throws NetworkNotAllowedException, AuthNotReadyException {
        return createMessageIterator(pauseListener, networkAllowed,
                startDate, endDate, messageTypes, transactionId);
    }

    private ServerMessageStore.MessageIterator createMessageIterator(
            final PauseListener pauseListener, final boolean networkAllowed,
            final Date startDate, final Date endDate, final List<MessageType> messageTypes,
            final String transactionId) {
        return new ServerMessageStore.MessageIterator() {
            // Holds the current page; it is non-null only while it still has unread messages,
            // because next() clears it once the last one is taken.
            private ArrayList<Message> loadedMessages;
            private int position;
            // The href of the "next" link of the last page fetched, or null when no further page
            // is known.
            private String nextPageUrl;
            
            // False until the first list request returns Messages; it selects between that first
            // request and the follow-up requests that use next links.
            private boolean pageFetched;
            
            private boolean fetchNextPage() 
                            throws NetworkNotAllowedException, AuthNotReadyException, MessageException {
                // The first fetch is a filtered list request built from the page size, types,
                // dates and sort order.
                if (!pageFetched) {
                    MessageLCCCallback callback = new MessageLCCCallback();
                    final int limit = apiConfigManager.getMessageListPageSize();
                    
                    Date acceptedStartDate = startDate;
                    if (acceptedStartDate != null) {
                        // The start bound is moved one millisecond earlier; for example, a start
                        // of 5000 ms is sent as 4999 ms.
                        acceptedStartDate = new Date(acceptedStartDate.getTime() - 1);
                    }
                    String[] types = null;
                    // An empty type list sends no type filter (types stays null); otherwise each
                    // type's toString() value is sent.
                    if (!messageTypes.isEmpty()) {
                        types = new String[messageTypes.size()];
                        for (int i = 0; i < types.length; i++) {
                            types[i] = messageTypes.get(i).toString();
                        }
                    }
                    
                    // The messages are requested in ascending order, with at most limit of them
                    // per page.
                    LCCOperation operation = operationFactory.createListOperation(limit, types, endDate,
                            acceptedStartDate, "asc", createHttpParams(transactionId), callback);
                    LCCResponse response = null;
                    try {
                        response = executeWithRetry(callback, operation, credentialsUpdater,
                                pauseListener, null, networkAllowed, true);
                            
                        if (response != null && response.getResult() instanceof Messages) {
                            // The flag is set before the page is checked for emptiness, so even an
                            // empty first page moves later calls to the next-link branch.
                            pageFetched = true;
                            Messages messagesWrapper = (Messages) response.getResult();
                            Vector<Message> messages = messagesWrapper.getMessages();
                            if (!messages.isEmpty()) {
                                loadedMessages = new ArrayList<Message>();
                                for (Message message : messages) {
                                    loadedMessages.add(message);
                                }
                                nextPageUrl = null;
                                // A full page means more messages may follow
                                if (messages.size() == limit) {
                                    // On the first page, a next link is read only when the page is
                                    // full; for example, with limit 50, a page of 50 looks for
                                    // "next", while a page of 49 leaves nextPageUrl null and ends
                                    // the listing.
                                    for (Link link : (Vector<Link>) messagesWrapper.getLinks()) {
                                        if ("next".equals(link.getRel())) {
                                            nextPageUrl = link.getHref();
                                            break;
                                        }
                                    }
                                }
                                position = 0;
                                return true;
                            } else {
                                return false;
                            }
                        }
                    } catch (Throwable e) {
                        throw new MessageException(e);
                    }
                    // Reached when the response is null or not Messages, and thrown as a
                    // MessageException without a cause.
                    throw new MessageException();
                } else {
                    // Later pages are fetched only by following the stored next link.
                    if (nextPageUrl != null) {
                        MessageLCCCallback callback = new MessageLCCCallback();
                        LCCOperation operation = operationFactory.createNextPageOperation(nextPageUrl,
                                createHttpParams(transactionId), callback);
                        LCCResponse response = null;
                        try {
                            response = executeWithRetry(callback, operation, credentialsUpdater,
                                        pauseListener, null, networkAllowed, true);
                        
                            if (response != null && response.getResult() instanceof Messages) {
                                pageFetched = true;
                                Messages messagesWrapper = (Messages) response.getResult();
                                if (!messagesWrapper.getMessages().isEmpty()) {
                                    loadedMessages = new ArrayList<Message>();
                                    for (Message message : (Vector<Message>) messagesWrapper.getMessages()) {
                                        loadedMessages.add(message);
                                    }
                                    nextPageUrl = null;
                                    // Unlike the first page, a later page takes its next link
                                    // whatever its size.
                                    for (Link link : (Vector<Link>) messagesWrapper.getLinks()) {
                                        if ("next".equals(link.getRel())) {
                                            nextPageUrl = link.getHref();
                                            break;
                                        }
                                    }
                                    position = 0;
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        } catch (Throwable e) {
                            throw new MessageException(e);
                        }
                        throw new MessageException();
                    } else {
                        // With no next link, the listing is over.
                        return false;
                    }
                }
            }

            @Override
            public final boolean hasNext() throws MessageException
            {
                // A page that is still loaded answers at once; otherwise this triggers a network
                // fetch, so hasNext can block and throw.
                return loadedMessages != null || fetchNextPage();
            }

            @Override
            public final Message next(CancelHandler cancelHandler) throws MessageException
            {
                if (loadedMessages != null || fetchNextPage()) {
                    // Takes the message at the current position and moves the position on.
                    Message result = loadedMessages.get(position++);
                    // After the last message of a page (for example, position 3 on a page of 3),
                    // the page is dropped, so the next call fetches again.
                    if (position == loadedMessages.size()) {
                        loadedMessages = null;
                        position = 0;
                    }
                    return result;
                }
                // Thrown when no page is loaded and no further page could be fetched.
                throw new NoSuchElementException();
            }
        };
    }

    @Override
    public final MessagesCounts getCounts() 
                                    throws NetworkNotAllowedException, AuthNotReadyException, MessageException {
        MessageLCCCallback callback = new MessageLCCCallback();
        LCCOperation operation = operationFactory.createCountsOperation(null /*params*/, callback);
        LCCResponse response = null;
        try {
            // No pause listener and no file; network is always allowed (so the network check is
            // skipped), and the battery check is off.
            response = executeWithRetry(callback, operation, credentialsUpdater,
                         null, null, true, false);
        } catch (Throwable e) {
            throw new MessageException(e);
        }
            
        if (response != null && response.getResult() instanceof MessagesCounts) {
            return (MessagesCounts) response.getResult();
        } else {
            throw new MessageException();
        }
    }

    protected final LCCResponse executeWithRetry(MessageLCCCallback callback, 
                final LCCOperation operation,
                                          CredentialsUpdater credentialsUpdater, 
                                          PauseListener pauseListener, String pfile,
                                          boolean networkAllowed,
                                          boolean checkBATLevel)                             
            throws Throwable {
        // Both values are read once per call, so a config change takes effect on the next request.
        final int initialRetryInterval = apiConfigManager.getHttpInitialRetryInterval();
        final int maxAttempt = apiConfigManager.getHttpMaxAttempt();

        // Before any attempt, missing tokens must be backed by an auth token; otherwise this
        // throws AuthNotReadyException.
        if (hasMissingCredentials()) {
            ensureAuthenticated();
        }

        int millis = initialRetryInterval;

        // With, say, maxAttempt 3 and an initial interval of 1000 ms, retryable failures wait 1000
        // ms and then 2000 ms, and the third failure is thrown; with maxAttempt 0, the loop is
        // skipped and IllegalStateException is thrown.
        for (int i = 0; i < maxAttempt; i++) {
            int retryAfter = 0;
            String accessToken = null;
            // Runs on every attempt, so a token refreshed after a 401 is used by the next attempt.
            credentialsUpdater.updateCredentials();

            // When a file path is given, any existing file at that path is deleted before each
            // attempt.
            if (pfile != null) {
                File file = new File(pfile);
                if (file.exists()) {
                    file.delete();
                }
            }
            // The battery and network checks run on every attempt, so conditions that change
            // during backoff stop the retries.
            if (checkBATLevel && !batteryState.isBatteryOk()) {
                    throw new BatteryException("Battery not OK");
            }

            if (!networkAllowed && !network.isAllowed()) {
                    throw new NetworkNotAllowedException("Network not allowed");
            }
            
            // The token is captured only so it can be logged with a failure of this attempt.
            accessToken = authenticationManager.getAccessToken();
            
            // The outcome is read from the callback fields right after run returns.
            operation.run();

            // A response is checked first and wins even if an error is also set.
            if (callback.response != null) {
                return callback.response;
            }
            
            if (callback.error != null) {
                if (callback.error instanceof LCCException) {
                    LCCException lccException = (LCCException) callback.error;
                    if (httpRequestHelper != null) {
                        httpRequestHelper.logException(lccException, accessToken, false);
                    }
                    // A 401 rechecks authentication, which throws AuthNotReadyException when no
                    // auth token or credentials remain; otherwise the request is retried.
                    if (lccException.getStatusCode() == 401) {
                        ensureAuthenticated();
                    } else if (lccException.getStatusCode() == 403
                            && lccException.getObject() != null
                            && lccException.getObject() instanceof Errors
                            && ((Errors) lccException.getObject()).getErrors() != null 
                            && !((Errors) lccException.getObject()).getErrors().isEmpty()
                            && ((Errors) lccException.getObject()).getErrors().get(0) instanceof Error
                            && ((Error) ((Errors) lccException.getObject()).getErrors().get(0)).getCode() != null 
                            && ((Error) ((Errors) lccException.getObject()).getErrors().get(0)).getCode().intValue() == 2903) {
                        // A 403 whose first error has code 2903 fails at once with that error's
                        // message instead of being retried.
                        throw new NotEnoughSpaceException(((Error) ((Errors) lccException.getObject()).getErrors().get(0)).getMessage());
                    } else if (lccException.getStatusCode() / 100 == 5 || lccException.getStatusCode() == 408 
                            || ( lccException.getStatusCode() == 400
                            && lccException.getObject() != null
                            && (lccException.getObject() instanceof Errors)
                            && ((Errors) lccException.getObject()).getErrors() != null 
                            && !((Errors) lccException.getObject()).getErrors().isEmpty()
                            && ((Errors) lccException.getObject()).getErrors().get(0) instanceof Error
                            && ((Error) ((Errors) lccException.getObject()).getErrors().get(0)).getCode() != null 
                            && ((Error) ((Errors) lccException.getObject()).getErrors().get(0)).getCode().intValue() == 2950)) {
                                                    
                        // For 5xx, 408, or a 400 whose first error has code 2950, a numeric
                        // Retry-After header (in seconds) replaces the backoff for this wait; a
                        // non-numeric value is ignored.
                        for (com.bridato.lcc.platform.KeyValuePair header : lccException.getHeaders()) {
                            if ("Retry-After".equalsIgnoreCase(header.getKey())) {
                                try {
                                    retryAfter = Integer.parseInt(header.getValue());
                                } catch (NumberFormatException e) {
                                    //do nothing
                                }
                            }
                        }
                    } else {
                            // Any other LCC status is not retried and is rethrown as received.
                            throw callback.error;
                    }
                } else if (callback.error instanceof InterruptedException) {
                    // An interrupt reported by the operation ends the loop, which leads to
                    // IllegalStateException.
                    break;
                }

                // On the last attempt, the failure is thrown instead of waiting again; errors that
                // are neither LCC nor interrupt failures also get here and are retried until then.
                if (i == maxAttempt - 1) {
                    throw callback.error;
                }
            } else {
                // Neither a response nor an error: stop retrying
                break;
            }

            try {
                if (pauseListener != null) {
                    pauseListener.onPause();
                }
                // For example, Retry-After 5 sleeps 5000 ms; otherwise the sleep uses the current
                // backoff delay.
                if (retryAfter != 0) {
                    ThreadUtils.sleep(retryAfter * 1000);
                } else {
                    ThreadUtils.sleep(millis);
                }
            } catch (InterruptedException e) {
                // InterruptedException
                // means sync stopped
                break;
            }
            // The delay doubles after every wait, including waits set by Retry-After, so backoff
            // keeps growing even when the server sets the pause.
            millis *= 2;
        }
        // Reached after an interrupt, when an attempt yields neither response nor error, or when
        // maxAttempt is zero or less.
        throw new IllegalStateException();
    }

    private void ensureAuthenticated() throws AuthNotReadyException {
        SnsAuthToken authToken = authenticationManager.getAuthToken();

        // Fails when there is no auth token or when the context or access token is still empty.
        if (authToken == null || hasMissingCredentials()) {
            throw new AuthNotReadyException("Authentication is not ready. Possibly showing login UI.");
        }
    }

    private boolean hasMissingCredentials() {
        String contextToken = authenticationManager.getContextToken();
        String accessToken = authenticationManager.getAccessToken();

        // Either an empty context token or an empty access token, as judged by TextUtils.isEmpty,
        // counts as missing credentials.
        boolean hasMissingCredentials = TextUtils.isEmpty(contextToken);
        hasMissingCredentials = hasMissingCredentials || TextUtils.isEmpty(accessToken);
        return hasMissingCredentials;
    }

    /** Refreshes the credentials of a request before it is sent again. */
    public interface CredentialsUpdater {
        void updateCredentials();
    }

    final class DefaultCredentialsUpdater implements CredentialsUpdater {
        @Override
        public void updateCredentials() {
            // Copies the manager's current access token onto the shared factory that builds and
            // runs the requests.
            operationFactory.setAccessToken(authenticationManager.getAccessToken());
        }
    }

    /**
     * A plain holder for one operation's outcome; progress is ignored, and neither field is reset,
     * so each request creates a new instance.
     */
    public static class MessageLCCCallback implements LCCCallback {
        public LCCResponse response;
        public Throwable error;
        
        @Override
        public final void onProgress(long progress, long total) {
            
        }

        @Override
        public final void onError(Throwable t) {
            this.error = t;
        }

        @Override
        public final void onSuccess(LCCResponse response) {
            this.response = response;
        }
    }
}
