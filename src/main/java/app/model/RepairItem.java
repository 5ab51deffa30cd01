/*
 * Holds one repair request as strings set one by one. Getters expose the remark as title, the
 * registration date, the type name as kind, the progress name as status, the registrant id and the
 * request sequence number. The dong, ho, type and progress codes and the repair time have no
 * getter. Every getter returns the stored reference, null if its setter was never called.
 */
package app.model;

public class RepairItem {
    private String dong;
    private String ho;
    private String repairInfoSeq;
    private String repairType;
    private String repairTypeName;
    private String repairRemark;
    private String repairProgress;
    private String repairProgressName;
    private String repairTime;
    private String regId;
    private String regDate;

    public void setDong(String dong) {
        this.dong = dong;
    }

    public void setHo(String ho) {
        this.ho = ho;
    }

    public void setRepairInfoSeq(String repairInfoSeq) {
        this.repairInfoSeq = repairInfoSeq;
    }

    public void setRepairType(String repairType) {
        this.repairType = repairType;
    }

    public void setRepairTypeName(String repairTypeName) {
        this.repairTypeName = repairTypeName;
    }

    public void setRepairRemark(String repairRemark) {
        this.repairRemark = repairRemark;
    }

    public void setRepairProgress(String repairProgress) {
        this.repairProgress = repairProgress;
    }

    public void setRepairProgressName(String repairProgressName) {
        this.repairProgressName = repairProgressName;
    }

    public void setRepairTime(String repairTime) {
        this.repairTime = repairTime;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    /**
     * The title is the free-text remark, not a separate title field.
     */
    public String getTitle() {
        return repairRemark;
    }

    public String getDate() {
        return regDate;
    }

    public String getKind() {
        return repairTypeName;
    }

    public String getStatus() {
        return repairProgressName;
    }

    public String getRegId() {
        return regId;
    }

    /**
     * Returns repairInfoSeq, the request's sequence number.
     */
    public String getSeqNum() {
        return repairInfoSeq;
    }
}
