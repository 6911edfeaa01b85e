/*
 * Holds a pair of message lists, for messages to add and messages to remove, each created empty in
 * the constructor and kept in final fields.
 */
package com.bridato.syncdrive.android.model.util.sync.mm;

import com.bridato.lcc.mm.model.Message;

import java.util.ArrayList;
import java.util.List;

public class CalllogsSmsSyncInformations {
    private final List<Message> messagesToAdd;
    private final List<Message> messagesToRemove;

    public CalllogsSmsSyncInformations() {
        this.messagesToAdd = new ArrayList<Message>();
        this.messagesToRemove = new ArrayList<Message>();
    }
}
