package com.vallevel.service.userdirectory;

/**
 * Listener of the commands of the user directory manager.
 */
public interface IUserDirectoryListener {

    /** A user directory command ended with the code and the server's answer. */
    void onCommand(String command, int retCode, String commandResult);
}
