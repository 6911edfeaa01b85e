/*
 * Stores messages on a server and moves their attachment contents through the OSG upload and
 * download operations. Before saving, saveMessages adds up the sizes of the local attachment files
 * and checks the total against the account's free quota. It then uploads each file, replaces the
 * local path in the attachment with the server's token, checksum and size, deletes the local file,
 * and hands the list to the parent save. Reading runs the other way: openIterator and
 * openIteratorSince wrap the parent's iterators, and these call downloadAttachments on each
 * message as it is fetched. Every transfer goes through executeWithRetry with one shared
 * credentials updater.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.mm.MMOperationFactory;
import com.bridato.lcc.mm.model.Attachment;
import com.bridato.lcc.mm.model.Message;
import com.bridato.lcc.osg.DownloadOperation;
import com.bridato.lcc.osg.OSGOperationFactory;
import com.bridato.lcc.osg.UploadOperation;
import com.bridato.lcc.osg.model.Content;
import com.bridato.syncdrive.android.model.ModelException;
import com.bridato.syncdrive.android.model.android.os.TextUtils;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.UsageManager;
import com.bridato.syncdrive.android.model.datalayer.api.dv.user.resp.Usage;
import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.CancelHandler;
import com.bridato.syncdrive.android.model.util.ThreadUtils;
import com.bridato.syncdrive.android.model.util.listeners.BatteryState;
import com.minonia.android.transport.http.HttpRequestHelper;
import com.minonia.auth.AuthenticationManager;
import com.minonia.mct.sdk.content.extraction.exceptions.BatteryException;
import com.minonia.mct.sdk.content.extraction.exceptions.MessageException;
import com.minonia.mct.sdk.content.extraction.messages.MessageType;
import com.minonia.storage.DataStorage;
import com.minonia.util.Log;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CancellationException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ServerMessageStoreImpl extends AbstractServerMessageStore {

    /**
     * Not private because SessionCredentialsUpdater writes the device and session ids into this
     * factory before transfers are retried.
     */
    final OSGOperationFactory osgFactory;

    /**
     * Folder for downloaded attachments: the data storage root path with the fixed suffix added;
     * each download gets its own "server_<uuid>" file here.
     */
    private final String storageDir;

    private final UsageManager usageManager;

    /**
     * One updater, built with this store, is passed to every executeWithRetry call so that uploads
     * and downloads refresh the same factory credentials.
     */
    private final AbstractServerMessageStore.CredentialsUpdater credentialsUpdater2 = new SessionCredentialsUpdater(this);

    /**
     * Creates a new instance of ServerMessageStoreImpl
     */
    @Inject
    public ServerMessageStoreImpl(AuthenticationManager authenticationManager, ThreadUtils threadUtils,
            Network network,  BatteryState batteryState, Log log, MMOperationFactory mmFactory,
            OSGOperationFactory osgFactory, DataStorage dataStorage, ApiConfigManager apiConfigManager,
            UsageManager usageManager, HttpRequestHelper httpRequestHelper, TextUtils textUtils) {
        super(authenticationManager, threadUtils, network, batteryState, log, mmFactory, apiConfigManager,
                httpRequestHelper, textUtils);
        this.osgFactory = osgFactory;
        this.storageDir =
                dataStorage.getRootPathOrEmpty("ServerMessageStoreImpl", apiConfigManager.getDownloadFolder())
                        + "/mms/server";
        this.usageManager = usageManager;
        // Creates the download folder once, at construction, so later downloads can write their
        // files straight into it; the boolean result of mkdirs is not checked.
        new File(this.storageDir).mkdirs();
    }

    /** {@inheritDoc} */
    @Override
    public final String[] saveMessages(List<Message> messages, ServerMessageStore.PauseListener pauseListener,
            boolean isRoaming, String token) throws MessageException {
        // Check storage space and upload the files using the OSG API
        long neededSpace = 0;
        // First pass only measures: for each attachment whose content token names an existing
        // local file, add that file's length to the space needed.
        for (Message msg : messages) {
            @SuppressWarnings("unchecked")
            Vector<Attachment> attachments = msg.getAttachments();
            for (Attachment attachment : attachments) {
                String contentToken = attachment.getContentToken();
                if (contentToken != null) {
                    File f = new File(contentToken);
                    if (f.exists()) {
                        neededSpace += f.length();
                    }
                }
            }
        }
        // The quota is only fetched when there is something to upload. Example: files of 300 and
        // 700 bytes need 1000; with 5000 total and 4500 used, 500 is free, so
        // NotEnoughSpaceException is thrown before any upload starts.
        if (neededSpace > 0) {
            try {
                // A failed usage lookup surfaces as MessageException.
                Usage freeSpace = usageManager.getUsage(true);
                if (neededSpace > freeSpace.getTotalBytes() - freeSpace.getUsedBytes()) {
                    throw new NotEnoughSpaceException();
                }
            } catch (ModelException e) {
                throw new MessageException(e);
            }
        }
        // Explicit iterators are kept so a message whose upload fails can be removed from the
        // caller's list while it is being walked; the list must therefore support Iterator.remove.
        for (Iterator<Message> msgIterator = messages.iterator(); msgIterator.hasNext();) {
            Message msg = msgIterator.next();
            @SuppressWarnings("unchecked")
            Vector<Attachment> attachments = msg.getAttachments();
            for (Iterator<Attachment> atmIterator = attachments.iterator(); atmIterator.hasNext();) {
                Attachment attachment = atmIterator.next();
                String contentToken = attachment.getContentToken();
                if (contentToken != null) {
                    AbstractServerMessageStore.MessageLCCCallback callback =
                            new AbstractServerMessageStore.MessageLCCCallback();
                    // Each upload gets its own callback object; createHttpParams(token) builds the
                    // request parameters from the caller's token.
                    UploadOperation upload =
                            osgFactory.createUpload(contentToken, attachment.getContentType(),
                                    Boolean.TRUE, createHttpParams(token), callback);
                    try {
                        LCCResponse response =
                                executeWithRetry(callback, upload, credentialsUpdater2, pauseListener, null,
                                        isRoaming, true);
                        // A null response is thrown into the catch below, where it is handled like
                        // any other error not in the listed types.
                        if (response == null) {
                            throw new MessageException();
                        }
                        // The attachment fields change only when the result is a Content, so from
                        // here on the attachment points at server data instead of a local file.
                        if (response.getResult() instanceof Content) {
                            Content content = (Content) response.getResult();
                            attachment.setContentToken(content.getContentToken());
                            attachment.setChecksum(content.getChecksum());
                            attachment.setSize(content.getSize());
                        }
                    } catch (Throwable t) {
                        // These types stop the whole save: they are wrapped in MessageException,
                        // no further attachments are uploaded, and the parent save is never
                        // reached.
                        if (t instanceof NotEnoughSpaceException || t instanceof NetworkNotAllowedException
                                || t instanceof BatteryException || t instanceof IllegalStateException
                                || t instanceof AuthNotReadyException) {
                            throw new MessageException(t);
                        }
                        // On other errors the whole message is dropped from the list
                        msgIterator.remove();
                        break;
                    } finally {
                        // The local file is deleted whether or not the upload worked. A failed
                        // delete is ignored, so it does not replace the outcome of the try or
                        // catch.
                        new File(contentToken).delete();
                    }
                }
            }
        }
        // Proceeding with the save operation
        return super.saveMessages(messages, pauseListener, isRoaming, token);
    }

    /**
     * Downloads the attachments referred by a message. Replaces the attachments
     * to go from OSG attachments descriptors (containing ids as contents) to
     * local files
     * 
     * @param msg the message with the attachments to download
     * @param cancelHandler the cancel handler
     * @return true if the attachments were downloaded, false if the download
     *         was cancelled by a cancel handler
     */
    boolean downloadAttachments(Message msg, CancelHandler cancelHandler,
            ServerMessageStore.PauseListener pauseListener, boolean isRoaming, String token) throws MessageException {
        // Cancellation is checked before each attachment, so a cancel takes effect between
        // downloads, not during one; attachments already fetched keep their new local paths.
        @SuppressWarnings("unchecked")
        Vector<Attachment> attachments = msg.getAttachments();
        for (Iterator<Attachment> atmIterator = attachments.iterator(); atmIterator.hasNext();) {
            if (cancelHandler != null && cancelHandler.isCancelled()) {
                return false;
            }

            Attachment attachment = atmIterator.next();
            String contentToken = attachment.getContentToken();

            if (contentToken != null) {
                // A random UUID gives each download its own file name, so attachments never
                // overwrite each other in storageDir.
                String localAtmId = UUID.randomUUID().toString();
                String localFilePath = storageDir + "/server_" + localAtmId;

                AbstractServerMessageStore.MessageLCCCallback callback =
                        new AbstractServerMessageStore.MessageLCCCallback();

                DownloadOperation download =
                        osgFactory.createDownload(contentToken, localFilePath, createHttpParams(token), callback);
                try {
                    LCCResponse response =
                            executeWithRetry(callback, download, credentialsUpdater2, pauseListener,
                                    localFilePath, isRoaming, true);
                    if (response == null) {
                        throw new MessageException();
                    }
                    // On success the content token becomes the local file path, the opposite of
                    // the swap done in saveMessages.
                    attachment.setContentToken(localFilePath);
                } catch (Throwable t) {
                    // Unlike uploads, a failure here is never skipped: the listed types become
                    // MessageException and any other error becomes OSGDownloadException, so one
                    // failed attachment fails the whole message.
                    if (t instanceof NotEnoughSpaceException || t instanceof NetworkNotAllowedException
                            || t instanceof BatteryException || t instanceof IllegalStateException
                            || t instanceof AuthNotReadyException) {
                        throw new MessageException(t);
                    }
                    throw new OSGDownloadException(t);
                }
            }
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final ServerMessageStore.MessageIterator openIteratorSince(final ServerMessageStore.PauseListener pauseListener,
            final boolean isRoaming, final Date sinceDate, final List<MessageType> filterTypes, final String token) throws NetworkNotAllowedException, AuthNotReadyException {
        // The parent iterator yields messages whose attachments still hold server tokens; the
        // wrapper downloads them as each message is read.
        final ServerMessageStore.MessageIterator iterator =
                super.openIteratorSince(pauseListener, isRoaming, sinceDate, filterTypes, token);
        return new AttachmentLoadingSinceIterator(this, iterator, pauseListener, isRoaming, token);
    }

    /** {@inheritDoc} */
    @Override
    public final ServerMessageStore.MessageIterator openIterator(final ServerMessageStore.PauseListener pauseListener,
            final boolean isRoaming, final Date sinceDate, final Date untilDate, final List<MessageType> filterTypes,
            final String token) throws NetworkNotAllowedException, AuthNotReadyException {
        // Same wrapping as openIteratorSince, with an end date passed to the parent as well.
        final ServerMessageStore.MessageIterator iterator =
                super.openIterator(pauseListener, isRoaming, sinceDate, untilDate, filterTypes, token);
        return new AttachmentLoadingIterator(this, iterator, pauseListener, isRoaming, token);
    }

    /**
     * Wraps a message iterator so that each call to next also downloads that message's attachments
     * with the pause listener, roaming flag and token captured when the iterator was opened.
     * hasNext only delegates, so downloads happen one message at a time and only when next is
     * called.
     */
    static class AttachmentLoadingSinceIterator implements ServerMessageStore.MessageIterator {
        final ServerMessageStoreImpl store;
        final ServerMessageStore.MessageIterator iterator;
        final ServerMessageStore.PauseListener pauseListener;
        final boolean isRoaming;
        final String token;

        AttachmentLoadingSinceIterator(ServerMessageStoreImpl store, ServerMessageStore.MessageIterator iterator, ServerMessageStore.PauseListener pauseListener, boolean isRoaming, String token) {
            super();
            this.store = store;
            this.iterator = iterator;
            this.pauseListener = pauseListener;
            this.isRoaming = isRoaming;
            this.token = token;
        }

        @Override
        public final boolean hasNext() throws MessageException {
            return this.iterator.hasNext();
        }

        @Override
        public final Message next(CancelHandler cancelHandler) throws MessageException {
            // The message is taken first, then its attachments are downloaded; a false result
            // means the cancel handler fired during the download loop.
            Message msg = this.iterator.next(cancelHandler);
            if (this.store.downloadAttachments(msg, cancelHandler, this.pauseListener, this.isRoaming, this.token)) {
                return msg;
            }
            // CancellationException is unchecked, so a cancel reaches the caller without changing
            // the declared MessageException contract.
            throw new CancellationException();
        }
    }

    /**
     * Behaves the same as AttachmentLoadingSinceIterator, wrapping the iterator returned by
     * openIterator.
     */
    static class AttachmentLoadingIterator implements ServerMessageStore.MessageIterator {
        final ServerMessageStoreImpl store;
        final ServerMessageStore.MessageIterator iterator;
        final ServerMessageStore.PauseListener pauseListener;
        final boolean isRoaming;
        final String token;

        AttachmentLoadingIterator(ServerMessageStoreImpl store, ServerMessageStore.MessageIterator iterator, ServerMessageStore.PauseListener pauseListener, boolean isRoaming, String token) {
            super();
            this.store = store;
            this.iterator = iterator;
            this.pauseListener = pauseListener;
            this.isRoaming = isRoaming;
            this.token = token;
        }

        @Override
        public final boolean hasNext() throws MessageException {
            return this.iterator.hasNext();
        }

        @Override
        public final Message next(CancelHandler cancelHandler) throws MessageException {
            Message msg = this.iterator.next(cancelHandler);
            if (this.store.downloadAttachments(msg, cancelHandler, this.pauseListener, this.isRoaming, this.token)) {
                return msg;
            }
            // Thrown when downloadAttachments returns false because the cancel handler reported a
            // cancel.
            throw new CancellationException();
        }
    }

    /**
     * Refreshes the OSG factory credentials from the authentication manager whenever
     * executeWithRetry asks for them.
     */
    static class SessionCredentialsUpdater implements AbstractServerMessageStore.CredentialsUpdater {
        final ServerMessageStoreImpl store;

        SessionCredentialsUpdater(ServerMessageStoreImpl msi) {
            super();
            this.store = msi;
        }

        @Override
        public final void updateCredentials() {
            // The context token is used as the device id and the access token as the session id;
            // both are read at the moment of the call, not cached.
            this.store.osgFactory.setDeviceId(this.store.authenticationManager.getContextToken());
            this.store.osgFactory.setSessionId(this.store.authenticationManager.getAccessToken());
        }
    }
}
