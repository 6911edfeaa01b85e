// Stand-in for Google Play services (wearable), which is not served here: only the members the
// app calls. No wearable is ever connected.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

public final class Wearable {
    public static final Api API = new Api();

    public static final NodeApi NodeApi = new NodeApi() {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            return new PendingResult<GetConnectedNodesResult>() {
                @Override
                public GetConnectedNodesResult await() {
                    return new GetConnectedNodesResult() {
                        @Override
                        public List<Node> getNodes() {
                            return Collections.emptyList();
                        }
                    };
                }
            };
        }
    };

    private Wearable() {
    }
}
