/*
 * Pairs a message type with an optional payload; the one-argument constructor leaves data null, as
 * MessageInterfaceAdapter also does for ANSWER_CALL and RELEASE_VIDEO.
 */
package com.kd.One.naviencall.model.datachannel;

public class DataChannelMessage {

    public DataChannelMessage(MessageType type) {
        this.type = type;
        this.data = null;
    }

    public DataChannelMessage(MessageType type, IChannelMessageData data) {
        this.type = type;
        this.data = data;
    }

    public enum callSourceType {
        DOOR,
        LOBBY,
        GUARD
    }

    /**
     * Constant names are the exact strings expected in a JSON message's type field.
     */
    public enum MessageType {
        READY_TO_COMM,
        ANSWER_CALL,
        RELEASE_VIDEO,
        OPEN_DOOR,
        OPEN_DOOR_RESULT
    }

    private final MessageType type;
    private final IChannelMessageData data;

    public IChannelMessageData getData() {
        return data;
    }

    public MessageType getType() {
        return type;
    }
}
