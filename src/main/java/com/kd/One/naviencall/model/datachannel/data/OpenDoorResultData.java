/*
 * Open-door payload plus a result flag.
 */
package com.kd.One.naviencall.model.datachannel.data;

public class OpenDoorResultData extends OpenDoorData
{
    private final boolean result;

    public OpenDoorResultData(OpenDoorData data, boolean result) {
        // Copies the target and auth code from data, so data must not be null.
        super(data.getTarget(), data.getAuthCode());
        this.result = result;
    }
    public boolean getResult()
    {
        return result;
    }
}
