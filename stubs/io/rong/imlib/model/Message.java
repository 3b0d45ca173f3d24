// Stand-in for the IM client library: a received or sent message.
package io.rong.imlib.model;

import java.util.UUID;

public class Message {
    private final String targetId;
    private final String senderUserId;
    private final String objectName;
    private final MessageContent content;
    private final String uId = UUID.randomUUID().toString();

    public Message(String targetId, String senderUserId, String objectName, MessageContent content) {
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.objectName = objectName;
        this.content = content;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getObjectName() {
        return objectName;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getUId() {
        return uId;
    }

    @Override
    public String toString() {
        return objectName + " from " + senderUserId + " to " + targetId;
    }
}
