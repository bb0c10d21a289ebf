/*
 * Runs the payment screen: it reads the order from the launching Intent, fetches the available pay
 * channels, lets the user pick a channel and an optional coupon, then submits the order and
 * reports the outcome through the static paymentListener. onCreate binds the views and then calls
 * readIntentExtras, which starts loadPayWays. The channel list that call stores in channelResult
 * backs the adapter, refreshView, requestCouponPrice and submitPay, so none of those can work
 * before it arrives. selectedIndex and couponId hold the shared selection, and both are read by
 * every later request. A submitted order ends as an immediate success, as an Alipay SDK payment
 * run on a worker thread, or as a web page whose return triggers checkOrder; onPaymentSuccess and
 * onPaymentError both close the screen.
 */
package com.valnonor.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.ChannelResult;
import com.valnonor.sdk.domain.DeductionInfoResult;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PayCheckCoupon;
import com.valnonor.sdk.domain.PayDataReuslt;
import com.valnonor.sdk.domain.PayResult;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.domain.SetOnSelectDeduction;
import com.valnonor.sdk.domain.ZbcResult;
import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.MResource;
import com.valnonor.sdk.util.HttpClient;
import com.valnonor.sdk.util.TaskExecutor;
import com.valnonor.sdk.util.Utils;
import com.valnonor.sdk.util.ResponseCallback;
import com.xcloudplay.messagesdk.MessageSdkHelper;
import com.xcloudplay.msgchannel.api.VeMessageChannelClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChargeActivity extends BaseActivity implements View.OnClickListener {

    public TextView discountView;

    public List<String> list = new ArrayList<>();
    /**
     * Index into channelResult.getData() of the highlighted pay channel; it starts at the first
     * entry and only a tap on a different row changes it.
     */
    public int selectedIndex = 0;
    public PayMethodAdapter adapter;
    /**
     * Set in onCreate with a default of 0.0 and read again in readIntentExtras with a default of
     * 1.0, so the later read decides the value when the extra is absent.
     */
    public Double money;
    public String roleId;
    public String serverId;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String attach;
    public Double discount;
    /**
     * Order number created locally once per screen; submitPay sends it, and checkOrder queries it
     * after the web payment returns.
     */
    public String tradeNo;
    public String sign;
    /**
     * Points at the live screen; onDestroy clears it only while it still refers to that same
     * object.
     */
    public static ChargeActivity instance;
    public Context context;
    /**
     * Receives every success or error report; it must be assigned before any outcome is reported,
     * because onPaymentSuccess and onPaymentError call it directly.
     */
    public static OnPaymentListener paymentListener;
    /**
     * Label of the coupon row; refreshView greys out and disables the row when this equals "不可使用".
     */
    public String deductionText = "请选择抵扣券";
    /**
     * Selected coupon id as sent to the server; "0" means no coupon, and then prices come from the
     * channel entry instead of channelResult's coupon data.
     */
    public String couponId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        money = getIntent().getDoubleExtra("money", 0.0);
        instance = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The layout is looked up by name through MResource, so the landscape and portrait layouts
        // must both define every view id that bindViews looks up.
        setContentView(MResource.getIdByName(this, "layout", ValnonorSDKAppService.isLandscape ? "ttw_charge_lan" : "ttw_charge"));
        bindViews();
        // Must follow bindViews, because it starts loadPayWays, whose callback fills listView and
        // the text views.
        readIntentExtras();
    }

    /**
     * 根据ListView 控件及其内部的字条目动态计算高度，之后对listview的高度进行赋值 *
     */
    public static void adjustListHeight(ListView listView) {
        try {
            if (listView == null) {
                return;
            }
            // The cast only accepts a PayMethodAdapter; any other adapter throws, and the catch
            // below leaves the list untouched.
            PayMethodAdapter listAdapter = (PayMethodAdapter) listView.getAdapter();
            int totalHeight = 0;
            if (listAdapter != null) {
                for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                    View listItem = listAdapter.getView(i, null, listView);
                    // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
                    // height regardless of the list's current size.
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                // Only portrait resizes the list; in landscape it keeps the height set by the
                // layout.
                if (!ValnonorSDKAppService.isLandscape) {
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    // Example: three rows of 120px with a 2px divider give 360 + 2 * 2 = 364px.
                    params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
                    listView.setLayoutParams(params);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public final void bindViews() {

        btnpay = this.findViewById(MResource.getIdByName(this, "id", "btn_pay"));
        btnpay.setOnClickListener(this);
        clear = this.findViewById(MResource.getIdByName(this, "id", "clear"));
        clear.setOnClickListener(this);
        listView = this.findViewById(MResource.getIdByName(this, "id", "lv_pay"));
        PropName = findViewById(MResource.getIdByName(this, "id", "PropName"));
        price = findViewById(MResource.getIdByName(this, "id", "price"));
        tv_deduction = findViewById(MResource.getIdByName(this, "id", "tv_deduction"));
        values = findViewById(MResource.getIdByName(this, "id", "values"));
        discountView = findViewById(MResource.getIdByName(this, "id", "discount"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the row that is already selected returns early, so the chosen coupon and
                // prices stay as they are.
                if (selectedIndex == i) {
                    return;
                } else if (channelResult.getData().get(i).getPaytype().equals("mdq")) {
                    deductionText = "不可使用";
                } else {
                    deductionText = "请选择抵扣券";
                }
                // The coupon is dropped on every channel change because its price was fetched for
                // the previous channel's type.
                couponId = "0";
                selectedIndex = i;
                // refreshView updates the prices, and notifyDataSetChanged redraws the rows so
                // getView moves the check mark to the new selectedIndex.
                refreshView();
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == clear.getId()) {
            // Closing reports a cancel with code -10 and finishes; since onBackPressed is empty,
            // this is the only way out before paying.
            onPaymentError("取消支付", -10);
        } else if (v.getId() == btnpay.getId()) {
            // Clickability is turned off before the request so repeated taps cannot send a second
            // pay request while the first is pending.
            btnpay.setClickable(false);
            submitPay();
        }
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        money = intent.getDoubleExtra("money", 1.0);
        productName = intent.getStringExtra("productname");
        productDesc = intent.getStringExtra("productdesc");
        callbackUrl = intent.getStringExtra("fcallbackurl");
        attach = intent.getStringExtra("attach");
        discount = intent.getDoubleExtra("discount", 1);
        // Generated here rather than taken from the Intent, so each opening of the screen gets a
        // fresh order number.
        tradeNo = Utils.createOrderId();
        sign = intent.getStringExtra("sign");
        //加载支付方式
        loadPayWays();
    }

    public final void loadPayWays() {

        Map<String, Object> params = new HashMap<>();
        params.put("appid", ValnonorSDKAppService.appId);
        params.put("username", ValnonorSDKAppService.userInfo.username);
        params.put("gameid", ValnonorSDKAppService.gameId);
        params.put("cpsId", ValnonorSDKAppService.cpsId);
        params.put("money", money + "");
        HttpClient.getInstance().request("http://sdk.example/sdkapicouponv2/PayBillionv5/getPayWay", params,
                new ResponseCallback<ChannelResult>() {
                    @Override
                    public void onSuccess(ChannelResult result) {
                        if (result != null) {
                            // Only the string code "1" counts as success; channelResult must be
                            // stored before the adapter is created, because getCount and getView
                            // read it.
                            if (result.getCode().equals("1")) {
                                channelResult = result;
                                adapter = new PayMethodAdapter();
                                listView.setAdapter(adapter);
                                // Called after setAdapter, because adjustListHeight measures rows
                                // through the list's adapter.
                                adjustListHeight(listView);
                                refreshView();
                            } else {
                                // Any other code closes the screen with error code 24 and shows
                                // the server's message.
                                onPaymentError("" + result.getMsg(), 24);
                                Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            onPaymentError("网络异常!", -4);
                            Toast.makeText(context, "网络异常!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A transport failure is routed into the null-result branch, so it reports
                        // error -4.
                        onSuccess(null);
                    }
                });
    }

    public final void refreshView() {
        PropName.setText(productName + "");
        // Price, payable amount and discount all come from the entry at selectedIndex, so this
        // needs channelResult to be loaded.
        price.setText(channelResult.getData().get(selectedIndex).getMoney_str());
        tv_deduction.setText(deductionText);

        // The payable amount comes from the channel entry when couponId is "0"; otherwise it comes
        // from the coupon data that requestCouponPrice stored.
        values.setText(couponId.equals("0") ? channelResult.getData().get(selectedIndex).getAmount_str() : channelResult.getCoupondata().getAmount_str());
        discountView.setText(channelResult.getData().get(selectedIndex).getDiscount());
        // The listener is replaced on every refresh, so the dialog always receives the current
        // money, couponId and channel type.
        tv_deduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeductionDialog deductionDialog = new DeductionDialog();
                deductionDialog.setDeductionData(new SetOnSelectDeduction() {
                    @Override
                    public void getDeduction(DeductionInfoResult.DataBean data) {
                        // A null selection means the user cleared the coupon; both branches ask
                        // the server for a price so that coupondata and couponId stay consistent.
                        if (data != null) {
                            couponId = data.getCid() + "";
                            requestCouponPrice(couponId);
                            // Example: pay_money 100 and coupon_money 10 give the label
                            // "满100元减10抵扣券".
                            deductionText = "满" + data.getPay_money() + "元减" + data.getCoupon_money() + "抵扣券";
                        } else {
                            couponId = "0";
                            requestCouponPrice(couponId);
                            deductionText = "请选择抵扣券";
                        }
                    }
                }, money, couponId,
                        channelResult.getData().get(selectedIndex).getPaytype()
                );
                deductionDialog.show(getSupportFragmentManager(), DeductionDialog.class.getName());
            }
        });
        // This check runs after setOnClickListener because Android's setOnClickListener makes the
        // view clickable again; in this order the disabled state is the one that sticks.
        if (deductionText.equals("不可使用")) {
            tv_deduction.setTextColor(Color.parseColor("#aaaaaa"));
            tv_deduction.setClickable(false);
        } else {
            tv_deduction.setTextColor(Color.parseColor("#2598ff"));
            tv_deduction.setClickable(true);
        }
    }

    public final void requestCouponPrice(String cid) {

        Map<String, Object> params = new HashMap<>();
        // The quote is computed for the selected channel type, the original money and the coupon
        // id, with "0" meaning no coupon.
        params.put("z", channelResult.getData().get(selectedIndex).getPaytype());
        params.put("c", ValnonorSDKAppService.userInfo.username);
        params.put("f", ValnonorSDKAppService.gameId);
        params.put("os", "an");
        params.put("j", ValnonorSDKAppService.appId);
        params.put("p", money);
        params.put("cid", cid);
        HttpClient.getInstance().request("http://sdk.example/sdkapicouponv2/Commonpayv5/pre_pay", params,
                new ResponseCallback<PayCheckCoupon>() {
                    @Override
                    public void onSuccess(PayCheckCoupon result) {
                        // On code 1 the server's amount replaces coupondata, which refreshView and
                        // submitPay read while couponId is not "0".
                        if (result != null && result.getCode() == 1) {
                            ChannelResult.CouponDTO cd=new ChannelResult.CouponDTO();
                            cd.setAmount(result.getData().getAmount());
                            cd.setAmount_str(result.getData().getAmount_str());
                            channelResult.setCoupondata(cd);
                            refreshView();
                        } else {
                            // Any rejection drops the coupon, so the prices shown fall back to the
                            // channel entry.
                            couponId = "0";
                            deductionText = "请选择抵扣券";
                            refreshView();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Transport errors take the same path as a rejection and clear the coupon.
                        onSuccess(null);
                    }
                });

    }



    public TextView PropName;
    public TextView price;
    public TextView tv_deduction;
    public TextView values;
    public ImageView clear;
    public Button btnpay;
    public ListView listView;
    public ChannelResult channelResult;
    /**
     * Supplies one row for each entry in channelResult.getData(), in server order, so a row
     * position equals the index used by selectedIndex.
     */
    public class PayMethodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return channelResult.getData().size();
        }

        @Override
        public Object getItem(int i) {
            return channelResult.getData().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored, so each row is
            // rebuilt from selectedIndex after notifyDataSetChanged.
            view = ViewGroup.inflate(context, MResource.getIdByName(context, "layout", "ttw_charge_list"), null);
            TextView title = view.findViewById(MResource.getIdByName(context, "id", "tv_paymethod"));
            ImageView icon = view.findViewById(MResource.getIdByName(context, "id", "iv_payicon"));
            TextView balance = view.findViewById(MResource.getIdByName(context, "id", "tv_balance"));
            ImageView select = view.findViewById(MResource.getIdByName(context, "id", "select"));
            // The selected row gets the valnonor_crossout2 image and every other row gets
            // valnonor_crossout1.
            if (selectedIndex == i) {
                select.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_crossout2"));
            } else {
                select.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_crossout1"));
            }
            // "zfb" and "wx" entries use bundled icons; any other type shows its balance and loads
            // its icon from the URL the server sent.
            switch (channelResult.getData().get(i).getPaytype()) {
                case "zfb":
                    balance.setText("");
                    icon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_pay_alipaynormal_btn"));
                    break;
                case "wx":
                    title.setText("");
                    icon.setImageResource(MResource.getIdByName(context, "drawable", "valnonor_wechat_icon_normal"));
                    break;
                default:
                    balance.setText("余额:" + channelResult.getData().get(i).getYue());
                    Utils.loadImage(channelResult.getData().get(i).getIcon(), icon, 0);
                    break;
            }
            title.setText(channelResult.getData().get(i).getName());

            return view;
        }
    }

    @Override
    public void onBackPressed() {

    }

    public void submitPay() {

        Map<String, Object> params = new HashMap<>();
        params.put("z", channelResult.getData().get(selectedIndex).getPaytype());//支付类型
        // Sends the coupon-adjusted amount when a coupon is selected, otherwise the channel's own
        // amount; "p" below always carries the original money.
        params.put("b",
                couponId.equals("0") ? channelResult.getData().get(selectedIndex).getAmount() : channelResult.getCoupondata().getAmount()
        );//交易金额
        params.put("c", ValnonorSDKAppService.userInfo.username);//账号
        params.put("d", roleId);
        params.put("e", serverId);//区服信息
        params.put("f", ValnonorSDKAppService.gameId);
        params.put("os", "an");
        params.put("tr", ValnonorSDKAppService.userInfo.trumpetusername);
        params.put("x", tradeNo);
        params.put("h", ValnonorSDKAppService.deviceInfo.imeil);
        params.put("j", ValnonorSDKAppService.appId);
        params.put("k", ValnonorSDKAppService.cpsId);//cpsid
        params.put("l", productName);
        params.put("y", productDesc);
        params.put("n", attach);
        params.put("p", money);
        params.put("cid", couponId);
        params.put("sign", sign);
        // "1" tells the server the game is running in the cloud runtime, "0" otherwise.
        params.put("yun", VeMessageChannelClient.getInstance().isCloudRuntime()?"1":"0");
        HttpClient.getInstance().request("http://sdk.example/sdkapicouponv2/Commonpayv6/pay", params,
                new ResponseCallback<PayDataReuslt>() {
                    @Override
                    public void onSuccess(PayDataReuslt result) {
                        if (result != null) {
                            // Code 11 means the order is already settled, so success is reported
                            // with no further step.
                            if (result.getCode() == 11) {
                                onPaymentSuccess("支付成功!");
                                return;
                            }
                            if (result.getCode() == 1) {
                                // With code 1, empty app and h5 strings mean nothing is left to
                                // pay; a non-empty app string is an Alipay order string; otherwise
                                // the h5 page is opened.
                                if (result.getData().getApp().equals("") && result.getData().getH5().equals("")){
                                    onPaymentSuccess("支付成功!");
                                    try {
                                        Double.parseDouble(couponId.equals("") ? channelResult.getData().get(selectedIndex).getAmount() : channelResult.getCoupondata().getAmount());
                                    } catch (Exception ignored) {
                                    }
                                }else if(!result.getData().getApp().equals("")){//调起支付宝
                                    startAlipay(result.getData().getApp());
                                }else{//h5跳转
                                    // The web page runs in JZWebPayActivity under request code
                                    // 300, and onActivityResult picks up its return.
                                    Intent intent = new Intent(ChargeActivity.this, JZWebPayActivity.class);
                                    intent.putExtra("url", result.getData().getH5());
                                    intent.putExtra("type", channelResult.getData().get(selectedIndex).getPaytype());
                                    intent.putExtra("refer", result.getData().getRefer());
                                    startActivityForResult(intent, 300);
                                }

                            } else {
                                // Any code other than 1 or 11 reports error -2 with the server's
                                // message.
                                onPaymentError(result.getMsg(), -2);
                                Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            onPaymentError("网络异常!", -1);
                            Toast.makeText(context, "网络异常！", Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        onSuccess(null);
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 300:
                // Only a result code of 300 from the web page starts the order check; any other
                // result leaves the screen open.
                if (resultCode == 300) {
                    checkOrder(tradeNo);
                }
                break;
        }
    }

    public void startAlipay(String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on the TaskExecutor thread, and the
        // outcome is posted back to the main looper before the listener is called and finish()
        // runs.
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ChargeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                PayResult payResult = new PayResult(result);
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the result status "9000" counts as success; any other status
                        // reports error -3.
                        if ("9000".equals(payResult.getResultStatus())) {
                            onPaymentSuccess("支付成功");
                            try {
                                Double.parseDouble(couponId.equals("") ? channelResult.getData().get(selectedIndex).getAmount() : channelResult.getCoupondata().getAmount());
                            } catch (Exception ignored) {
                            }
                        } else {
                            onPaymentError("支付失败", -3);
                        }
                    }
                });
            }
        });
    }

    public final void checkOrder(String orderNo) {
        Map<String, Object> params = new LinkedHashMap<>();
        // The locally generated tradeNo is the only key the check sends.
        params.put("orderid", orderNo);
        HttpClient.getInstance().request("http://sdk.example/sdkapicouponv2/pay/checkorder", params,
                new ResponseCallback<ZbcResult>() {
                    @Override
                    public void onSuccess(ZbcResult result) {
                        // getZ() equal to 1 is treated as paid, but the message warns that the
                        // backend notification decides whether the web payment succeeded.
                        if (result != null && result.getZ() == 1) {
                            onPaymentSuccess("这不是准确回调，网页支付是否成功以后台通知为准");
                            try {
                                Double.parseDouble(couponId.equals("") ? channelResult.getData().get(selectedIndex).getAmount() : channelResult.getCoupondata().getAmount());
                            } catch (Exception ignored) {
                            }
                        } else {
                            onPaymentError("支付失败", -3);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // The error is logged and then reported the same way as an unpaid order,
                        // with code -3.
                        Logger.msg(e.getLocalizedMessage());
                        onPaymentError("支付失败", -3);
                    }
                });
    }

    public void onPaymentSuccess(String message) {
        PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
        paymentCallbackInfo.msg = message;
        // Reports the original money from the Intent, not the coupon-adjusted amount.
        paymentCallbackInfo.money = money;
        paymentListener.paymentSuccess(paymentCallbackInfo);
        finish();
    }

    /**
     * Every failure path ends here: the listener gets the message, the original money and the
     * code, and the screen closes.
     */
    public void onPaymentError(String message, int errorCode) {
        PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
        paymentErrorMsg.msg = message;
        paymentErrorMsg.money = money;
        paymentErrorMsg.code = errorCode;
        paymentListener.paymentError(paymentErrorMsg);
        finish();
    }

    @Override
    public void onDestroy() {//  销毁时  云环境下断开消息连接
        super.onDestroy();
        // Guards against clearing a newer instance that has already replaced this one.
        if (instance == this) {
            instance = null;
        }
        // The message connection is only closed when cloud messaging is enabled and the app is
        // running in the cloud.
        if (ValnonorSDKAppService.useCloudMessage && MessageSdkHelper.isRunningOnCloud()) {
            MessageSdkHelper.disconnect();
        }
    }

}
