/*
 * Charge records with a total count, from Total_Count and Car_Charge_List.
 */
package com.kd.One.obj;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class ECarChargeResources
{
    @SerializedName("Total_Count")
    private int count;

    /**
     * Stays null when the key is missing from the response.
     */
    @SerializedName("Car_Charge_List")
    private ArrayList<ECarCharge> chargeArrayList;

    public ArrayList<ECarCharge> getChargeArrayList()
    {
        return chargeArrayList;
    }

    public int getCount()
    {
        return count;
    }
}
