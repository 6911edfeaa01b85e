package com.vallevel.sync.client.connector;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters that the application gives the connectors for a sync (the "UI" entry of the
 * global parameters).
 */
public class TConnectorParameters {

    public final Map<String, String> Values = new HashMap<String, String>();
}
