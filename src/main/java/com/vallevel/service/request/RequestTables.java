package com.vallevel.service.request;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Tables of RequestProvider. A request is addressed by its operation id: CONTENT_URI/operationId.
 */
public final class RequestTables {

    public static final String AUTHORITY = "com.vallevel.service.request.provider";

    private RequestTables() {
    }

    public static final class RequestData implements BaseColumns {

        public static final String TABLE = "request";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
        public static final String DEFAULT_SORT_ORDER = "_operation_id ASC";

        /** The columns, in the order that the readers of the table index them. */
        public static final String[] PROJECTION = { _ID, "_operation_id", "_request_type", "_request_mode",
                "_string_param1", "_string_param2", "_string_param3", "_string_param4", "_string_param5",
                "_integer_param1", "_integer_param2", "_integer_param3", "_long_param1", "_long_param2",
                "_bundle_param", "_status", "_response_value", "_error_type", "_retry_policy", "_retried", "_created",
                "_uploaded_size", "_request_factory" };

        private RequestData() {
        }
    }

    /** Files cached for requests (uploads that resume). */
    public static final class FileCache implements BaseColumns {

        public static final String TABLE = "filecache";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

        private FileCache() {
        }
    }
}
