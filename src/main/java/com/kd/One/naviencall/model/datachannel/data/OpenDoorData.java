/*
 * Open-door payload that adds an auth code to the call target. The field keeps the name auth_code
 * as it stands.
 */
package com.kd.One.naviencall.model.datachannel.data;

import com.kd.One.naviencall.model.datachannel.DataChannelMessage;

public class OpenDoorData extends CallSourceTarget
{
    private String auth_code;

    public OpenDoorData(DataChannelMessage.callSourceType target, String auth_code)
    {
        super(target);
        this.auth_code = auth_code;
    }
    public String getAuthCode()
    {
        return auth_code;
    }
}
