/*
 * Uploads a file, or its first uploadLength bytes, as a new object in one blocking POST through
 * Objects. When asked, it first computes an MD5 checksum over those same bytes and sends it with
 * the upload. Each read of the upload stream reports progress, and cancel can stop either the
 * checksum pass or the upload. A successful answer is parsed into a Content-bearing LCCResponse
 * and delivered only after the file stream is closed. Setup and parse failures go through
 * ThrowableMapper to onError, while REST errors go to factory.handleError.
 */
package com.bridato.lcc.osg;

import com.bridato.http.Hex;
import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.osg.user.useruid.Objects;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;
import com.bridato.lcc.util.ThrowableMapper;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Uploads one local file as a new object and reports progress, then the stored Content (parsed
 * from the JSON answer) or the failure, through callback.
 */
public class UploadOperation implements LCCOperation {

    private final OSGOperationFactory factory;
    private final String filePath;
    private final boolean checksumEnabled;
    private final int bufferSize;
    private final long uploadLength;
    private final Object payload;
    private final LCCCallback callback;
    private final RESTDispatcher dispatcher;
    private final HttpUtils httpUtils;
    private final Platform platform;
    private final Log log;
    /**
     * Set by cancel from another thread. It is checked between steps, inside every read and before
     * each error report.
     */
    private volatile boolean cancelled;
    /**
     * Assigned only once run has built the request, so a cancel that comes earlier only sets the
     * flag.
     */
    private RESTOperation operation;

    /**
     * @param uploadLength bytes to send, or -1 for the whole file
     * @param resumable kept for the caller; the object is always sent in one request
     */
    UploadOperation(OSGOperationFactory factory, String filePath, String contentType, Boolean checksum, int bufferSize,
            long uploadLength, boolean resumable, Object payload, LCCCallback callback, RESTDispatcher dispatcher,
            HttpUtils httpUtils, Platform platform) {
        this.factory = factory;
        this.filePath = filePath;
        // A null checksum argument means no checksum is sent.
        this.checksumEnabled = checksum != null && checksum.booleanValue();
        // Zero or a negative value falls back to 8192 bytes, which sizes both the buffered upload
        // stream and the checksum buffer.
        this.bufferSize = bufferSize > 0 ? bufferSize : 8192;
        this.uploadLength = uploadLength;
        this.payload = payload;
        this.callback = callback;
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.platform = platform;
        this.log = platform.getLog();
    }

    @Override
    public void run() {
        cancelled = false;
        InputStream in = null;
        // One-element arrays let the anonymous callback below pass its result and any parse
        // failure back to this method.
        final LCCResponse[] result = {null};
        try {
            File file = platform.getFileFactory().getFile(filePath).toJavaFile();
            // size is both announced and checksummed. On a 12000-byte file, an uploadLength of -1
            // gives 12000, 5000 gives 5000, and 20000 gives 12000.
            final long size = uploadLength >= 0 ? Math.min(uploadLength, file.length()) : file.length();
            String checksum = checksumEnabled ? checksum(file, size) : null;
            // If cancel comes during the checksum pass, run ends here and reports nothing at all.
            if (cancelled) {
                return;
            }
            in = new FilterInputStream(platform.getBufferedInputStreamFactory().createBufferedInputStream(
                    new java.io.FileInputStream(file), bufferSize)) {
                private long sent;

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    if (cancelled) {
                        throw new IOException("cancelled");
                    }
                    // Each read asks for no more than the bytes left of size, but always at least
                    // one. With size 10000 and 9000 already sent, a read of 8192 asks for 1000.
                    int n = super.read(b, off, (int) Math.min(len, Math.max(size - sent, 1)));
                    if (n > 0) {
                        sent += n;
                        callback.onProgress(sent, size);
                    }
                    return n;
                }
            };
            final Throwable[] failure = {null};
            // The device id fills userUid, and no consumer key or secret is passed. Because async
            // is false, operation.run below blocks until the exchange ends.
            operation = new Objects(dispatcher, httpUtils, factory.getDefaultServer(), null, null, factory.getDeviceId())
                    .upload(false, payload, new RESTCallback() {
                        @Override
                        public void onSuccess(RESTResponse response) {
                            try {
                                // The body is parsed inside the callback. Any throwable is stored
                                // rather than thrown, so it is reported only after operation.run
                                // returns.
                                JSONObject json = new JSONObject(OSGJSONConvertor.readStream(response.getInputStream()));
                                result[0] = new LCCResponse(new RESTResponse(response.getStatusCode(),
                                        response.getHeaders(), OSGJSONConvertor.parseContent(json)));
                            } catch (Throwable t) {
                                failure[0] = t;
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Errors caused by the abort that cancel triggers are dropped.
                            if (!cancelled) {
                                factory.handleError(t, callback);
                            }
                        }
                    }, factory.getSessionId(), in, (int) size, new File(filePath).getName(), Long.toString(size),
                            checksum, OSGOperationFactory.getAcceptType());
            operation.run();
            if (!cancelled && failure[0] != null) {
                callback.onError(ThrowableMapper.map(failure[0]));
            }
        } catch (Throwable t) {
            // This also catches failures in opening the file, computing the checksum and building
            // the request. Once cancelled, nothing is reported.
            if (!cancelled) {
                callback.onError(ThrowableMapper.map(t));
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.logError("UploadOperation", e.getMessage(), e);
                }
            }
        }
        // Success is delivered only after the finally block has closed the upload stream.
        if (result[0] != null) {
            callback.onSuccess(result[0]);
        }
    }

    /**
     * MD5 of the first size bytes of the file, as lower-case hex.
     */
    private String checksum(File file, long size) throws IOException {
        MessageDigest digest = platform.getMessageDigest("MD5");
        InputStream in = new java.io.FileInputStream(file);
        try {
            byte[] buffer = new byte[bufferSize];
            // The loop stops at size bytes, at end of file, or on cancel. Run checks the flag
            // right after, so a partial digest is never sent.
            for (long left = size; left > 0 && !cancelled;) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                digest.update(buffer, 0, n);
                left -= n;
            }
        } finally {
            in.close();
        }
        return Hex.encode(digest.digest(), false);
    }

    public final void cancel() {
        cancelled = true;
        // Aborts a request already under way. A cancel that comes before the request exists is
        // caught by the flag checks in run.
        if (operation != null) {
            operation.cancel();
        }
    }
}
