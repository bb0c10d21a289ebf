/*
 * Answer to DeductionDialog's coupon_list request: the dialog lists data only when code is 1,
 * showing each entry as 满pay_money元减coupon_money抵扣券.
 */
package com.valnonor.sdk.domain;

import java.util.List;

public class DeductionInfoResult {
    private int code;
    private List<DataBean> data;

    public int getCode() { return code; }
    public List<DataBean> getData() { return data; }

    public static class DataBean {
        private String cid;
        private String pay_money;
        private String coupon_money;

        public String getCid() { return cid; }
        public String getPay_money() { return pay_money; }
        public String getCoupon_money() { return coupon_money; }
    }
}
