/*
 * File item keyed by IPDFileKey, exposing local and remote paths, checksum, content token,
 * alternate renditions, a content stream and size.
 */
package com.minonia.cloudsdk.api.pdstorage.media;

import java.io.InputStream;
import java.util.List;

public interface IPDFileItem extends IPDMediaItem<IPDFileKey> {

    public String getLocalPath();

    public String getRemotePath();

    public String getChecksum();

    public String getContentToken();

    public List<IPDAlternateContent> getAlternateContents();

    public InputStream getInputStream();
    @Override
    public long getSize();
}
