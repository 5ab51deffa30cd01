/*
 * Holds at most one additional-data object per message type, which Gson reads from and writes to
 * the OPEN_DOOR, ANSWER_CALL and RELEASE_VIDEO keys. The constructors pass each item to setData,
 * which picks the field by the item's runtime class, and getData reads that field back by message
 * type.
 */
package com.kd.One.naviencall.model.datachannel.data;

import com.kd.One.naviencall.model.datachannel.DataChannelMessage;

import com.google.gson.annotations.SerializedName;

// 메시지 타입별 추가 데이터를 담는 클래스.
public class AllowTypeAdditionalData
{
    @SerializedName("OPEN_DOOR")
    AllowTypeAdditionalDataOpenDoor openDoor;

    @SerializedName("ANSWER_CALL")
    AllowTypeAdditionalDataAnswerCall answerCall;

    @SerializedName("RELEASE_VIDEO")
    AllowTypeAdditionalDataReleaseVideo releaseVideo;

    public AllowTypeAdditionalData() {}
    
    public AllowTypeAdditionalData(IAllowTypeAdditionalData data)
    {
        setData(data);
    }

    public AllowTypeAdditionalData(IAllowTypeAdditionalData[] data)
    {
        if(data == null || data.length == 0)
            return;

        for (IAllowTypeAdditionalData item : data) {
            setData(item);
        }
    }


    /**
     * Null items are skipped, and an item of any other class sets nothing. A later item of the
     * same class replaces an earlier one, so in an array the last one wins.
     */
    private void setData(IAllowTypeAdditionalData data)
    {
        if(data == null)
            return;

        if(data instanceof AllowTypeAdditionalDataOpenDoor) {
            openDoor = (AllowTypeAdditionalDataOpenDoor) data;
        }
        else if(data instanceof AllowTypeAdditionalDataAnswerCall) {
            answerCall = (AllowTypeAdditionalDataAnswerCall) data;
        }
        else if(data instanceof AllowTypeAdditionalDataReleaseVideo) {
            releaseVideo = (AllowTypeAdditionalDataReleaseVideo) data;
        }
    }

    public IAllowTypeAdditionalData getData(DataChannelMessage.MessageType messageType)
    {
        IAllowTypeAdditionalData result = null;

        // Any other message type, or a type whose field was never set, returns null.
        switch (messageType) {
            case OPEN_DOOR:
                result = openDoor;
                break;
            case ANSWER_CALL:
                result = answerCall;
                break;
            case RELEASE_VIDEO:
                result = releaseVideo;
                break;
        }

        return result;
    }
}
