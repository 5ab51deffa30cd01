/*
 * Answer-call data that can also be stored as allowed-type additional data.
 */
package com.kd.One.naviencall.model.datachannel.data;

public class AllowTypeAdditionalDataAnswerCall extends AnswerCallData implements IAllowTypeAdditionalData
{
}
