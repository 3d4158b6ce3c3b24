package com.quasavex.achievement.bean;

/**
 * One result or error of a request, queued under the id the request returned.
 */
public class PvrMessage {
    private long id;
    private MessageType handleType;
    private boolean message_IsError;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public MessageType getHandleType() {
        return handleType;
    }

    public void setHandleType(MessageType handleType) {
        this.handleType = handleType;
    }

    public boolean isMessage_IsError() {
        return message_IsError;
    }

    public void setMessage_IsError(boolean message_IsError) {
        this.message_IsError = message_IsError;
    }
}
