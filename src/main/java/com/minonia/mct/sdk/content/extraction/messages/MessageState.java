package com.minonia.mct.sdk.content.extraction.messages;

/**
 * What is known of one backed-up message: its row id on the device, the id the server gave it,
 * and the time of the message.
 */
public class MessageState {

    private String id;
    private String uuid;
    private long timestamp;

    public MessageState() {
    }

    public MessageState(String id, String uuid, long timestamp) {
        this.id = id;
        this.uuid = uuid;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
