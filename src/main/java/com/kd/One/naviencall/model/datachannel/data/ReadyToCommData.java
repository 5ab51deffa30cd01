/*
 * Carries the allowed message types together with their per-type additional data, and looks up the
 * data for one type.
 */
package com.kd.One.naviencall.model.datachannel.data;

import com.kd.One.naviencall.model.datachannel.DataChannelMessage;
import com.kd.One.naviencall.model.datachannel.IChannelMessageData;

// 허용 메시지 타입과 타입별 추가 데이터를 담음.
public class ReadyToCommData implements IChannelMessageData
{
    DataChannelMessage.MessageType[] allow_message_types;
    AllowTypeAdditionalData type_additional_data;

    public ReadyToCommData(DataChannelMessage.MessageType[] allow_message_types, AllowTypeAdditionalData type_additional_data)
    {
        this.allow_message_types = allow_message_types;
        this.type_additional_data = type_additional_data;
    }

    public DataChannelMessage.MessageType[] getAllowMessageTypes()
    {
        return allow_message_types;
    }

    /**
     * Returns null when no additional data was given. Otherwise it asks
     * AllowTypeAdditionalData.getData, which also returns null for a type with no entry.
     */
    public IAllowTypeAdditionalData getTypAdditionalData(DataChannelMessage.MessageType messageType)
    {
        if(type_additional_data == null)
            return null;
        return type_additional_data.getData(messageType);
    }
}
