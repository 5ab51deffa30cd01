/*
 * Holds a title and a date string, with the date read back as the subtitle.
 */
package app.model;

public class GoOutItem {
    private String title;
    private String date;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return date;
    }
}
