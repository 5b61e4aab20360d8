// Stand-in for the RongCloud IM client's Message (io.rong.imlib.model.Message). Nothing is sent
// or received here, so a message is only ever made by a caller.
package io.rong.imlib.model;

public class Message {

    private int messageId;
    private String senderUserId;
    private MessageContent content;
    private SentStatus sentStatus;
    private MessageDirection messageDirection;

    public int getMessageId() {
        return messageId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public enum SentStatus {
        SENT, FAILED
    }

    public enum MessageDirection {
        SEND, RECEIVE
    }
}
