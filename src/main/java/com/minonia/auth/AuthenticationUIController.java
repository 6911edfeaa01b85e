/*
 * Lets authentication code switch the UI's busy indicator on and off.
 */
package com.minonia.auth;

public interface AuthenticationUIController {

    void setBusy(boolean isBusy);

}
