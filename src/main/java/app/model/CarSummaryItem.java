/*
 * Holds a short car record whose getters rename fields for a row: name is the car number, value
 * the location and summary the time.
 */
package app.model;

public class CarSummaryItem {
    private String carNumber;
    private String location;
    private String time;

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return carNumber;
    }

    public String getValue() {
        return location;
    }

    public String getSummary() {
        return time;
    }
}
