/*
 * Scene-mode device record that adds setters. Four of them (groupId, subId, remark and mode) write
 * fields of the parent class. The rest write the status fields declared here, which all start as
 * "".
 */
package model;

/**
 * One device of a scene mode, merged from the per-status rows that share its group and sub id.
 */
public class DeviceDetail extends app.device.mode.DeviceDetail {
    /**
     * A status that no row supplies stays "" rather than null.
     */
    private String onOffStatus = "";
    private String heating = "";
    private String settingTemp = "";
    private String powerStatus = "";
    private String windPower = "";
    private String gasValveStatus = "";
    private String inductionStatus = "";

    /**
     * Writes the parent's groupId field, which this class does not declare.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setOnOffStatus(String onOffStatus) {
        this.onOffStatus = onOffStatus;
    }

    public void setHeating(String heating) {
        this.heating = heating;
    }

    public void setSettingTemp(String settingTemp) {
        this.settingTemp = settingTemp;
    }

    public void setPowerStatus(String powerStatus) {
        this.powerStatus = powerStatus;
    }

    /**
     * Writes the parent's mode field; this class has no mode field of its own.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    public void setGasValveStatus(String gasValveStatus) {
        this.gasValveStatus = gasValveStatus;
    }

    public void setInductionStatus(String inductionStatus) {
        this.inductionStatus = inductionStatus;
    }
}
