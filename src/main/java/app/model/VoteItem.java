/*
 * Holds one vote's details as set from outside; getters rename them. masterCode is the id, title
 * the subject, flag and detailFlag the vote info flags, and system and systemName the vote info
 * system code and name. Strings stay null and both int flags stay 0 until set.
 */
package app.model;

public class VoteItem {
    private String masterCode;
    private String title;
    private int flag;
    private String description;
    private String startDate;
    private String endDate;
    private String system;
    private String systemName;
    private int detailFlag;

    public void setMasterCode(String masterCode) {
        this.masterCode = masterCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public void setDetailFlag(int detailFlag) {
        this.detailFlag = detailFlag;
    }

    /**
     * The master code serves callers as the vote's identifier.
     */
    public String getId() {
        return masterCode;
    }

    public String getSubject() {
        return title;
    }

    /**
     * Returns flag as set; 0 when setFlag was never called.
     */
    public int getVoteInfoFlag() {
        return flag;
    }

    public String getDescription() {
        return description;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getVoteInfoSystem() {
        return system;
    }

    public String getVoteInfoSystemNm() {
        return systemName;
    }

    public int getVoteInfoDetailFlag() {
        return detailFlag;
    }
}
