/*
 * Holds one board post, filled field by field through setters with no parsing or checks. Readers
 * get the title, the registration date as subtitle and the sequence as board id. Any field never
 * set reads as null.
 */
package app.model;

public class BoardItem {
    private String seq;
    private String type;
    private String contents;
    private String title;
    private String importance;
    private String regId;
    private String regDate;
    private String filePath;
    private String views;

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImportance(String importance) {
        this.importance = importance;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The subtitle is the registration date, not a field of its own.
     */
    public String getSubtitle() {
        return regDate;
    }

    public String getBoardSeq() {
        return seq;
    }
}
