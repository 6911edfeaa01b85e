package com.minonia.auth;

/**
 * The app's configuration as handed to the authentication module. The module only keeps a
 * reference, so no member is required here.
 */
public interface ConfigHelper {
}
