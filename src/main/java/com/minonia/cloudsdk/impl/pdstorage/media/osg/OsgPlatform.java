/*
 * Supplies the OSG HTTP manager: an AtpPlatform whose getHttpManager wraps the underlying
 * platform's HTTP manager in an OsgHttpManager with the same config, log and client.
 */
package com.minonia.cloudsdk.impl.pdstorage.media.osg;

import com.bridato.lcc.platform.HttpManager;
import com.bridato.lcc.platform.Platform;
import com.minonia.cloudsdk.impl.authentication.atp.AtpPlatform;
import com.minonia.cloudsdk.impl.configuration.ApiConfigManager;
import com.minonia.cloudsdk.impl.configuration.Client;
import com.minonia.util.Log;

public class OsgPlatform extends AtpPlatform
{
  public OsgPlatform(Platform platform, ApiConfigManager configManager, Log log, Client client)
  {
    super(platform, configManager, log, client);
  }

  @Override
  public final HttpManager getHttpManager()
  {
    // Built on first call and reused afterwards.
    if (this.httpManager == null)
      this.httpManager = new OsgHttpManager(this.platform.getHttpManager(), this.configManager, this.log, this.client);
    return this.httpManager;
  }
}
