package com.vallevel.service.sync;

/**
 * Listener of the contact accounts of AccountController.
 */
public interface IAccountsListener {

    /** The account synchronized in single account mode changed. */
    void onSingleAccountChanged();
}
