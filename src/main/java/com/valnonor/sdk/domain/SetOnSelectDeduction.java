/*
 * DeductionDialog calls getDeduction with the picked coupon, or null for none.
 */
package com.valnonor.sdk.domain;

public interface SetOnSelectDeduction {
    void getDeduction(DeductionInfoResult.DataBean data);
}
