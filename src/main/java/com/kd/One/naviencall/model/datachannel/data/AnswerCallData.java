/*
 * Answer-call payload: a target from CallSourceTarget plus a source fixed at MOBILE.
 */
package com.kd.One.naviencall.model.datachannel.data;

import com.kd.One.naviencall.model.datachannel.DataChannelMessage;

public class AnswerCallData extends CallSourceTarget
{
    private String source = "MOBILE";
    
    /**
     * With this constructor the target is null, so getIndexer returns 1.
     */
    public AnswerCallData() { super(null); }
    
    // 타겟만 세팅.
    public AnswerCallData(DataChannelMessage.callSourceType target)
    {
        super(target);
    }

}
