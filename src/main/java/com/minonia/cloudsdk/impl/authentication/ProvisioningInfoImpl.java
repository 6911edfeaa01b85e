/*
 * Keeps the six account fields passed to createProvisionInfo, fixed once built. ProvisionOperation
 * sends the username and account password to the server and, after a successful login, casts the
 * info to this class to keep it on the manager.
 */
package com.minonia.cloudsdk.impl.authentication;

import com.minonia.cloudsdk.api.authentication.IProvisioningInfo;

/**
 * Data of an account to provision, as given to IAuthenticationManager.createProvisionInfo.
 */
public class ProvisioningInfoImpl implements IProvisioningInfo {

    private final String username;
    private final String firstName;
    private final String lastName;
    private final String email;
    /**
     * An empty password makes checkCanAuthenticate reject the info with INVALID_PARAMETER before
     * any request.
     */
    private final String accountPassword;
    private final String msisdn;

    /**
     * No argument is checked: nulls are kept and returned as given.
     */
    public ProvisioningInfoImpl(String username, String firstName, String lastName, String email,
                                String accountPassword, String msisdn) {
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.accountPassword = accountPassword;
        this.msisdn = msisdn;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getAccountPassword() {
        return accountPassword;
    }

    @Override
    public String getMsisdn() {
        return msisdn;
    }
}
