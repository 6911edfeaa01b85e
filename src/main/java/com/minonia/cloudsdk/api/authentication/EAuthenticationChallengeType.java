package com.minonia.cloudsdk.api.authentication;

/**
 * Kinds of challenge the server may ask the user to answer.
 */
public enum EAuthenticationChallengeType {
    CAPTCHA,
    QUESTION
}
