/*
 * Holds one visitor record; the location is read as the name and the date as the detail, and the
 * video id has its own getter.
 */
package app.model;

public class VisitorItem {
    private String date;
    private String videoId;
    private String location;
    /**
     * Set but has no getter.
     */
    private String status;

    public void setDate(String date) {
        this.date = date;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getName() {
        return location;
    }

    public String getDetail() {
        return date;
    }
}
