/*
 * Heating controller bean with getter and setter pairs over ten string fields. Each field starts
 * as "", so a read before any set returns an empty string. The setters store what they are given,
 * null included, with no parsing or range check, so temperatures and limits stay as text.
 */
package model;

/**
 * One heating room controller, or the group entry of a heating group (empty subId), built from
 * the heating list reply. The heating tree list reads and changes the same object.
 */
public class DeviceInfo extends GroupedDevice {
    private String name = "";
    private String reservation = "";
    private String settingTemp = "";
    private String currentTemp = "";
    /**
     * The field is named floatValue because float is a Java keyword; the accessors are getFloat
     * and setFloat.
     */
    private String floatValue = "";
    /**
     * The limits are stored as text, and nothing here checks settingTemp against them.
     */
    private String settingMax = "";
    private String settingMin = "";
    /**
     * Hot water, heating and mode are status texts stored exactly as given.
     */
    private String hotWater = "";
    private String heating = "";
    private String mode = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReservation() {
        return reservation;
    }

    public void setReservation(String reservation) {
        this.reservation = reservation;
    }

    public String getSettingTemp() {
        return settingTemp;
    }

    public void setSettingTemp(String settingTemp) {
        this.settingTemp = settingTemp;
    }

    public String getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(String currentTemp) {
        this.currentTemp = currentTemp;
    }

    public String getFloat() {
        return floatValue;
    }

    public void setFloat(String floatValue) {
        this.floatValue = floatValue;
    }

    public String getSettingMax() {
        return settingMax;
    }

    public void setSettingMax(String settingMax) {
        this.settingMax = settingMax;
    }

    public String getSettingMin() {
        return settingMin;
    }

    public void setSettingMin(String settingMin) {
        this.settingMin = settingMin;
    }

    public String getHotWater() {
        return hotWater;
    }

    public void setHotWater(String hotWater) {
        this.hotWater = hotWater;
    }

    public String getHeating() {
        return heating;
    }

    public void setHeating(String heating) {
        this.heating = heating;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
