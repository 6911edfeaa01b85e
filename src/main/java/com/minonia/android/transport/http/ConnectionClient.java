/*
 * Concrete AbstractConnectionClient that passes its arguments up to the parent, with the https
 * port fixed at 443.
 */
package com.minonia.android.transport.http;

import com.minonia.android.transport.NetworkStatusProvider;
import com.minonia.util.Log;

import org.apache.http.auth.Credentials;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpParams;

public class ConnectionClient
extends AbstractConnectionClient
{
public ConnectionClient(Credentials credentials, ClientConnectionManager connectionManager, NetworkStatusProvider networkStatus, Log log, HttpParams parameters, SchemeRegistry schemeRegistry, int port, HttpRequestHelper requestHelper, boolean flag, boolean useTls)
{
  // The parent registers the https scheme and the credentials during this call.
  super(credentials, connectionManager, networkStatus, log, parameters, schemeRegistry, 443, requestHelper, useTls);
}
}
