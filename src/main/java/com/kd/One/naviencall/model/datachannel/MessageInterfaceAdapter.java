/*
 * Gson adapter that turns a JSON object holding a type string and a data object into a
 * DataChannelMessage, choosing the payload class from the type.
 */
package com.kd.One.naviencall.model.datachannel;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.kd.One.naviencall.model.datachannel.data.OpenDoorData;
import com.kd.One.naviencall.model.datachannel.data.OpenDoorResultData;
import com.kd.One.naviencall.model.datachannel.data.ReadyToCommData;

import java.lang.reflect.Type;

public class MessageInterfaceAdapter implements JsonSerializer, JsonDeserializer {
        private static final String TYPE = "type";
        private static final String DATA = "data";

        @Override
        public Object deserialize(JsonElement json, Type type,
                                             JsonDeserializationContext context) throws JsonParseException {

                JsonObject object = json.getAsJsonObject();
                // valueOf is case-sensitive and throws IllegalArgumentException for unknown names
                // such as "ready_to_comm"; a missing type field fails with a NullPointerException
                // at getAsString.
                DataChannelMessage.MessageType messageType = DataChannelMessage.MessageType.valueOf(
                            ((JsonPrimitive) object.get(TYPE)).getAsString());

                Class clazz = null;
                // Only READY_TO_COMM, OPEN_DOOR and OPEN_DOOR_RESULT carry payloads; e.g.
                // {"type":"OPEN_DOOR","data":{...}} yields an OpenDoorData payload, while
                // ANSWER_CALL and RELEASE_VIDEO leave clazz null.
                switch (messageType) {
                        case READY_TO_COMM:
                                clazz = ReadyToCommData.class;
                                break;
                        case OPEN_DOOR:
                                clazz = OpenDoorData.class;
                                break;
                        case OPEN_DOOR_RESULT:
                                clazz = OpenDoorResultData.class;
                                break;
                }

                IChannelMessageData messageData = null;
                // Payload-less types skip the data field entirely, so any data sent with them is
                // ignored and getData() returns null.
                if(clazz != null) {
                        messageData = context.deserialize(object.get(DATA), clazz);
                }
                return new DataChannelMessage(messageType, messageData);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
                return null;
        }
}
