/*
 * Holds one ventilator's reply values as strings, each starting as "", for the ventilator screen
 * to read. Unlike the other device rows, it keeps a combined key instead of a sub id. getSortKey
 * recovers the sub id from that key before padding both ids, so rows sort by group and then by
 * number within the group.
 */
package model;

/**
 * One ventilator, merged from the list reply entries that share its group and sub id.
 */
public class VentilatorItem {
    private String groupId = "";
    private String key = "";
    private String remark = "";
    private String deviceType = "";
    private String filterStatus = "";
    private String modeStatus = "";
    private String pollutionStatus = "";
    private String powerStatus = "";
    private String windPower = "";

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getFilterStatus() {
        return filterStatus;
    }

    public void setFilterStatus(String filterStatus) {
        this.filterStatus = filterStatus;
    }

    public String getModeStatus() {
        return modeStatus;
    }

    public void setModeStatus(String modeStatus) {
        this.modeStatus = modeStatus;
    }

    public String getPollutionStatus() {
        return pollutionStatus;
    }

    public void setPollutionStatus(String pollutionStatus) {
        this.pollutionStatus = pollutionStatus;
    }

    public String getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(String powerStatus) {
        this.powerStatus = powerStatus;
    }

    public String getWindPower() {
        return windPower;
    }

    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    /**
     * The key is "groupId_subId". Both ids are right-aligned in fixed width, so numeric ids sort
     * by value and a group's devices stay together.
     */
    public String getSortKey() {
        // Strips the "groupId_" prefix. A key without that prefix is used whole: groupId "1" with
        // key "7" gives subId "7".
        String subId = key.startsWith(groupId + "_") ? key.substring(groupId.length() + 1) : key;
        // Example: group "2" with keys "2_9" and "2_10" gives "    2_    9" and "    2_   10", so
        // 9 sorts before 10 even though the raw "2_10" comes before "2_9".
        return String.format("%5s_%5s", groupId, subId);
    }
}
