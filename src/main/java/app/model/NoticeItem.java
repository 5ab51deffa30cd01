/*
 * Holds one notice with title, date and body, plus an int expanded flag read and written through
 * getExpanded and setExpanded.
 */
package app.model;

public class NoticeItem {
    private String title;
    private String date;
    private String contents;
    /**
     * Starts at 0 until setExpanded is called.
     */
    private int expanded;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return date;
    }

    public String getContent() {
        return contents;
    }

    public int getExpanded() {
        return expanded;
    }

    public void setExpanded(int expanded) {
        this.expanded = expanded;
    }
}
