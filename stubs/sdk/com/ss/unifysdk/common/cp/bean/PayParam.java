package com.ss.unifysdk.common.cp.bean;

/**
 * Stand-in for the unified game SDK (not served by any registry): one order to pay.
 */
public class PayParam {
    private String cpOrderId;
    private int price;
    private String productDesc;
    private String productName;
    private String productId;
    private String cpNotifyUrl;
    private String extend;

    public PayParam setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
        return this;
    }

    public PayParam setPrice(int price) {
        this.price = price;
        return this;
    }

    public PayParam setProductDesc(String productDesc) {
        this.productDesc = productDesc;
        return this;
    }

    public PayParam setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public PayParam setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public PayParam setCpNotifyUrl(String cpNotifyUrl) {
        this.cpNotifyUrl = cpNotifyUrl;
        return this;
    }

    public PayParam setExtend(String extend) {
        this.extend = extend;
        return this;
    }

    @Override
    public String toString() {
        return "cpOrderId=" + cpOrderId + " price=" + price + " productDesc=" + productDesc + " productName="
                + productName + " productId=" + productId + " cpNotifyUrl=" + cpNotifyUrl + " extend=" + extend;
    }
}
