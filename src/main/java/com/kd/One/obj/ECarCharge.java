/*
 * One electric-car charge record, with each field mapped from a JSON key such as Car_No or
 * Charge_Id by SerializedName rather than set by a constructor.
 */
package com.kd.One.obj;

import com.google.gson.annotations.SerializedName;

public class ECarCharge
{
    @SerializedName("Car_No")
    private String carNumber;

    @SerializedName("Charge_Id")
    private String chargeId;

    @SerializedName("Station_Id")
    private String stationId;

    @SerializedName("Charge_Start_Time")
    private String startTime;

    @SerializedName("Charge_End_Time")
    private String endTime;

    /**
     * Charge_Amt and Charge_Pay are ints, so a key missing from the JSON leaves 0.
     */
    @SerializedName("Charge_Amt")
    private int amount;

    @SerializedName("Charge_Pay")
    private int pay;

    public String getCarNumber()
    {
        return carNumber;
    }

    public String getChargeId()
    {
        return chargeId;
    }

    public String getStationId()
    {
        return stationId;
    }

    public String getStartTime()
    {
        return startTime;
    }

    /**
     * Start and end times are the only fields with setters, so callers can rewrite them after
     * parsing.
     */
    public void setStartTime(String strStartTime)
    {
        this.startTime = strStartTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }

    public int getAmount()
    {
        return amount;
    }

    public int getPay()
    {
        return pay;
    }
}
