/*
 * Read-only value object exposing an authentication challenge's type, id and content through
 * IAuthenticationChallenge, with no setters, so callers can only read them.
 */
package com.minonia.cloudsdk.impl.authentication;

import com.minonia.cloudsdk.api.authentication.EAuthenticationChallengeType;
import com.minonia.cloudsdk.api.authentication.IAuthenticationChallenge;

public class AuthenticationChallengeImpl implements IAuthenticationChallenge
{
  @Override
  public EAuthenticationChallengeType getType()
  {
    return type;
  }

  @Override
  public String getId()
  {
    return id;
  }

  @Override
  public String getContent()
  {
    return content;
  }

  private EAuthenticationChallengeType type;
  private String id;
  private String content;
}
