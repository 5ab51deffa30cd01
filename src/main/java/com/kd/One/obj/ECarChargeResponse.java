/*
 * Charge-list response: the base error fields plus the Resources object that holds the records.
 */
package com.kd.One.obj;

import com.google.gson.annotations.SerializedName;

public class ECarChargeResponse extends BaseResponse
{
    @SerializedName("Resources")
    private ECarChargeResources resources;

    public ECarChargeResources getResources()
    {
        return resources;
    }
}
