/*
 * An int code and a CouponDTO, the same type ChannelResult.coupondata holds.
 */
package com.valnonor.sdk.domain;

public class PayCheckCoupon {
    private int code;
    private ChannelResult.CouponDTO data;

    public int getCode() { return code; }
    public ChannelResult.CouponDTO getData() { return data; }
}
