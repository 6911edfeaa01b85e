package com.minonia.cloudsdk.api.authentication;

/**
 * Data of an account to provision, made by {@link IAuthenticationManager#createProvisionInfo}.
 */
public interface IProvisioningInfo {

    String getUsername();

    String getFirstName();

    String getLastName();

    String getEmail();

    String getAccountPassword();

    String getMsisdn();
}
