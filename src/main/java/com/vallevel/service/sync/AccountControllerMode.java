package com.vallevel.service.sync;

/**
 * Where AccountController takes the contact accounts from.
 */
public enum AccountControllerMode {
    MODE_DEFAULT, MODE_NATIVE, MODE_RAWCONTACTS
}
