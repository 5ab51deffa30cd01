/*
 * Error code and name from the Error_Cd and Error_Nm keys, shared by the responses that extend
 * this class.
 */
package com.kd.One.obj;

import com.google.gson.annotations.SerializedName;

public class BaseResponse
{
    @SerializedName("Error_Cd")
    private String errorCode;

    @SerializedName("Error_Nm")
    private String errorName;

    public String getErrorCode()
    {
        return errorCode;
    }

    public String getErrorName()
    {
        return errorName;
    }
}
