/*
 * Holds one parcel-delivery record as strings from setters. Getters pick the display pieces: the
 * delivery type name as title, the event type name as content, the arrive time, and the raw box
 * info, not its name, as note. The deliveryType and eventType codes and boxInfoName have no
 * getter.
 */
package app.model;

public class DeliveryInfo {
    private String deliveryType;
    private String deliveryTypeName;
    private String eventType;
    private String eventTypeName;
    private String boxInfo;
    private String boxInfoName;
    private String arriveTime;

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public void setDeliveryTypeName(String deliveryTypeName) {
        this.deliveryTypeName = deliveryTypeName;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }

    public void setBoxInfo(String boxInfo) {
        this.boxInfo = boxInfo;
    }

    public void setBoxInfoName(String boxInfoName) {
        this.boxInfoName = boxInfoName;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getTitle() {
        return deliveryTypeName;
    }

    public String getContent() {
        return eventTypeName;
    }

    public String getTime() {
        return arriveTime;
    }

    public String getNote() {
        return boxInfo;
    }
}
