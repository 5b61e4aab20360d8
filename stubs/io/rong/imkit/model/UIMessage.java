// Stand-in for the RongCloud IM kit's UIMessage (io.rong.imkit.model.UIMessage): a message as a
// conversation row shows it. No conversation is shown here, so the kit makes none.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage {

    private int messageId;
    private Message.MessageDirection messageDirection;

    public Message.MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public int getMessageId() {
        return messageId;
    }
}
