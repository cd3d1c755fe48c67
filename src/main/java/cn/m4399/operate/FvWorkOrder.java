/*
 * Holds a user id and an order number, both fixed at construction, plus an optional passthrough
 * string set through the chainable setPassthrough. getPassthrough falls back to the text {} while
 * none is set, whereas toString prints the raw field, showing null.
 */
package cn.m4399.operate;

public class FvWorkOrder {
    public final String uid;
    public final String orderNo;

    private String passthrough;

    public FvWorkOrder(String uid, String orderNo) {
        this.uid = uid;
        this.orderNo = orderNo;
    }

    public String getPassthrough() {
        return null == passthrough ? "{}" : passthrough;
    }

    @Override
    public String toString() {
        return "FvWorkOrder{" +
                "uid='" + uid + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", passthrough='" + passthrough + '\'' +
                '}';
    }

    public FvWorkOrder setPassthrough(String passthrough) {
        this.passthrough = passthrough;
        return this;
    }
}
