/*
 * Holds one light's state as the light screen reads it: remark, on or off, whether it can dim, and
 * its current and maximum dimming levels. The group and sub ids and the sort key come from
 * GroupedDevice.
 */
package model;

/**
 * One light, or the group entry of a light group (empty subId), built from the light list reply.
 */
public class LightDevice extends GroupedDevice {
    /**
     * Starts as "" so a light whose reply has no remark still gives a non-null string.
     */
    private String remark = "";
    private boolean on;
    private boolean dimmable;
    private int dimmingLevel;
    private int maxDimmingLevel;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public boolean isDimmable() {
        return dimmable;
    }

    public void setDimmable(boolean dimmable) {
        this.dimmable = dimmable;
    }

    public int getDimmingLevel() {
        return dimmingLevel;
    }

    public void setDimmingLevel(int dimmingLevel) {
        this.dimmingLevel = dimmingLevel;
    }

    public int getMaxDimmingLevel() {
        return maxDimmingLevel;
    }

    public void setMaxDimmingLevel(int maxDimmingLevel) {
        this.maxDimmingLevel = maxDimmingLevel;
    }
}
