package com.minonia.cloudsdk.utils;

import com.bridato.lcc.platform.KeyValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * Helpers shared by the SDK operations: token checks and reading server error details out of
 * responses. The server sub error code travels in the ERROR_CODE_HEADER header; 0 means none.
 */
public class Utilities {

    public static final String ERROR_CODE_HEADER = "X-Error-Code";

    /**
     * A token is sent in a header, so it must be non-empty printable ASCII without spaces.
     */
    public static boolean isValidToken(String token) {
        if (token == null || token.length() == 0) {
            return false;
        }
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            if (c <= ' ' || c > '~') {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts the headers of an LCC/REST error into the server error code they carry.
     */
    public static int convertHeaders(KeyValuePair[] headers) {
        return getErrorCode(headers);
    }

    public static int getErrorCode(KeyValuePair[] headers) {
        if (headers != null) {
            for (KeyValuePair header : headers) {
                if (header != null && ERROR_CODE_HEADER.equalsIgnoreCase(header.getKey())) {
                    return parseCode(header.getValue());
                }
            }
        }
        return 0;
    }

    public static int getErrorCode(Response response) {
        List<retrofit.client.Header> headers = response == null ? null : response.getHeaders();
        if (headers != null) {
            for (retrofit.client.Header header : headers) {
                if (header != null && ERROR_CODE_HEADER.equalsIgnoreCase(header.getName())) {
                    return parseCode(header.getValue());
                }
            }
        }
        return 0;
    }

    private static int parseCode(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The body of a retrofit response as text, or null when it has none or it can't be read.
     */
    public static String getResponseBody(Response response) {
        TypedInput body = response == null ? null : response.getBody();
        if (body == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = body.in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String getBodyAsString(Response response) {
        return getResponseBody(response);
    }

    /**
     * Status line, headers and body of an HTTP response in one text; the entity is consumed.
     */
    public static String describeResponse(HttpResponse response) {
        if (response == null) {
            return "no response";
        }
        StringBuilder sb = new StringBuilder(String.valueOf(response.getStatusLine()));
        for (Header header : response.getAllHeaders()) {
            sb.append('\n').append(header.getName()).append(": ").append(header.getValue());
        }
        if (response.getEntity() != null) {
            try {
                sb.append("\n\n").append(EntityUtils.toString(response.getEntity(), "UTF-8"));
            } catch (IOException e) {
                sb.append("\n\n(body unreadable: ").append(e.getMessage()).append(')');
            }
        }
        return sb.toString();
    }
}
