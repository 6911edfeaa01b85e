package com.vallevel.api.userdirectory;

/**
 * Parameters of an account creation or authentication.
 */
public enum AccountParameterKey {
    LOGIN,
    PASSWORD,
    EMAIL,
    FIRSTNAME,
    LASTNAME,
    MSISDN,
    AUTH_TOKEN,
    URL,
    PUSH_TOKEN,
    HTTP_HEADERS
}
