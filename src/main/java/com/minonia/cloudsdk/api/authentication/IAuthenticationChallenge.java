package com.minonia.cloudsdk.api.authentication;

/**
 * A challenge the server sent with a password reset.
 */
public interface IAuthenticationChallenge {

    EAuthenticationChallengeType getType();

    String getId();

    String getContent();
}
