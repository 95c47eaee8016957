/*
 * Carries one payment, with the paying role's fields inherited from RoleInfo. XwSDK.pay sends the
 * price, orderId, ext and role fields to the server's /order. It then stores the server's "data"
 * in serverPayData before the plugin pays. orderId is also the id that notifyPaySuccess hands back
 * to the game.
 */
package com.lorvetor.sdk.api;

/**
 * A payment, made by the role whose fields it carries.
 */
public class PayInfo extends RoleInfo {
    private int price;
    private String orderId;
    private String ext;
    /**
     * The order the SDK server created for this payment, as JSON text (CpOrderId, CpUserInfo,
     * Amount).
     */
    private String serverPayData;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }
}
