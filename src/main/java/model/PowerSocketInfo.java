/*
 * Holds one smart power socket's reply values as strings, each starting as "", for the socket
 * screen to read. Two status getters turn their strings into booleans by comparing them with
 * StatusValues.onValue. getLimit reads back the auto-block setting value. The type value is only
 * written here and never read.
 */
package model;

import constants.StatusValues;

/**
 * One IoT power socket, merged from the list reply entries that share its group and sub id.
 */
public class PowerSocketInfo extends GroupedDevice {
    private String name = "";
    private String type = "";
    private String autoBlock = "";
    private String autoBlockSetting = "";
    private String blockCriteria = "";
    private String currentUsage = "";
    private String overload = "";
    private String connectionStatus = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAutoBlock() {
        return autoBlock;
    }

    public void setAutoBlock(String autoBlock) {
        this.autoBlock = autoBlock;
    }

    public void setAutoBlockSetting(String autoBlockSetting) {
        this.autoBlockSetting = autoBlockSetting;
    }

    /**
     * The auto-block limit in watts, as set by the AutoBlockSetting entry.
     */
    public String getLimit() {
        // Reads the same field that setAutoBlockSetting writes, so no separate limit is stored.
        return autoBlockSetting;
    }

    public String getBlockCriteria() {
        return blockCriteria;
    }

    public void setBlockCriteria(String blockCriteria) {
        this.blockCriteria = blockCriteria;
    }

    public String getCurrentUsage() {
        return currentUsage;
    }

    public void setCurrentUsage(String currentUsage) {
        this.currentUsage = currentUsage;
    }

    public void setOverload(String overload) {
        this.overload = overload;
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public boolean isConnected() {
        // Calling equals on the constant keeps a null status passed through the setter from
        // throwing. Any value other than the on value reads as not connected.
        return StatusValues.onValue.equals(connectionStatus);
    }

    public boolean isOverloaded() {
        return StatusValues.onValue.equals(overload);
    }
}
