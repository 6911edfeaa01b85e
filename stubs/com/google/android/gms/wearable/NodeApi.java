// Stand-in for Google Play services (wearable), which is not served here: only the members the
// app calls.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.List;

public interface NodeApi {

    PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);

    interface GetConnectedNodesResult {
        List<Node> getNodes();
    }
}
