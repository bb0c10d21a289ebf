/*
 * Server's answer listing pay ways for an amount. Most fields have getters only, so they can be
 * set only by reflection, as Gson does. code is a String here, unlike the int code of the other
 * answers.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class ChannelResult {
    private String code;
    private String msg;
    private List<DataBean> data;
    private CouponDTO coupondata;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public List<DataBean> getData() { return data; }
    public CouponDTO getCoupondata() { return coupondata; }
    /**
     * coupondata alone has a setter. Its CouponDTO type is also PayCheckCoupon's data, so a
     * checked coupon's amounts can replace the ones that came with the list.
     */
    public void setCoupondata(CouponDTO coupondata) { this.coupondata = coupondata; }

    /**
     * One entry of data. Every value, money and discount included, stays the server's text, so
     * nothing here does arithmetic or formatting.
     */
    public static class DataBean {
        private String paytype;
        private String name;
        private String money_str;
        private String amount;
        private String amount_str;
        private String discount;
        private String yue;
        private String icon;

        public String getPaytype() { return paytype; }
        public String getName() { return name; }
        public String getMoney_str() { return money_str; }
        public String getAmount() { return amount; }
        public String getAmount_str() { return amount_str; }
        public String getDiscount() { return discount; }
        public String getYue() { return yue; }
        public String getIcon() { return icon; }
    }

    public static class CouponDTO {
        private String amount;
        private String amount_str;

        public String getAmount() { return amount; }
        public void setAmount(String amount) { this.amount = amount; }
        public String getAmount_str() { return amount_str; }
        public void setAmount_str(String amount_str) { this.amount_str = amount_str; }
    }
}
