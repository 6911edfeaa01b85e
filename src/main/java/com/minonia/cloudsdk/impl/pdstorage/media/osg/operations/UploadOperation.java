/*
 * Uploads one local file to a storage server, first asking the server whether content with the
 * same SHA-256 checksum is already stored. `run()` sizes the file and, unless `skipQueryContent`
 * is set, sends a content query and may answer a byte-range challenge; a matching result counts as
 * an upload. Otherwise `doUpload2()` either sends the file in one request, or creates or probes a
 * resumable upload, after which `resumeUpload()` sends the rest with PUT and `finalizeUpload()`
 * commits it. Each REST call's callback stores its error in a one-element array, which is rethrown
 * after `run()` returns unless `cancel()` was called. `setPerformanceMeter` must be called before
 * `run()`, because every path times its requests. `serialize()` and the byte-array constructor
 * save and restore the progress fields.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg.operations;

import android.net.Uri;
import android.text.TextUtils;

import com.bridato.http.HttpUtils;
import com.bridato.lcc.LCCCallback;
import com.bridato.lcc.LCCOperation;
import com.bridato.lcc.LCCResponse;
import com.bridato.lcc.osg.user.useruid.Objects;
import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.Log;
import com.bridato.lcc.platform.Platform;
import com.bridato.rest.RESTCallback;
import com.bridato.rest.RESTDispatcher;
import com.bridato.rest.RESTOperation;
import com.bridato.rest.RESTResponse;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.ProgressPercent;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.IBoundedListerAccessStream;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.OSGJSONConvertor;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.content.Query;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.content.query.Response;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallenge;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallengeResponse;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallengeResponses;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.model.ContentChallengeResult;
import com.minonia.cloudsdk.impl.pdstorage.media.osg.user.useruid.objects.resumable.Create;
import com.bridato.syncdrive.android.model.util.Security;
import com.minonia.storage.factory.impl.CustomFileInputStreamFactoryImpl;
import com.minonia.storage.io.StreamInputCollection;
import com.minonia.cloudsdk.utils.perf.PerformanceMeter;
import com.minonia.util.LogImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadOperation implements LCCOperation {
    /**
     * Gates the digest comparison in `resumeUpload`; set from a nullable Boolean, with null
     * meaning false.
     */
    final boolean checksumEnabled;
    /**
     * Receives progress from the file streams, the final result once at the end of `run()`, and
     * errors through `factory.handleError`.
     */
    final LCCCallback callback;
    final RESTDispatcher dispatcher;
    final HttpUtils httpUtils;
    private final Platform platform;
    final Log log;
    final String filePath;
    /**
     * Passed unchanged into every REST request this operation makes.
     */
    final Object callerToken;
    /**
     * Dereferenced on every request path, so it must be set before `run()` or a
     * NullPointerException ends the upload.
     */
    protected PerformanceMeter perfMeter;
    private final String fileName;
    /**
     * Picks the create/HEAD-then-PUT path in `doUpload2` when true, and a single upload request
     * when false.
     */
    private final boolean resumable; // true if we're flagged to use resumable upload
    private final boolean skipQueryContent; // true if we don't have to check if file exists on server
    /**
     * Null means no resumable upload exists yet. It is set from the Location header, stored
     * decoded, cleared by `deleteUpload`, and serialized behind a presence flag.
     */
    String uploadLocation; // upload location of resumable upload

    /**
     * Sent as If-Match on each following PUT and on the finalize POST. It is reset to null before
     * each response's headers are scanned.
     */
    String eTag; // eTag returned by resumable API
    /**
     * Refreshed from the file factory at the start of every `run()`, so a restored value is only
     * used until then.
     */
    long fileSize; // used to know when the file is fully uploaded
    /**
     * Index of the next byte to send, taken as the last byte in a Content-Range header plus one. A
     * value of -1 marks a missing header during a HEAD probe.
     */
    long fileOffset; // used to know where to seek from
    final OSGOperationFactory factory;
    RESTOperation restOperation; // hold onto this to allow cancel
    /**
     * Volatile because `cancel()` may be called from a thread other than the one running the
     * requests. After each request returns, this flag decides whether a stored error is thrown or
     * dropped.
     */
    volatile boolean cancelled;
    // amount of data to send to server
    private long uploadLength = -1;
    ChecksumInputStream checksumStream; // checksum stream, compared with the server's ETag
    /**
     * Cached result of `computeChecksum`, with the "SHA256-" prefix. Serializing it spares a
     * restored operation from hashing the file again.
     */
    private String checksum = null; // given a file, if checksum call is successful, checksum will have the result
    /**
     * When true, `doUpload2` probes the existing upload location with HEAD instead of creating a
     * new resumable upload.
     */
    private boolean resumed; // false if we are not actually resuming.
    /**
     * Cleared at the start of `run()` and filled by a success callback. `run()` reports it only
     * after every nested request has returned.
     */
    private LCCResponse uploaded; // the answer of a finished upload, passed on once run() is done
    private final int attempts;

    /**
     * The log is read from `platform` here, so `platform` must be non-null. `fileSize`,
     * `fileOffset` and `resumed` start at their defaults, so a fresh resumable upload begins by
     * creating one.
     */
    UploadOperation(final OSGOperationFactory factory,
                    final String filePath,
                    final String fileName,
                    final Boolean checksum,
                    final int attempts,
                    final long uploadLength,
                    final boolean resumable,
                    final Object callerToken,
                    final LCCCallback callback,
                    final RESTDispatcher dispatcher,
                    final HttpUtils httpUtils,
                    final Platform platform,
                    final boolean skipQueryContent) {
        this.factory = factory;
        this.filePath = filePath;
        this.fileName = fileName;
        this.attempts = attempts;
        this.uploadLength = uploadLength;
        this.callerToken = callerToken;
        // Unboxing a null Boolean would throw, so null is mapped to false first.
        this.checksumEnabled = checksum == null ? false : checksum; // defaults to false
        this.callback = callback;
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.platform = platform;
        this.log = this.platform.getLog();
        this.resumable = resumable;
        this.skipQueryContent = skipQueryContent;
    }

    /**
     * used to re-create operation object from a serialized state
     */

    UploadOperation(final OSGOperationFactory factory,
                    final byte[] serializedData,
                    final Object callerToken,
                    final LCCCallback callback,
                    final RESTDispatcher dispatcher,
                    final HttpUtils httpUtils,
                    final Platform platform) throws IOException {
        // Fields are read in exactly the order `serialize()` writes them: path, name, size,
        // checksum, attempts, checksum flag, location flag, optional location, offset, upload
        // length, resumable, skip-query. Any change must be made in both places.
        this.factory = factory;
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(serializedData));
        // `readString` turns the empty string that `writeString` stores for null back into null.
        this.filePath = readString(dis);
        this.fileName = readString(dis);
        this.fileSize = dis.readLong();
        this.checksum = readString(dis);
        this.attempts = dis.readInt();
        this.checksumEnabled = dis.readBoolean();

        // The location string is present only when this flag is true, so it is not read otherwise.
        if (dis.readBoolean()) {
            this.uploadLocation = readString(dis);
        }
        this.fileOffset = dis.readLong();
        this.uploadLength = dis.readLong();
        this.resumable = dis.readBoolean();
        this.skipQueryContent = dis.readBoolean();
        this.callerToken = callerToken;
        this.callback = callback;
        this.dispatcher = dispatcher;
        this.httpUtils = httpUtils;
        this.platform = platform;
        this.log = this.platform.getLog();
        // A restored operation with a location probes that location with HEAD first, to learn how
        // many bytes the server already has.
        this.resumed = true; // Assume resuming

        if (this.uploadLocation == null) {
            this.resumed = false; // no upload location yet, a resumable upload has to be created
        }
    }

    /**
     * Writes the same field sequence the byte-array constructor reads. The location is preceded by
     * a presence flag rather than stored as an empty string.
     */
    public final byte[] serialize() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            writeString(dos, this.filePath);
            writeString(dos, this.fileName);
            dos.writeLong(this.fileSize);
            writeString(dos, this.checksum);
            dos.writeInt(this.attempts);
            dos.writeBoolean(this.checksumEnabled);
            // Distinguishes "no upload created" from a real location, so a restore knows whether
            // to read the string.
            dos.writeBoolean(this.uploadLocation != null);

            if (this.uploadLocation != null) {
                writeString(dos, this.uploadLocation);
            }
            dos.writeLong(this.fileOffset);
            dos.writeLong(this.uploadLength);
            dos.writeBoolean(this.resumable);
            dos.writeBoolean(this.skipQueryContent);
            dos.flush();
            return bos.toByteArray();
        } catch (IOException io) {
            // Writing into a ByteArrayOutputStream is not expected to fail, so IOException is
            // wrapped unchecked instead of being declared.
            throw new RuntimeException(io);
        }
    }

    public final void setPerformanceMeter(final PerformanceMeter performanceMeter) {
        this.perfMeter = performanceMeter;
    }

    @Override
    public void run() {
        // An operation that was cancelled after a location was known switches to the HEAD probe,
        // so the server's offset is used rather than a new upload being created.
        if (this.cancelled && this.uploadLocation != null)
            this.resumed = true; // retried/restored after cancel, assume resuming
        // Clears state left by an earlier attempt so this call starts from a clean result.
        this.cancelled = false;
        this.uploaded = null;
        try {
            // The size comes from the platform file factory. A negative length is rejected before
            // any request is made.
            final long size = this.platform.getFileFactory().getFile(this.filePath).length();
            if (size < 0) {
                throw new IllegalArgumentException("Invalid localFilePath");
            }
            this.fileSize = size;
            // `cancel()` may have been called from another thread while the file was being sized.
            if (this.cancelled) {
                return;
            }
            // When the server-side existence check is skipped, the file goes straight to
            // `doUpload2` and no checksum is computed here.
            if (!this.skipQueryContent) {
                // This log line is the first call to `computeChecksum`, so the file is hashed here
                // and the later calls reuse the cached value.
                log.warning("UploadOperation", "queryContent: checksum=" + this.computeChecksum() + " file=" + this.filePath);
                final Query query =
                        new Query(this.dispatcher, this.httpUtils, factory.getDefaultServer(), null, null, factory.getClientVersion());
                // Anonymous callbacks can only write to effectively final variables, so the error
                // travels out through a one-element array. It is read once `restOperation.run()`
                // returns.
                final Throwable[] es = { null };
                this.restOperation = query.sendQuery(false, this.callerToken, new RESTCallback() {
                    @Override
                    public final void onSuccess(RESTResponse response) {
                        try {
                            // Closes the timing started just before the query ran.
                            perfMeter.endNamedMeasure("queryContent", 0);
                            final String checksumB64 = computeChecksum();
                            log.debug("UploadOperation", "onQueryContent: file=" + filePath);
                            InputStream inputStream = null;
                            try {
                                inputStream = response.getInputStream();
                                final JSONObject res = new JSONObject(OSGJSONConvertor.readStreamToString(inputStream));
                                // An empty JSON object, an empty challenge list, or a challenge
                                // lacking an offset or a length each lead to a normal upload.
                                if (res.length() > 0) {
                                    final List<ContentChallenge> contentChallengeList =
                                            OSGJSONConvertor.parseContentChallenges(res);
                                    if (!contentChallengeList.isEmpty()) {
                                        // Only the first challenge in the list is answered.
                                        final ContentChallenge contentChallenge = contentChallengeList.get(0);
                                        if (contentChallenge != null &&
                                                contentChallenge.getLength() != null &&
                                                contentChallenge.getOffset() != null) {
                                            // Hashes only the bytes from `offset` up to `offset +
                                            // length` of the local file. This answer can be
                                            // produced only by a holder of the file's content.
                                            final String challenge =
                                                    computeChallenge(contentChallenge.getOffset(),
                                                            contentChallenge.getLength());
                                            final ContentChallengeResponses contentChallengeResponses =
                                                    new ContentChallengeResponses();
                                            final ContentChallengeResponse contentChallengeResponse =
                                                    new ContentChallengeResponse();
                                            // The server's encrypted token is echoed back together
                                            // with the computed answer.
                                            contentChallengeResponse.setEncryptedToken(contentChallenge.getEncryptedToken());
                                            contentChallengeResponse.setAnswer(challenge);
                                            contentChallengeResponses.setProperty("contentChallengeResponse", contentChallengeResponse);
                                            final Response responseQuery =
                                                    new Response(log, dispatcher, httpUtils, factory.getDefaultServer(), null, null, factory.getClientVersion());
                                            final Throwable[] e = { null };
                                            // This nested request replaces `restOperation`, so a
                                            // `cancel()` during the challenge reaches the request
                                            // that is currently running.
                                            restOperation = responseQuery.sendResponse(false, callerToken, new RESTCallback() {
                                                @Override
                                                public final void onSuccess(final RESTResponse response) {
                                                    try {
                                                        perfMeter.endNamedMeasure("contentChallengeResponse", responseQuery.getContentLength());
                                                        log.debug("UploadOperation", "onContentChallengeSuccess");
                                                        InputStream inputStream = null;
                                                        try {
                                                            inputStream = response.getInputStream();
                                                            final JSONObject res = new JSONObject(OSGJSONConvertor.readStreamToString(inputStream));
                                                            if (res.length() > 0) {
                                                                final List<ContentChallengeResult> results =
                                                                        OSGJSONConvertor.parseContentChallengeResults(res);
                                                                if (!results.isEmpty()) {
                                                                    ContentChallengeResult result = results.get(0);
                                                                    // The file counts as already on the server only when
                                                                    // the first result's key equals this file's checksum
                                                                    // and its token is non-empty. The result is wrapped
                                                                    // as the upload response and no bytes are sent.
                                                                    if (checksumB64.equals(result.getKey()) &&
                                                                            !TextUtils.isEmpty(result.getToken())) {
                                                                        log.debug("UploadOperation", "onContentChallengeSuccess: file already on server!");
                                                                        uploaded = new LCCResponse(
                                                                                new RESTResponse(response.getStatusCode(), response.getHeaders(), result));
                                                                    } else {
                                                                        log.debug("UploadOperation", "onContentChallengeSuccess: file not on server, upload.");
                                                                        // `doUpload2` handles and reports its own failures,
                                                                        // so an error inside it does not come back through
                                                                        // `e` or `es`.
                                                                        doUpload2();
                                                                    }
                                                                } else {
                                                                    log.debug("UploadOperation", "onContentChallengeSuccess: file not on server, upload.");
                                                                    doUpload2();
                                                                }
                                                            } else {
                                                                log.debug("UploadOperation", "onContentChallengeSuccess: file not on server, upload.");
                                                                doUpload2();
                                                            }
                                                        } finally {
                                                            if (inputStream != null) {
                                                                try {
                                                                    inputStream.close();
                                                                } catch (final IOException ioException) {
                                                                    log.logError("UploadOperation", ioException.getMessage(), ioException);
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception ex) {
                                                        // Any parsing or nested-request error is stored here
                                                        // and rethrown below, once the challenge request has
                                                        // returned.
                                                        e[0] = ex;
                                                    }
                                                }

                                                @Override
                                                public final void onError(final Throwable ex) {
                                                    e[0] = ex;
                                                }
                                            }, factory.getSessionToken(), contentChallengeResponses, OSGOperationFactory.getContentType());
                                            perfMeter.startMeasure();
                                            restOperation.run();
                                            // After a cancel, errors from the challenge request
                                            // are dropped rather than reported.
                                            if (!cancelled) {
                                                if (e[0] != null) {
                                                    if (e[0] instanceof Exception) {
                                                        // Rethrown inside the outer `onSuccess`, where the
                                                        // outer catch stores it in `es` for `run()` to
                                                        // rethrow.
                                                        throw (Exception) e[0];
                                                    }
                                                    throw new Exception(e[0]);
                                                }
                                            }
                                        } else {
                                            doUpload2();
                                        }
                                    } else {
                                        doUpload2();
                                    }
                                } else {
                                    doUpload2();
                                }
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (final IOException ioException) {
                                        log.logError("UploadOperation", ioException.getMessage(), ioException);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            es[0] = e;
                        }
                    }

                    @Override
                    public final void onError(final Throwable ex) {
                        es[0] = ex;
                    }
                }, factory.getSessionToken(), new String[] { this.computeChecksum() }, OSGOperationFactory.getContentType());

                this.perfMeter.startMeasure();
                this.restOperation.run();
                // A cancelled query ends silently. Otherwise a stored callback error reaches the
                // catch below.
                if (!this.cancelled) {
                    if (es[0] != null) {
                        if (es[0] instanceof Exception) {
                            throw (Exception) es[0];
                        }
                        throw new Exception(es[0]);
                    }
                }

            } else {
                doUpload2();
            }
        } catch (final Exception ex) {
            // Any failure cancels the in-flight request and closes streams before the factory is
            // told. A later `run()` with a known location then resumes through the HEAD path.
            log.logError("UploadOperation", ex.getMessage(), ex);
            cancel();
            this.factory.handleError(ex, this.callback);
        }
        // Only success paths set `uploaded`, so callers get exactly one `onSuccess`, and only
        // after all nested requests have finished.
        if (this.uploaded != null) {
            this.callback.onSuccess(this.uploaded);
        }
    }

    /**
     * Hashes the whole file at most once per operation. The result is prefixed with "SHA256-" and
     * cached, including across serialization.
     */
    final String computeChecksum() {
        if (this.checksum == null) {
            this.perfMeter.startMeasure();
            this.checksum = "SHA256-" + new Security(new CustomFileInputStreamFactoryImpl(new StreamInputCollection()), new LogImpl()).hashFile(this.filePath);
            this.perfMeter.endNamedMeasure("queryContent: compute file checksum", 0);
        }
        return this.checksum;
    }


    /**
     * Skips `offset` bytes, then reads `length` bytes through a SHA-256 checksum stream, both in
     * chunks of 20 KiB (20480 bytes). The answer comes from `getPartialDigest`. Any exception is
     * logged and null is returned.
     */
    private String computeChallenge(final long offset, final long length) {
        log.debug("UploadOperation", "computeChallenge");
        String calculatedChecksum = null;
        this.perfMeter.startMeasure();
        ChecksumInputStream chkStream = null;
        try {
            chkStream = new ChecksumInputStream(this.filePath, this.platform, "SHA-256");
            long sum;
            for (long sentLength = 0; sentLength < offset; sentLength += sum) {
                // Each step is capped at 20480 bytes. For an offset of 50000 the skips are 20480,
                // 20480 and 9040.
                int len = (int) ((offset - sentLength) > 20 * 1024 ? 20 * 1024 : offset - sentLength);
                sum = chkStream.skip(len);
                // A skip that makes no progress ends the loop, so a challenge past the end of the
                // file starts reading from wherever the stream stopped.
                if (sum <= 0)
                    break;
            }
            // Skipping happens before this call and reading after it. `getPartialDigest` then
            // supplies the challenge answer.
            chkStream.beginPartialDigest();
            byte[] buf = new byte[20 * 1024];
            for (long sentLength = 0; sentLength < length; sentLength += sum) {
                int len = (int) ((length - sentLength) > 20 * 1024 ? 20 * 1024 : length - sentLength);
                sum = chkStream.read(buf, 0, len);
                // A read returning zero or less ends the loop early, so a range running past the
                // end of the file is hashed only up to the end.
                if (sum <= 0)
                    break;
            }
            calculatedChecksum = chkStream.getPartialDigest();
        } catch (Exception ex) {
            log.logError("UploadOperation", ex.getMessage(), ex);
        } finally {
            if (chkStream != null) {
                try {
                    chkStream.close();
                } catch (final IOException ioException) {
                    log.logError("UploadOperation", ioException.getMessage(), ioException);
                }
            }
        }
        // Logged even when hashing failed, because the exception is caught above.
        this.perfMeter.endNamedMeasure("computeChallenge", 0);
        return calculatedChecksum;
    }

    /**
     * Uploads the file, either in one request or through the resumable upload API.
     */
    final void doUpload2() {
        log.debug("UploadOperation", "doUpload()");
        try {
            if (this.resumable) {
                // With no known location a resumable upload is created first. Otherwise the
                // existing location is probed with HEAD.
                if (!this.resumed) {
                    log.debug("UploadOperation", "resumableCreate");
                    final Create create =
                            new Create(this.dispatcher, this.httpUtils, this.factory.getDefaultServer(), null, null, this.factory.getClientVersion());
                    final Throwable[] es = { null };
                    this.restOperation = create.startResumable(false, this.callerToken, new RESTCallback() {
                        @Override
                        public final void onSuccess(final RESTResponse response) {
                            try {
                                perfMeter.endNamedMeasure("resumableCreate", 0);
                                log.debug("UploadOperation", "onCreateSuccess");
                                final KeyValuePair[] headers = response.getHeaders();
                                // The first header named exactly "Location" supplies the upload
                                // location. The comparison is case-sensitive.
                                for (int i = 0; i < headers.length; ++i) {
                                    KeyValuePair kvp = headers[i];
                                    if ("Location".equals(kvp.getKey())) {
                                        uploadLocation = kvp.getValue();
                                        break;
                                    }
                                }
                                // Without a location the PUT and finalize steps have no target, so
                                // the create step fails here.
                                if (uploadLocation == null) {
                                    throw new NullPointerException(
                                            "No location header in object.upload.resumable.create response");
                                }

                                // A percent-encoded location is stored decoded. For example "%2F"
                                // becomes "/", and later PUT, HEAD, DELETE and finalize requests
                                // use the decoded form.
                                final String decoded = Uri.decode(uploadLocation);
                                if (!uploadLocation.equals(decoded)) {
                                    log.debug("UploadOperation", "onCreateSuccess: location was URL encoded: "
                                            + uploadLocation + " -- Now decoded: "
                                            + decoded);
                                    uploadLocation = decoded;
                                }
                                // The whole PUT loop and finalize run inside this callback. Their
                                // exceptions land in `es` and are rethrown after the create
                                // request returns.
                                resumeUpload();
                            } catch (final Exception e) {
                                log.error("UploadOperation", "resumableCreate: exception " + e);
                                es[0] = e;
                            }
                        }

                        @Override
                        public final void onError(final Throwable ex) {
                            es[0] = ex;
                        }
                    }, this.factory.getSessionToken(), OSGOperationFactory.getContentType());
                    this.perfMeter.startMeasure();
                    this.restOperation.run();
                    // Errors are ignored once cancelled, because `cancel()` itself interrupts the
                    // request.
                    if (!cancelled) {
                        if (es[0] != null) {
                            if (es[0] instanceof Exception) {
                                throw (Exception) es[0];
                            } else {
                                throw new Exception(es[0]);
                            }
                        }
                    }
                } else {
                    log.debug("UploadOperation", "queryFile");
                    final Throwable[] es = { null };
                    this.restOperation =
                            this.dispatcher.head(false, null, this.uploadLocation, null, OSGOperationFactory.getContentType(), this.factory.getSessionToken(), this.callerToken, new RESTCallback() {
                                @Override
                                public final void onSuccess(final RESTResponse response) {
                                    try {
                                        perfMeter.endNamedMeasure("queryFile", 0);
                                        log.debug("UploadOperation", "onQuerySuccess");
                                        // Reset so that a response without a usable Content-Range
                                        // header is detected below instead of reusing an old
                                        // offset.
                                        fileOffset = -1;
                                        eTag = null;

                                        final KeyValuePair[] h = response.getHeaders();
                                        for (int i = 0; i < h.length; i++) {
                                            final KeyValuePair kvp = h[i];
                                            final String name = kvp.getKey();
                                            if ("ETag".equals(name)) { //$NON-NLS-1$
                                                eTag = kvp.getValue();
                                                continue;
                                            }
                                            if ("Content-Range".equals(name)) { //$NON-NLS-1$
                                                String s = kvp.getValue();
                                                // Takes the text after the first '-' and before any
                                                // '/'. "0-4095/10000" gives 4095, so the next byte
                                                // to send is 4096. Non-numeric text throws
                                                // NumberFormatException, which is stored in `es`.
                                                s = s.substring(s.indexOf("-") + 1); //$NON-NLS-1$
                                                final int slash = s.indexOf('/');
                                                if (slash >= 0) {
                                                    s = s.substring(0, slash);
                                                }
                                                fileOffset = Long.parseLong(s) + 1;
                                                continue;
                                            }
                                        }
                                        if (fileOffset < 0) {
                                            throw new Exception("Missing, or invalid, Content-Range header in server response");
                                        }
                                        // If the server already holds every byte, no PUT is sent
                                        // and the upload is finalized directly.
                                        if (fileOffset >= fileSize) {
                                            // file is done.
                                            finalizeUpload();
                                        } else {
                                            resumeUpload();
                                        }
                                    } catch (final Exception e) {
                                        es[0] = e;
                                    }
                                }

                                @Override
                                public final void onError(final Throwable ex) {
                                    es[0] = ex;
                                }
                            });
                    this.perfMeter.startMeasure();
                    this.restOperation.run();
                    if (!cancelled) {
                        if (es[0] != null) {
                            if (es[0] instanceof Exception) {
                                throw (Exception) es[0];
                            } else {
                                throw new Exception(es[0]);
                            }
                        }
                    }
                }
            } else {
                log.debug("UploadOperation", "simpleUpload");
                // The single-request path measures the length with java.io.File rather than the
                // platform file factory that `run()` uses.
                final long length = new File(filePath).length();
                final IBoundedListerAccessStream fileStream = new IBoundedListerAccessStream(
                        this.filePath,
                        length,
                        new ProgressPercent(CloudSDKShareObjectImpl.getInstance().getLog(), new ProgressPercent.IProgressListener() {
                            @Override
                            public void onProgress(long fileOffset, long fileSize) {
                                callback.onProgress(fileOffset, fileSize);
                            }
                        }, -1L));
                final Objects objects =
                        new Objects(this.dispatcher, this.httpUtils, this.factory.getDefaultServer(), null, null, this.factory.getClientVersion());
                final Throwable[] es = { null };
                // The checksum is sent only if one was computed earlier, which happens when the
                // content query ran or the state was restored. Otherwise null is passed.
                this.restOperation = objects.upload(false, this.callerToken, new RESTCallback() {
                    @Override
                    public final void onSuccess(final RESTResponse response) {
                        try {
                            perfMeter.endNamedMeasure("simpleUpload", length);
                            log.debug("UploadOperation", "onUploadSuccess");
                            InputStream inputStream = null;
                            try {
                                inputStream = response.getInputStream();
                                final JSONObject json = new JSONObject(OSGJSONConvertor.readStreamToString(inputStream));
                                final RESTResponse r = new RESTResponse(response.getStatusCode(), response.getHeaders(),
                                        OSGJSONConvertor.parseContent(json));
                                // The parsed JSON content becomes the result that `run()` passes
                                // to `onSuccess`.
                                uploaded = new LCCResponse(r);
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (final IOException ioException) {
                                        log.logError("UploadOperation", ioException.getMessage(), ioException);
                                    }
                                }
                            }
                        }
                        catch (Exception e) {
                            es[0] = e;
                        }
                    }

                    @Override
                    public final void onError(Throwable throwable) {
                        es[0] = throwable;
                    }
                }, this.factory.getSessionToken(), fileStream, (int) this.fileSize, this.fileName,
                        Long.toString(fileSize),
                        this.checksum != null ? this.checksum : null,
                        OSGOperationFactory.getContentType()
                );

                this.perfMeter.startMeasure();
                this.restOperation.run();
                if (!cancelled) {
                    if (es[0] != null) {
                        if (es[0] instanceof Exception) {
                            throw (Exception) es[0];
                        } else {
                            throw new Exception(es[0]);
                        }
                    }
                }
            }
        } catch (final Exception ex) {
            // Failures are reported here and not rethrown. When this is called from a callback in
            // `run()`, `run()` sees no error and no result, so `onSuccess` is not called.
            log.logError("UploadOperation", ex.getMessage(), ex);
            cancel();
            this.factory.handleError(ex, this.callback);
        }
    }

    /**
     * Each pass sends every byte from `fileOffset` to the end in one PUT, then reads the server's
     * actual offset from the response. The loop repeats until the offset reaches `fileSize`, then
     * finalizes. A cancel returns without finalizing.
     */
    final void resumeUpload() throws Exception {
        while (true) {
            log.debug("UploadOperation", "resumeUploadFile, fileOffset=" + this.fileOffset + ", fileSize=" + this.fileSize);
            final Throwable[] es = { null };

            final List<KeyValuePair> headerList = new ArrayList<KeyValuePair>(2);
            // With offset 4096 and size 10000 the header is "4096-9999/10000" and 5904 bytes are
            // sent. The first PUT, at offset 0, sends no Content-Range.
            if (this.fileOffset > 0) {
                headerList.add(new KeyValuePair("Content-Range",
                        this.fileOffset + "-" + (this.fileSize - 1) + "/" + this.fileSize)); //$NON-NLS-1$
            }
            final long bytesRemaining = this.fileSize - this.fileOffset;

            // Makes the PUT conditional on the upload still having the entity tag seen last, per
            // HTTP If-Match.
            if (this.eTag != null) {
                headerList.add(new KeyValuePair("If-Match", this.eTag));
            }

            final KeyValuePair[] headers = new KeyValuePair[headerList.size()];
            headerList.toArray(headers);

            // A new stream is opened for each pass. It is bounded by `uploadLength`, while the
            // request length below is `bytesRemaining`.
            final IBoundedListerAccessStream fileStream = new IBoundedListerAccessStream(
                    this.filePath,
                    this.uploadLength,
                    new ProgressPercent(CloudSDKShareObjectImpl.getInstance().getLog(), new ProgressPercent.IProgressListener() {
                        @Override
                        public void onProgress(long fileOffset, long fileSize) {
                            callback.onProgress(fileOffset, fileSize);
                        }
                    }, fileSize));

            // Moves the stream to the resume point so the PUT body starts at the byte the server
            // expects next.
            if (this.fileOffset > 0) {
                fileStream.skip(this.fileOffset);
            }
            // A separate tracker used only for the completion update in `onSuccess`. `notifyStart`
            // runs on both success and error.
            final ProgressPercent progress = new ProgressPercent(CloudSDKShareObjectImpl.getInstance().getLog(), new ProgressPercent.IProgressListener() {
                @Override
                public void onProgress(long fileOffset, long fileSize) {
                    callback.onProgress(fileOffset, fileSize);
                }
            }, -1);

            this.restOperation =
                    this.dispatcher.put(false, fileStream, (int) bytesRemaining, this.fileName, null,
                            this.uploadLocation, headers, OSGOperationFactory.getContentType(),
                            this.factory.getSessionToken(), this.callerToken, new RESTCallback() {
                                @Override
                                public final void onSuccess(final RESTResponse response) {
                                    try {
                                        // Assumes the whole remainder was accepted. A
                                        // Content-Range header in the response overrides this with
                                        // the server's real offset.
                                        fileOffset = fileSize;
                                        perfMeter.endNamedMeasure("resumeUploadFile", getFileOffset());
                                        progress.updateProgress(getFileOffset(), getFileSize(), true);
                                        final KeyValuePair[] h = response.getHeaders();
                                        // Captures the offset before the headers are parsed, so a
                                        // change made by a Content-Range header can be detected.
                                        final long oldfileOffset = fileOffset;
                                        eTag = null;
                                        for (int i = 0; i < h.length; i++) {
                                            final KeyValuePair kvp = h[i];
                                            if ("ETag".equals(kvp.getKey())) {
                                                eTag = kvp.getValue();
                                                continue;
                                            }
                                            if ("Content-Range".equals(kvp.getKey())) {
                                                String s = kvp.getValue();
                                                s = s.substring(s.indexOf("-") + 1); //$NON-NLS-1$
                                                final int slash = s.indexOf('/');
                                                if (slash >= 0) {
                                                    s = s.substring(0, slash);
                                                }
                                                final long newfileOffset = Long.parseLong(s) + 1;
                                                // When the server reports a different offset, the
                                                // running checksum stream no longer matches what was
                                                // sent, so it is closed and dropped.
                                                if (newfileOffset != fileOffset) {
                                                    fileOffset = newfileOffset;
                                                    if (checksumStream != null) {
                                                        checksumStream.close();
                                                    }
                                                    checksumStream = null;
                                                }
                                                continue;
                                            }
                                            // The server may move the upload. The new location is
                                            // used by the next PUT and by finalize.
                                            if ("Location".equals(kvp.getKey())) {
                                                uploadLocation = kvp.getValue();
                                                continue;
                                            }
                                        }
                                        // An ETag is required because the next PUT and the
                                        // finalize request send it as If-Match.
                                        if (eTag == null) {
                                            throw new Exception("Missing, or invalid, ETag header in server response");
                                        }
                                        if (checksumEnabled
                                                && fileOffset != fileSize && null != checksumStream && fileOffset == oldfileOffset) {
                                            final String chksum = checksumStream.getDigest();
                                            if (chksum != null && !(("\"SHA256-" + chksum + "\"").equalsIgnoreCase(eTag))) {
                                                // delete the upload
                                                deleteUpload();
                                                throw new Exception("Calculated checksum does not match value returned from server");
                                            }
                                        }
                                        final KeyValuePair[] h1 = response.getHeaders();
                                        // Resets `eTag` and takes the ETag header again, so the
                                        // value kept for the next If-Match is the one this
                                        // response carried.
                                        eTag = null;
                                        for (int i = 0; i < h1.length; i++) {
                                            final KeyValuePair kvp = h1[i];
                                            if ("ETag".equals(kvp.getKey())) {
                                                eTag = kvp.getValue();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        es[0] = ex;
                                    } finally {
                                        progress.notifyStart();
                                    }
                                }

                                @Override
                                public final void onError(final Throwable ex) {
                                    progress.notifyStart();
                                    es[0] = ex;
                                }
                            });
            this.perfMeter.startMeasure();
            this.restOperation.run();
            // A cancel stops the loop quietly: the stored error is dropped and finalize is not
            // called.
            if (this.cancelled) {
                return;
            }
            if (es[0] != null) {
                if (es[0] instanceof Exception) {
                    throw (Exception) es[0];
                } else {
                    throw new Exception(es[0]);
                }
            }
            // A shorter Content-Range from the server leaves `fileOffset` below `fileSize`, so
            // another PUT sends the rest.
            if (this.fileOffset >= this.fileSize) {
                break;
            }
        }
        // OK, we're done! Finalize the upload.
        finalizeUpload();
    }

    /**
     * Deletes the resumable upload at the upload location, if there is one, and forgets that location.
     */
    public final void deleteUpload() throws Exception {
        final Throwable[] es = { null };

        if (this.uploadLocation == null) {
            log.debug("UploadOperation", "deleteUpload: no location.");
        } else {
            log.debug("UploadOperation", "deleteUpload: delete resumable " + this.uploadLocation);
            this.restOperation =
                    this.dispatcher.delete(false, null, this.uploadLocation, null, OSGOperationFactory.getContentType(), this.factory.getSessionToken(), this.callerToken, new RESTCallback() {
                        @Override
                        public final void onSuccess(final RESTResponse response) {
                        }

                        @Override
                        public final void onError(final Throwable ex) {
                            es[0] = ex;
                        }
                    });
            // Runs the DELETE and blocks until it returns. This replaces `restOperation`, so a
            // later `cancel()` targets the DELETE.
            this.restOperation.run();
            // The location is forgotten only when not cancelled, and before any error is rethrown.
            // A failed DELETE still clears the location.
            if (!this.cancelled) {
                this.uploadLocation = null;
                if (es[0] != null) {
                    if (es[0] instanceof Exception) {
                        throw (Exception) es[0];
                    } else {
                        throw new Exception(es[0]);
                    }
                }
            }
        }
    }

    /**
     * Commits a resumable upload once all bytes are on the server. It POSTs to the upload location
     * plus "/finalize", for example ".../abc" becomes ".../abc/finalize", with the last ETag as
     * If-Match.
     */
    final void finalizeUpload() throws Exception {
        // file is done, quit stream
        if (this.checksumStream != null) {
            // No further bytes will be hashed, so the checksum stream is released before the
            // commit request.
            this.checksumStream.close();
            this.checksumStream = null;
        }

        final Throwable[] es = { null };

        final KeyValuePair[] headers = new KeyValuePair[] { new KeyValuePair("If-Match", this.eTag) };

        this.restOperation =
                this.dispatcher.post(false, null, this.uploadLocation + "/finalize", headers, OSGOperationFactory.getContentType(), factory.getSessionToken(),
                        this.callerToken, new RESTCallback() {
                    @Override
                    public final void onSuccess(RESTResponse response) {
                        try {
                            perfMeter.endNamedMeasure("finalizeUpload", 0);
                            log.debug("UploadOperation", "onUploadSuccess");

                            InputStream inputStream = null;
                            try {
                                inputStream = response.getInputStream();
                                final JSONObject json = new JSONObject(OSGJSONConvertor.readStreamToString(inputStream));
                                final RESTResponse r = new RESTResponse(response.getStatusCode(), response.getHeaders(),
                                        OSGJSONConvertor.parseContent(json));
                                // The parsed JSON content becomes the result that `run()` reports
                                // after every nested call has returned.
                                uploaded = new LCCResponse(r);
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (final IOException ioException) {
                                        log.logError("UploadOperation", ioException.getMessage(), ioException);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            es[0] = e;
                        }
                    }

                    @Override
                    public final void onError(Throwable throwable) {
                        es[0] = throwable;
                    }
                });
        this.perfMeter.startMeasure();
        this.restOperation.run();
        // As with the other requests, errors are ignored after a cancel and rethrown otherwise,
        // ending in the catch of `doUpload2`.
        if (!this.cancelled) {
            if (es[0] != null) {
                if (es[0] instanceof Exception) {
                    throw (Exception) es[0];
                } else {
                    throw new Exception(es[0]);
                }
            }
        }
    }

    /**
     * The flag is set before the request is cancelled, so a callback error caused by the cancel is
     * ignored by the code waiting on `run()`. The error paths in `run` and `doUpload2` also call
     * this before reporting.
     */
    public final void cancel() {
        this.cancelled = true;
        if (this.restOperation != null) {
            this.restOperation.cancel();
            // Cleared so a second `cancel()` does not cancel the same request again.
            this.restOperation = null;
        }
        if (this.checksumStream != null) {
            try {
                this.checksumStream.close();
            } catch (final IOException ioException) {
                log.logError("UploadOperation", ioException.getMessage(), ioException);
            }
            this.checksumStream = null;
        }
    }

    public final long getFileSize() {
        return this.fileSize;
    }

    /**
     * Equals `fileSize` right after a PUT succeeds, unless the server's Content-Range reports
     * fewer bytes.
     */
    public final long getFileOffset() {
        return this.fileOffset;
    }

    /**
     * Null is stored as the empty string because `writeUTF` rejects null.
     * `DataOutputStream.writeUTF` also throws UTFDataFormatException for strings longer than 65535
     * encoded bytes.
     */
    private static void writeString(DataOutputStream dos, String value) throws IOException {
        if (value == null) {
            value = ""; //$NON-NLS-1$
        }
        dos.writeUTF(value);
    }

    /**
     * The empty string is read back as null, so null and "" both restore as null.
     */
    private static String readString(DataInputStream dis) throws IOException {
        final String s = dis.readUTF();
        if (s.length() == 0) {
            return null;
        }
        return s;
    }
}
