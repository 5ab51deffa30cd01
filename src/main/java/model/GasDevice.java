/*
 * Gas device bean with string fields that start as "", their getters and setters, and two checks.
 * The checks compare the valve and induction status with the texts in StatusValues.
 */
package model;

import constants.StatusValues;

/**
 * One gas valve, induction or hybrid device, or the group entry of a gas group (empty subId),
 * built from the gas list reply.
 */
public class GasDevice extends GroupedDevice {
    private String name = "";
    /**
     * Holds the device type as text; the open and on checks do not read it.
     */
    private String gasType = "";
    private String gasValveStatus = "";
    private String inductionStatus = "";
    private String gasValveName = "";
    private String inductionName = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGasType() {
        return gasType;
    }

    public void setGasType(String gasType) {
        this.gasType = gasType;
    }

    public String getGasValveStatus() {
        return gasValveStatus;
    }

    public void setGasValveStatus(String gasValveStatus) {
        this.gasValveStatus = gasValveStatus;
    }

    public String getInductionStatus() {
        return inductionStatus;
    }

    public void setInductionStatus(String inductionStatus) {
        this.inductionStatus = inductionStatus;
    }

    public String getGasValveName() {
        return gasValveName;
    }

    public void setGasValveName(String gasValveName) {
        this.gasValveName = gasValveName;
    }

    public String getInductionName() {
        return inductionName;
    }

    public void setInductionName(String inductionName) {
        this.inductionName = inductionName;
    }

    /**
     * Exact, case-sensitive match with "Open". "", null, "open" or "Close" all count as not open.
     */
    public boolean isGasValveOpen() {
        return StatusValues.gasValveOpen.equals(gasValveStatus);
    }

    /**
     * True only for exactly "On"; "Off", "" and null return false.
     */
    public boolean isInductionOn() {
        return StatusValues.inductionOn.equals(inductionStatus);
    }
}
