/*
 * Holds one door entry record. Getters return the date, the user as name and the event type name
 * as amount.
 */
package app.model;

public class DoorEvent {
    private String eventDate;
    private String eventType;
    private String eventTypeName;
    private String eventUser;

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventTypeName(String eventTypeName) {
        this.eventTypeName = eventTypeName;
    }

    public void setEventUser(String eventUser) {
        this.eventUser = eventUser;
    }

    public String getDate() {
        return eventDate;
    }

    public String getName() {
        return eventUser;
    }

    public String getAmount() {
        return eventTypeName;
    }

    /**
     * True only for an event type of exactly "1"; null or any other code gives false.
     */
    public boolean isIn() {
        return "1".equals(eventType);
    }
}
