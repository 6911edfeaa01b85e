/*
 * Attaches a local file to the storage service by posting an XML files description. attachFile
 * first picks the checksum: a SHA256-prefixed value stored on the item, or else a hash of the
 * local file. It then fills an XML template with the name, parent path, content token, checksum
 * and optional MIME type and creation date, and sends the result as a multipart part through
 * DvApi.fileCreate. Retrofit HTTP failures become AuthenticationException or
 * PDStorageManagerException, and every path that does not return ends in an OTHER_EXCEPTION error.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.operations;

import android.text.TextUtils;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.pdstorage.PDStorageManagerException;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.authentication.AccessInfoImpl;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileCreateOption;
import com.minonia.cloudsdk.impl.pdstorage.media.PDFileItem;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvApi;
import com.minonia.cloudsdk.impl.pdstorage.media.dv.mct.DvConfiguration;
import com.minonia.cloudsdk.utils.Converter;
import com.bridato.syncdrive.android.model.util.Security;
import com.minonia.storage.factory.impl.CustomFileInputStreamFactoryImpl;
import com.minonia.storage.io.StreamInputCollection;
import com.minonia.cloudsdk.utils.Utilities;
import com.minonia.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedOutput;

public class AttachDVFileOperation extends CreateFileOperation
{
    /**
     * May be null; only its conflict-solve flag is read, to choose the duplicate action.
     */
    protected PDFileCreateOption createOption;
    /**
     * Hashes the local file only when the item lacks a SHA256-prefixed checksum.
     */
    private final Security security = new Security(new CustomFileInputStreamFactoryImpl(new StreamInputCollection()), log);
    private final String parentPath;

    public AttachDVFileOperation(PDFileItem item, Log log, DvConfiguration configuration,
            PDFileCreateOption options, DvApi api, String sourceRepositoryName, String parentPath, IAccessInfo accessInfo)
    {
        // No transfer callback is passed, so the inherited callback field stays null.
        super(item, null, log, configuration, api, accessInfo);

        this.parentPath = parentPath;
        createOption = options;
    }

    /**
     * In-memory multipart part that writes the prepared XML bytes as a single block.
     */
    private class TypedFileAugmented implements TypedOutput
    {

        final String fileName;
        final byte[] bytes;

        TypedFileAugmented(String fName, byte[] bts)
        {
            fileName = fName;
            bytes = bts;
        }

        @Override
        public String fileName()
        {
            // Appends .xml to the local name, so photo.jpg becomes photo.jpg.xml.
            return String.format("%s.xml", fileName);
        }

        @Override
        public String mimeType()
        {
            return "application/vnd.bridato.dv-1.11+xml";
        }

        @Override
        public long length()
        {
            // Matches exactly what writeTo emits, since both use the same array.
            return bytes.length;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException
        {
            out.write(bytes);
        }

    }

    public final Object attachFile() throws PDStorageManagerException, AuthenticationException
    {
        File f = new File(item.getLocalPath());

        String cheksum = null;

        // A stored value such as SHA256-abc is reused as abc, with the 7-character prefix dropped;
        // otherwise the local file is hashed.
        if ((null != item.getChecksum()) && item.getChecksum().startsWith("SHA256-"))
        {

            cheksum = item.getChecksum().substring(7);

        }
        else
        {
            cheksum = security.hashFile(f.getAbsolutePath());
        }

        try
        {
            String fileName = f.getName();

            MultipartTypedOutput output = new MultipartTypedOutput();

            final String nameSafe = fileName;
            final String parentPathSafe = this.parentPath;
            final String contentToken = item.getContentToken();
            final String checksum = cheksum;

            String mimeType = item.getMimeType();
            long creationDate = item.getCreationDate();

            CloudSDKShareObjectImpl.getInstance().getConverter();

            // The template keeps four %s placeholders for the final String.format, filled in the
            // order name, parentPath, contentToken, checksum. The attribute lines below are
            // formatted at once, so they add no placeholders.
            StringBuilder xml = new StringBuilder();
            xml.append("");
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            xml.append("<files xmlns=\"http://dv.bridato.com/ns/1.0\" xmlns:a=\"http://alternate.bridato.com/ns/1.0\" xmlns:dvi=\"http://internal.dv.bridato.com/ns/1.0\">\n");
            xml.append("  <file>\n");
            xml.append("    <name>%s</name>\n");
            xml.append("    <parentPath>%s</parentPath>\n");
            xml.append("    <contentToken>%s</contentToken>\n");
            xml.append("    <checksum>%s</checksum>\n");

            if (!TextUtils.isEmpty(mimeType))
            {
                xml.append(String.format("    <systemAttribute name=\"Mime-Type\">%s</systemAttribute>\n", mimeType));
            }

            // Skipped for zero or negative timestamps, so an unset creation date adds no
            // attribute.
            if (creationDate > 0)
            {
                // ISO 8601 date
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                xml.append(String.format("    <systemAttribute name=\"Creation-Date\">%s</systemAttribute>\n", fmt.format(new Date(creationDate))));
            }

            xml.append("  </file>\n");
            xml.append("</files>");

            // Only the name and parent path go through Converter.escapeHtml; the token and
            // checksum are inserted as given. The UTF-8 encoding happens here, inside the try
            // block.
            final byte[] bytes = String.format(xml.toString(), Converter.escapeHtml(nameSafe),
                    Converter.escapeHtml(parentPathSafe), contentToken, checksum).getBytes("UTF-8");

            TypedOutput attachOutput = new TypedFileAugmented(nameSafe, bytes);

            output.addPart("files", attachOutput);

            // Resets the inherited cancellation flag before the request is sent.
            cancelled = false;

            CloudSDK.getInstance().getConfigurationManager();

            // With conflict solving enabled, a duplicate is sent with the copy action; otherwise
            // null is passed.
            String onDuplicateAction = this.createOption != null && this.createOption.isConflictSolve() ? "copy" : null;


            // accessInfo must be an AccessInfoImpl, because its display name is read through a
            // cast. The API result is returned unchanged.
            return api.fileCreate(accessInfo.getOwner(), ((AccessInfoImpl) accessInfo).getDisplayName(), onDuplicateAction, output);


        }
        catch (RetrofitError rfe)
        {
            Response response = rfe.getResponse();
            // Without an HTTP response, as on a network failure, control falls through to the
            // generic error at the end.
            if (response != null)
            {
                int status = response.getStatus();
                int code = Utilities.getErrorCode(response);
                switch (status)
                {
                    // 401 and 403 become authentication errors carrying the status, the parsed
                    // error code and the reason.
                    case 401:
                    case 403:
                        throw new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_UNAUTHORIZED, status, code, response.getReason());

                    // Other statuses are reported as HTTP errors; for example, a 500 with code 42
                    // gives the message upload error with code 42.
                    default:
                        throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_HTTP_CODE, status, code, "upload error with code "
                                + code);
                }
            }
        }
        catch (IOException ex)
        {

            // An UnsupportedEncodingException is not rethrown here and ends at the generic error
            // below.
            if (!(ex instanceof UnsupportedEncodingException))
            {
                throw new PDStorageManagerException(CloudSDKException.ErrorCode.ERR_IO, ex);
            }
        }
        // Reached only after a caught error that was not rethrown.
        throw new PDStorageManagerException(CloudSDKException.ErrorCode.OTHER_EXCEPTION, "Error during DV attach after upload, for " + item);

    }

}
