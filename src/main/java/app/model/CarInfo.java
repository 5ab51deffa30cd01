/*
 * Holds one vehicle entry or exit record as raw strings. The title is the car number, the subtitle
 * the direction name and the detail the in/out time.
 */
package app.model;

public class CarInfo {
    private String carNo;
    private String directionName;
    private String imagePath;
    private String inOutTime;

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public void setDirectionName(String directionName) {
        this.directionName = directionName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setInOutTime(String inOutTime) {
        this.inOutTime = inOutTime;
    }

    public String getTitle() {
        return carNo;
    }

    public String getSubtitle() {
        return directionName;
    }

    public String getDetail() {
        return inOutTime;
    }
}
