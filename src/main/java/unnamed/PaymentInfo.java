package unnamed;

/**
 * An order id, remark and amount; the agreement parser keeps one paragraph in each
 * (type code, text, text size).
 */
public class PaymentInfo {

    private String orderId;
    private String remark;
    private float amount;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
