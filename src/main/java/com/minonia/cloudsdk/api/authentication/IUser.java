/*
 * Profile of the authenticated user as getters only, each one, service level and notification
 * method included, returning a String.
 */
package com.minonia.cloudsdk.api.authentication;

/**
 * Profile of the authenticated user.
 */
public interface IUser {

    String getUserid();

    String getEmail();

    String getAccountName();

    String getMsisdn();

    String getFirstName();

    String getLastName();

    String getNotificationMethod();

    String getServiceLevel();

    String getContactEmail();
}
