/*
 * Keeps the signed-in user, the auth token and a map of access entries keyed by id.
 * setAuthentication swaps user and token while leaving the entries in place. Each AccessInfoImpl
 * consults ensureCapacity when deciding whether to cache storage info, and that call may clear
 * another entry's cache to stay within the preferences' default limit.
 */
package com.minonia.cloudsdk.impl.authentication;

import com.minonia.cloudsdk.api.CloudSDK;
import com.minonia.cloudsdk.api.authentication.IAccessInfo;
import com.minonia.cloudsdk.api.authentication.IAuthenticationInfo;
import com.minonia.cloudsdk.api.authentication.IUser;
import com.minonia.cloudsdk.impl.api.PDPreferencesImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthenticationInfoImpl
    implements IAuthenticationInfo
{
  public AuthenticationInfoImpl(final String userid, final String authToken,
                                final String accountName)
  {
    this.authToken = authToken;
    user = new UserImpl(userid, accountName);
    accessInfoMap = new HashMap<String, IAccessInfo>();
  }

  public final void setAuthentication(final String userid, final String authToken,
                                      final String accountName)
  {
    user = new UserImpl(userid, accountName);
    this.authToken = authToken;
  }

  @Override
  public IUser getUser()
  {
    return user;
  }

  public final String getAuthToken()
  {
    return authToken;
  }

  @Override
  public List<IAccessInfo> getAccessInfos()
  {
    // Returns a new list on each call, in the map's iteration order, so callers can change it
    // without touching the map.
    return new ArrayList<IAccessInfo>(accessInfoMap.values());
  }

  @Override
  public IAccessInfo getAccessInfo(final String accessInfoId)
  {
    return accessInfoMap != null ? accessInfoMap.get(accessInfoId) : null;
  }

  @Override
  public String getUserid()
  {
    return user.getUserid();
  }

  public final void addAccessInfo(final IAccessInfo accessInfo)
  {
    if (accessInfo != null)
    {
      // Keyed by getId, so a second entry with the same id replaces the first; null is ignored.
      accessInfoMap.put(accessInfo.getId(), accessInfo);
    }
  }

  public final void removeAccessInfo(final IAccessInfo accessInfo)
  {
    if (accessInfo != null)
    {
      if (accessInfoMap.containsKey(accessInfo.getId()))
      {
        // Removal goes by id, so any stored entry with a matching id is removed, not only this
        // exact object.
        accessInfoMap.remove(accessInfo.getId());
      }
    }
  }

  public final void clearAccessInfos()
  {
    if (accessInfoMap != null)
    {
      accessInfoMap.clear();
    }
  }

  // Returns true if another storage info may be cached; when the limit is reached,
  // the oldest cached storage info is released to make room.
  public final boolean ensureCapacity()
  {
    boolean result = false;
    if (accessInfoMap == null)
    {
      result = true;
    }
    else if (accessInfoMap.isEmpty())
    {
      result = true;
    }
    else if (CloudSDK.getInstance().getPreference() != null)
    {
      // This quick check counts all entries, cached or not; cached entries are counted only once
      // the map is at or above the limit.
      if (accessInfoMap.size() < PDPreferencesImpl.getDefaultLimit())
      {
        result = true;
      }
      else
      {
        try
        {
          final List<IAccessInfo> accessInfos = getAccessInfos();
          int refCount = 0;
          for (final IAccessInfo accessInfo : accessInfos)
          {
            if (((AccessInfoImpl) accessInfo).getStorageInfo() != null)
            {
              refCount++;
            }
          }
          if (refCount < PDPreferencesImpl.getDefaultLimit())
          {
            result = true;
          }
          else
          {
            // With limit 3 and entries cached at times 100, 50 and 200, refCount is 3 and the scan
            // keeps 50 as oldest. That entry's cache is cleared and true is returned. Entries with
            // cacheTime -1 are skipped. If none is older than the current time, nothing is cleared
            // and the result stays false.
            int indexToClear = -1;
            long oldestCacheTime = System.currentTimeMillis();
            int currentIndex = -1;
            for (final IAccessInfo accessInfo : accessInfos)
            {
              currentIndex++;
              final AccessInfoImpl ref = (AccessInfoImpl) accessInfo;
              if (ref.getCacheTime() != -1 && ref.getCacheTime() < oldestCacheTime)
              {
                oldestCacheTime = ref.getCacheTime();
                indexToClear = currentIndex;
              }
            }
            if (indexToClear >= 0)
            {
              final AccessInfoImpl refInfoImpl = (AccessInfoImpl) accessInfos.get(indexToClear);
              if (refInfoImpl != null)
              {
                refInfoImpl.clearStorageInfo();
                result = true;
              }
            }
          }
        }
        catch(final Exception e)
        {
          // Any exception, such as an entry that is not an AccessInfoImpl, makes the answer false.
          result = false;
        }
      }
    }

    return result;
  }

  private IUser user = null;

  private String authToken;

  private Map<String, IAccessInfo> accessInfoMap;
}
