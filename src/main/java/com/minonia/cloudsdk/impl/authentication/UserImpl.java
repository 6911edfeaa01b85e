/*
 * Plain holder for a user's profile. userid and accountName are fixed at construction. email,
 * first and last name, msisdn, notification method, service level, contact email and account type
 * are set afterwards through setters and stay null until set.
 */
package com.minonia.cloudsdk.impl.authentication;

import com.minonia.cloudsdk.api.authentication.IUser;

public class UserImpl
    implements IUser
{
  /**
   * AuthenticationInfoImpl builds a new instance on each setAuthentication call rather than
   * changing an existing one.
   */
  public UserImpl(final String userid, final String accountName)
  {
    this.userid = userid;
    this.accountName = accountName;
  }

  @Override
  public String getUserid()
  {
    return userid;
  }

  @Override
  public String getEmail()
  {
    return email;
  }

  @Override
  public String getAccountName()
  {
    return accountName;
  }

  @Override
  public String getMsisdn()
  {
    return msisdn;
  }

  @Override
  public String getFirstName()
  {
    return firstName;
  }

  @Override
  public String getLastName()
  {
    return lastName;
  }

  @Override
  public String getNotificationMethod()
  {
    return notificationMethod;
  }

  @Override
  public String getServiceLevel()
  {
    return serviceLevel;
  }

  @Override
  public String getContactEmail()
  {
    return contactEmail;
  }

  public final void setContactEmail(final String contactEmail)
  {
    this.contactEmail = contactEmail;
  }

  public final void setEmail(final String email)
  {
    this.email = email;
  }

  public final void setFirstName(final String firstName)
  {
    this.firstName = firstName;
  }

  public final void setLastName(final String lastName)
  {
    this.lastName = lastName;
  }

  public final void setMsisdn(final String msisdn)
  {
    this.msisdn = msisdn;
  }

  public final void setNotificationMethod(final String notificationMethod)
  {
    this.notificationMethod = notificationMethod;
  }

  public final void setServiceLevel(final String serviceLevel)
  {
    this.serviceLevel = serviceLevel;
  }

  public final void setAccountType(final String accountType)
  {
    this.accountType = accountType;
  }

  /**
   * Final, so a different user id needs a new UserImpl.
   */
  private final String userid;

  private String email;

  private final String accountName;

  private String msisdn;

  private String firstName;

  private String lastName;

  private String notificationMethod;

  private String serviceLevel;

  private String contactEmail;

  private String accountType;
}
