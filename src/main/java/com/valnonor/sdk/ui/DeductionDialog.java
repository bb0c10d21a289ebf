/*
 * Shows a pick list whose first row means no coupon and whose other rows are coupons fetched from
 * coupon_list, then hands the pick to the listener. setDeductionData must run before the dialog is
 * shown, because onCreateDialog sends its params and a pick calls its listener. Coupon rows are
 * added on the main thread when the answer arrives, so the list can grow while it is on screen.
 */
package com.valnonor.sdk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.DeductionInfoResult;
import com.valnonor.sdk.domain.SetOnSelectDeduction;
import com.valnonor.sdk.util.HttpClient;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Lists the player's coupons for the money and pay way, and a choice of none. */
public class DeductionDialog extends DialogFragment {

    public SetOnSelectDeduction listener;
    public Map<String, Object> params = new HashMap<>();
    /**
     * Kept in step with the adapter after its no-coupon row, so row i is coupons.get(i - 1).
     */
    public List<DeductionInfoResult.DataBean> coupons = new ArrayList<>();

    /** The coupons are asked for with pre_pay's parameters. */
    public void setDeductionData(SetOnSelectDeduction listener, Double money, String couponId, String payType) {
        this.listener = listener;
        params.put("z", payType);
        // Throws NullPointerException unless userInfo was set, as the game does after login.
        params.put("c", ValnonorSDKAppService.userInfo.username);
        params.put("f", ValnonorSDKAppService.gameId);
        params.put("os", "an");
        params.put("j", ValnonorSDKAppService.appId);
        params.put("p", money);
        params.put("cid", couponId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        // Added before loading, so this row stays at index 0, which a pick maps to null.
        adapter.add("不使用抵扣券");
        loadCoupons(adapter);
        // A pick dismisses the dialog, and with it this fragment.
        return new AlertDialog.Builder(requireContext()).setTitle("选择抵扣券")
                .setAdapter(adapter, (dialog, which) -> listener.getDeduction(which == 0 ? null : coupons.get(which - 1)))
                .create();
    }

    public final void loadCoupons(ArrayAdapter<String> adapter) {
        HttpClient.getInstance().request("http://sdk.example/sdkapicouponv2/Commonpayv5/coupon_list", params,
                new ResponseCallback<DeductionInfoResult>() {
                    @Override
                    public void onSuccess(DeductionInfoResult result) {
                        // A null or unreadable answer, or any code other than 1, adds no rows.
                        if (result != null && result.getCode() == 1 && result.getData() != null) {
                            for (DeductionInfoResult.DataBean coupon : result.getData()) {
                                coupons.add(coupon);
                                // Example: two coupons give rows none, A, B, and picking row 2
                                // passes B. ArrayAdapter.add refreshes the list already shown.
                                adapter.add("满" + coupon.getPay_money() + "元减" + coupon.getCoupon_money() + "抵扣券");
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure only the no-coupon row remains.
                        Logger.msg(e.getLocalizedMessage());
                    }
                });
    }
}
