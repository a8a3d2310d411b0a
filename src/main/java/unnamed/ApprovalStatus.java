package unnamed;

/**
 * The audit status of a producer's submitted info and, when refused, the reason.
 */
public class ApprovalStatus {

    private String status;
    private String refuseReason;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return refuseReason;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }
}
