package com.minonia.cloudsdk.impl.authentication.atp;

/**
 * Has no members; each ATP exception type is its own class.
 */
public class AtpExceptions {
}
