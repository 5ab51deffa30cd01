package model;

/** A device row of a list reply, or the group entry of its group (empty subId). */
public abstract class GroupedDevice {
    private String groupId = "";
    private String subId = "";

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    /**
     * Ids right-aligned in fixed width, so numeric ids sort by value and the group entry (empty
     * subId) sorts ahead of its devices.
     */
    public String getSortKey() {
        return String.format("%5s_%5s", groupId, subId);
    }
}
