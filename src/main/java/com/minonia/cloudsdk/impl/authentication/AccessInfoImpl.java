/*
 * Holds one access entry's identity, token, permissions and owner, plus an optional cached storage
 * info and the time it was cached. Whether an entry may cache is decided by isCacheable. It admits
 * the entry whose id is "1" outright and otherwise asks the current AuthenticationInfoImpl through
 * ensureCapacity, a call that can evict another entry's cache. Token refresh goes to the
 * groupspace storage manager for groupspace entries and to the SDK's authentication manager for
 * the rest.
 */
package com.minonia.cloudsdk.impl.authentication;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.CloudSDKException;
import com.minonia.cloudsdk.api.EDataClassKey;
import com.minonia.cloudsdk.api.authentication.AuthenticationException;
import com.minonia.cloudsdk.api.authentication.EPermission;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationManager;
import com.minonia.cloudsdk.api.pdstorage.IPDStorageInfo;
import com.minonia.cloudsdk.impl.pdstorage.media.PDGroupspaceStorageManager;
import com.minonia.cloudsdk.impl.pdstorage.media.PDStorageInfoImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AccessInfoImpl
    implements IAccessInfo
{

  /**
   * Fields are assigned before isCacheable runs because it reads the id. A cacheable entry starts
   * with an empty PDStorageInfoImpl. That info is not timestamped, so cacheTime stays -1 and
   * ensureCapacity counts it as cached but never picks it for eviction.
   */
  public AccessInfoImpl(final String name, final String id, final String accessToken,
                        final Date accessTokenExpirationDate,
                        final Map<String, String> additionalInfos, final String owner,
                        final boolean groupspace)
  {
    this.name = name;
    this.id = id;
    this.accessToken = accessToken;
    this.accessTokenExpirationDate = accessTokenExpirationDate;
    this.additionalInfos = additionalInfos;
    this.owner = owner;
    this.groupspace = groupspace;
    if (isCacheable())
    {
      storageInfo = new PDStorageInfoImpl();
    }
    else
    {
      clearStorageInfo();
    }
  }

  /**
   * Leaves accessToken null and additionalInfos as the empty map from its initializer; caching
   * setup matches the other constructor.
   */
  public AccessInfoImpl(final String name, final String id, final Date accessTokenExpirationDate,
                        final boolean groupspace, final String owner)
  {
    this.name = name;
    this.id = id;
    this.accessTokenExpirationDate = accessTokenExpirationDate;
    this.groupspace = groupspace;
    this.owner = owner;
    if (isCacheable())
    {
      storageInfo = new PDStorageInfoImpl();
    }
    else
    {
      clearStorageInfo();
    }
  }

  public final void setAccessToken(final String accessToken)
  {
    this.accessToken = accessToken;
  }

  public final boolean isGroupspace()
  {
    return groupspace;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String getId()
  {
    return id;
  }

  @Override
  public String getAccessToken()
  {
    return accessToken;
  }

  @Override
  public Date getAccessTokenExpirationDate()
  {
    return accessTokenExpirationDate;
  }

  public final void setAccessTokenExpirationDate(final Date accessTokenExpirationDate)
  {
    this.accessTokenExpirationDate = accessTokenExpirationDate;
  }

  @Override
  public EPermission getPermissions()
  {
    return permissions;
  }

  @Override
  public String getOwner()
  {
    return owner;
  }

  @Override
  public void refreshAccessToken(final IAuthenticationManager.IRefreshTokenCallback callback)
  {
    // Groupspace entries hand this object to refreshShareToken, and the callback receives whatever
    // accessToken holds once that returns. A CloudSDKException is reported as OPERATION_FAILED,
    // and a null callback is skipped.
    if (groupspace)
    {
      try
      {
        final PDGroupspaceStorageManager storageManager =
            (PDGroupspaceStorageManager) CloudSDK.getInstance().getPDStorageManager(null,
                                                                                    EDataClassKey.GROUPSPACE);
        storageManager.refreshShareToken(this);
        if (callback != null)
        {
          callback.onSuccess(accessToken);
        }
      }
      catch (final CloudSDKException e)
      {
        if (callback != null)
        {
          callback.onError(new AuthenticationException(CloudSDKException.ErrorCode.OPERATION_FAILED));
        }
      }
    }
    else
    {
      // Other entries delegate to the authentication manager, passing the callback unchanged, null
      // included.
      CloudSDK.getInstance().getAuthenticationManager().refreshAccessToken(callback);
    }
  }

  public final void setMine(final boolean mine)
  {
    this.mine = mine;
    // Only true sets READWRITE; false leaves the current permissions as they are.
    if (this.mine)
    {
      permissions = EPermission.READWRITE;
    }
  }

  @Override
  public boolean isMine()
  {
    return mine;
  }

  @Override
  public Map<String, String> getAdditionalInfos()
  {
    return additionalInfos;
  }

  public final void setPermissionFromRole(final String role)
  {
    // Matching ignores case, so "Viewer" gives READONLY; any other role, null included, leaves
    // permissions unchanged.
    if ("contributor".equalsIgnoreCase(role))
    {
      permissions = EPermission.READWRITE;
    }
    else if ("viewer".equalsIgnoreCase(role))
    {
      permissions = EPermission.READONLY;
    }
  }

  public final String getDisplayName()
  {
    // The entry with id "1" shows its name, every other entry its id.
    return "1".equalsIgnoreCase(getId()) ? getName() : getId();
  }

  public final void setStorageInfo(final IPDStorageInfo storageInfo)
  {
    // Storing stamps cacheTime with the current clock, which ensureCapacity compares to find the
    // oldest cache; when caching is refused, any existing info is dropped instead.
    if (isCacheable())
    {
      this.storageInfo = storageInfo;
      cacheTime = System.currentTimeMillis();
    }
    else
    {
      clearStorageInfo();
    }
  }

  public final void clearStorageInfo()
  {
    storageInfo = null;
    cacheTime = -1;
  }

  public final IPDStorageInfo getStorageInfo()
  {
    return storageInfo;
  }

  public final long getCacheTime()
  {
    return cacheTime;
  }

  private boolean isCacheable()
  {
    boolean result = false;
    if ("1".equalsIgnoreCase(getId()))
    {
      result = true;
    }
    else
    {
      final CloudSDK cloudSDK = CloudSDK.getInstance();
      // Each link of this chain is null-checked and cache management must be enabled; any missing
      // piece makes the entry non-cacheable.
      if (cloudSDK != null && cloudSDK.getPreference() != null
          && cloudSDK.getPreference().getCacheManagement() && cloudSDK.getAuthenticationManager() != null
          && cloudSDK.getAuthenticationManager().getAuthenticationInfo() != null)
      {
        final AuthenticationInfoImpl refAuthenticationInfo =
            (AuthenticationInfoImpl) cloudSDK.getAuthenticationManager().getAuthenticationInfo();
        result = refAuthenticationInfo.ensureCapacity();
      }
    }
    return result;
  }

  private final String name;

  private final String id;

  private String accessToken;

  private Date accessTokenExpirationDate;

  private final String owner;

  /**
   * Null until setMine(true) or a recognised role sets it.
   */
  private EPermission permissions;

  private Map<String, String> additionalInfos = new HashMap<>();

  private boolean mine = true;

  private IPDStorageInfo storageInfo;

  /**
   * -1 marks no timestamp; ensureCapacity skips such entries when choosing one to evict.
   */
  private long cacheTime = -1;

  private boolean groupspace;
}
