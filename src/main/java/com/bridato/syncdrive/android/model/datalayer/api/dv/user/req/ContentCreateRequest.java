package com.bridato.syncdrive.android.model.datalayer.api.dv.user.req;

import com.bridato.syncdrive.android.model.datalayer.api.dv.user.repo.Path;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.dvupload.ChunkContentBody;

import java.nio.channels.FileChannel;

import org.apache.http.entity.mime.content.ContentBody;

/**
 * One chunk of a file to upload: the bytes [offset, offset + length) of the channel.
 */
public class ContentCreateRequest {

    private final ChunkContentBody body;

    private final int size;

    private String filePath;

    public ContentCreateRequest(FileChannel in, long offset, int length) {
        this.body = new ChunkContentBody(in, offset, length, null);
        this.size = length;
    }

    public final ContentBody getContentBody() {
        return body;
    }

    /** The chunk length in bytes. */
    public final long getSize() {
        return size;
    }

    public final String getFilePath() {
        return filePath;
    }

    /** Also names the chunk's body after the file. */
    public final void setFilePath(String filePath) {
        this.filePath = filePath;
        body.setFilename(getName());
    }

    /** The file name of filePath, "" when there is none. */
    public final String getName() {
        String name = Path.retrieveFileNameFromPath(filePath);
        return name == null ? "" : name;
    }
}
