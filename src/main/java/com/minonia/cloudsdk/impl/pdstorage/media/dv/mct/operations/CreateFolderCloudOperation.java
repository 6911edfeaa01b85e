/*
 * Creates a folder on the DV service by hand-building an XML folder document and posting it
 * through DvApi. runOperation passes its params straight to createFolder. createFolder expects
 * params[0] to be the new PDFolderItem, whose key path ends in the folder's name, and params[1] to
 * be the PDFolderKey of the parent. The Folder returned by the server becomes the operation
 * result, and postProcess turns it into an SDK item through ModelToItemConverter.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderItem;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFolderKey;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.model.Folder;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.user.repo.Path;
import com.minonia.cloudsdk.utils.Converter;
import com.minonia.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import retrofit.mime.TypedOutput;

public class CreateFolderCloudOperation extends DvOperation
{

    public CreateFolderCloudOperation(Log log, DvConfiguration configuration, DvApi api, IAccessInfo accessInfo)
    {
        super(log, configuration, api, accessInfo);
    }

    private Folder createFolder(final Object... params)
    {
        // The display name of the AccessInfoImpl is sent as the access token. The cast throws
        // ClassCastException if accessInfo is any other IAccessInfo implementation.
        final String accessToken = ((AccessInfoImpl) accessInfo).getDisplayName();
        final String path = ((PDFolderKey) params[1]).getPath();
        // The folder name is the last path segment of the new item's key, as returned by
        // Path.retrieveFileNameFromPath. The parent path comes from the separate key in params[1].
        final String name = Path.retrieveFileNameFromPath(((PDFolderItem) params[0]).getKey().getPath());
        final Folder model = new Folder();
        model.name = name;
        model.parentPath = path;
        try
        {
            CloudSDKShareObjectImpl.getInstance().getConverter();
            final byte[] bytes;
            // Both branches produce the same name and parentPath elements, escaped with
            // Converter.escapeHtml so characters such as < or & in a name cannot break the XML.
            // Only the attribute branch adds clientAttribute elements before the closing tag.
            if (((PDFolderItem) params[0]).getClientAttributes() != null)
            {
                String body = String.format("<?xml version='1.0' encoding='UTF-8'?>\n" +
                        "<folder xmlns=\"http://dv.bridato.com/ns/1.0\">\n" +
                        "    <name>%s</name>\n" +
                        "    <parentPath>%s</parentPath>\n",
                        Converter.escapeHtml(name),
                        Converter.escapeHtml(path)
                );

                Set<Map.Entry<String, String> > attributes = ((PDFolderItem) params[0]).getClientAttributes().entrySet();
                for (Map.Entry<String, String> entry : attributes)
                {
                    // Null entries are skipped. An empty attribute map therefore yields the same
                    // document as the else branch.
                    if(entry != null)
                        body += String.format(" <clientAttribute name=\"%s\">%s</clientAttribute>\n", Converter.escapeHtml(entry.getKey()), Converter.escapeHtml(entry.getValue()));
                }
                body += "</folder>";
                // Encoding to UTF-8 makes length() a byte count, not a character count; for
                // example, a name containing one "é" adds two bytes.
                bytes = body.getBytes("UTF-8");
            } else {
                bytes = String.format("<?xml version='1.0' encoding='UTF-8'?>\n" +
                        "<folder xmlns=\"http://dv.bridato.com/ns/1.0\">\n" +
                        "    <name>%s</name>\n" +
                        "    <parentPath>%s</parentPath>\n" +
                        "</folder>",
                        Converter.escapeHtml(name),
                        Converter.escapeHtml(path)
                ).getBytes("UTF-8");
            }

            // length() and writeTo() both read the same byte array, so the reported length always
            // matches what is written.
            final TypedOutput body = new TypedOutput() {

                @Override
                public String fileName()
                {
                    // The part name is derived from the folder name; for example, "photos" gives
                    // "photos.xml".
                    return String.format("%s.xml", name);
                }

                @Override
                public String mimeType()
                {
                    return "application/vnd.bridato.dv-1.11+xml";
                }

                @Override
                public long length()
                {
                    return bytes.length;
                }

                @Override
                public void writeTo(OutputStream out) throws IOException
                {
                    out.write(bytes);
                }
            };
            return ((DvApi) api).folderCreate(accessInfo.getOwner(), accessToken, body);
        }
        catch (UnsupportedEncodingException e)
        {
        }
        // Reached only when the UTF-8 encoding is reported as unsupported. postProcess then
        // returns null instead of converting.
        return null;
    }

    @Override
    protected final Object postProcess(final Object operationResult, final Object[] params)
    {
        final Folder model = (Folder) operationResult;
        return model != null ? ModelToItemConverter.convertFolder(log, model) : null;
    }

    @Override
    protected final Object runOperation(final Object[] params)
    {
        return createFolder(params);
    }
}
