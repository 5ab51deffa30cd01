/*
 * Open-door data, with a target and an auth code, that can also be stored as allowed-type
 * additional data.
 */
package com.kd.One.naviencall.model.datachannel.data;

import com.kd.One.naviencall.model.datachannel.DataChannelMessage;

public class AllowTypeAdditionalDataOpenDoor extends OpenDoorData implements IAllowTypeAdditionalData
{
    public AllowTypeAdditionalDataOpenDoor(DataChannelMessage.callSourceType target, String authCode)
    {
        super(target, authCode);
    }
}
