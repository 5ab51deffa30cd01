/*
 * Channel message data that names a call target, which getIndexer maps to a number.
 */
package com.kd.One.naviencall.model.datachannel.data;

import com.kd.One.naviencall.model.datachannel.DataChannelMessage;
import com.kd.One.naviencall.model.datachannel.IChannelMessageData;

public class  CallSourceTarget implements IChannelMessageData
{
    private DataChannelMessage.callSourceType target;

    public CallSourceTarget(DataChannelMessage.callSourceType target)
    {
        this.target = target;
    }

    /**
     * LOBBY gives 2 and GUARD gives 3. Any other target, including null, gives 1.
     */
    public int getIndexer()
    {
        if(target == DataChannelMessage.callSourceType.LOBBY)
            return 2;

        if(target == DataChannelMessage.callSourceType.GUARD)
            return 3;

        return 1;
    }
    public DataChannelMessage.callSourceType getTarget()
    {
        return target;
    }
}
