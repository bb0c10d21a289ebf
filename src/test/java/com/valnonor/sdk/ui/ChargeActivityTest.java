/*
 * Drives ChargeActivity end to end against the local server: opening, switching pay ways, picking
 * coupons, cancelling, paying by balance, Alipay and the web page, network failures and cloud
 * disconnect. The test is the payment listener, so success and error hold the last outcome. Each
 * wait runs idleUntil because answers arrive through the main looper.
 */
package com.valnonor.sdk.ui;

import static com.valnonor.sdk.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.valnonor.sdk.TestSupport;
import com.valnonor.sdk.ValnonorSDKAppService;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.util.MResource;
import com.xcloudplay.messagesdk.MessageSdkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ChargeActivityTest implements OnPaymentListener {
    private SdkServer server;
    private PaymentCallbackInfo success;
    private PaymentErrorMsg error;
    private ActivityController<ChargeActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServerAndLogin();
        // Each test starts with this Alipay result. payEndsAsTheServerAndAlipaySay shows that it
        // ends the default pay way in error -3, then switches to 9000 for success.
        PayTask.resultStatus = "6001";
        // Static, so every ChargeActivity in the test reports here.
        ChargeActivity.paymentListener = this;
    }

    @Override
    public void paymentSuccess(PaymentCallbackInfo callbackInfo) {
        success = callbackInfo;
    }

    @Override
    public void paymentError(PaymentErrorMsg errorMsg) {
        error = errorMsg;
    }

    /**
     * setup runs create through resume. The wait ends when the pay ways are loaded, or when
     * opening has already failed, as it does with money 0.
     */
    private ChargeActivity open(double money) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class)
                .putExtra("money", money).putExtra("productname", "60钻石");
        controller = Robolectric.buildActivity(ChargeActivity.class, intent).setup();
        ChargeActivity activity = controller.get();
        idleUntil(() -> activity.channelResult != null || error != null);
        return activity;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Builds a fresh row view from the adapter, so it shows the adapter's current state rather
     * than what is on screen.
     */
    private static View row(ChargeActivity activity, int row, String id) {
        return activity.adapter.getView(row, null, activity.listView).findViewById(MResource.getIdByName(activity, "id", id));
    }

    /**
     * The drawable resource the row's select image was made from, compared with valnonor_crossout2
     * to see which row is ticked.
     */
    private static int tick(ChargeActivity activity, int row) {
        return shadowOf(((ImageView) row(activity, row, "select")).getDrawable()).getCreatedFromResId();
    }

    private void pay(ChargeActivity activity) throws Exception {
        // Cleared so the wait sees this pay's outcome. A started activity, the web pay page, is
        // the third possible end.
        success = null;
        error = null;
        activity.btnpay.performClick();
        idleUntil(() -> success != null || error != null || shadowOf(activity).peekNextStartedActivity() != null);
    }

    private static ListView openCoupons(ChargeActivity activity, int rows) throws Exception {
        activity.tv_deduction.performClick();
        // Runs the dialog fragment's show now, so getLatestDialog is its AlertDialog. The wait
        // covers coupons that arrive later; rows includes the no-coupon row.
        activity.getSupportFragmentManager().executePendingTransactions();
        ListView coupons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        idleUntil(() -> coupons.getCount() == rows);
        return coupons;
    }

    @Test
    public void openShowsThePayWaysForTheMoney() throws Exception {
        ChargeActivity activity = open(6);
        assertEquals("60钻石", text(activity.PropName));
        assertEquals("¥6.00", text(activity.price));
        assertEquals("¥6.00", text(activity.values));
        assertEquals("无折扣", text(activity.discountView));
        assertEquals("余额:0", text((TextView) row(activity, 2, "tv_balance")));

        ValnonorSDKAppService.isLandscape = true;
        assertEquals(0, open(6).listView.getLayoutParams().height);
    }

    @Test
    public void openRefusedEndsInError24() throws Exception {
        open(0);
        assertEquals(24, error.code);
    }

    @Test
    public void switchingPayWayMovesTheTickAndFigures() throws Exception {
        ChargeActivity activity = open(6);
        int ticked = MResource.getIdByName(activity, "drawable", "valnonor_crossout2");
        // Row 2 ticks and discounts 6 by 9折: 6 × 0.9 = 5.40.
        activity.listView.performItemClick(null, 2, 2);
        assertEquals(ticked, tick(activity, 2));
        assertNotEquals(ticked, tick(activity, 0));
        assertEquals("¥5.40", text(activity.values));
        assertEquals("9折", text(activity.discountView));

        activity.listView.performItemClick(null, 3, 3);
        assertEquals("不可使用", text(activity.tv_deduction));
        assertFalse(activity.tv_deduction.isClickable());
    }

    @Test
    public void couponPickAsksForTheNewAmount() throws Exception {
        ChargeActivity activity = open(30);
        // Three rows: no coupon, and two coupons for 30.
        ListView coupons = openCoupons(activity, 3);
        assertEquals("满30元减5抵扣券", coupons.getItemAtPosition(2));
        // Picking 满30元减5 makes the activity ask for the amount again, and 30 − 5 gives ¥25.00.
        coupons.performItemClick(null, 2, 2);
        idleUntil(() -> text(activity.values).equals("¥25.00"));
        assertEquals("满30元减5抵扣券", text(activity.tv_deduction));

        // Row 0 drops the coupon, so the amount goes back to ¥30.00 and the prompt text returns.
        openCoupons(activity, 3).performItemClick(null, 0, 0);
        idleUntil(() -> text(activity.values).equals("¥30.00"));
        assertEquals("请选择抵扣券", text(activity.tv_deduction));
    }

    @Test
    public void cancelEndsInError() throws Exception {
        ChargeActivity activity = open(6);
        // Cancelling reports at once, with no wait, and finishes the activity.
        activity.clear.performClick();
        assertEquals("取消支付", error.msg);
        assertEquals(-10, error.code);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payEndsAsTheServerAndAlipaySay() throws Exception {
        ChargeActivity activity = open(6);
        // Row 2 with no balance set fails with -2. After setBalance gives player1 10 ptb, the same
        // 6 succeeds.
        activity.listView.performItemClick(null, 2, 2);
        pay(activity);
        assertEquals(-2, error.code);

        server.setBalance("player1", "ptb", 10);
        activity = open(6);
        activity.listView.performItemClick(null, 2, 2);
        pay(activity);
        assertEquals("支付成功!", success.msg);

        // The default pay way follows PayTask.resultStatus: -3 with the setUp value, and success
        // with 9000.
        pay(open(6));
        assertEquals("支付失败", error.msg);
        assertEquals(-3, error.code);
        PayTask.resultStatus = "9000";
        pay(open(6));
        assertEquals("支付成功", success.msg);

        ChargeActivity covered = open(6);
        // Of the two coupons offered for 6, row 1 brings the amount to ¥0.00, and that pay
        // succeeds with 支付成功! like the balance pay.
        openCoupons(covered, 2).performItemClick(null, 1, 1);
        idleUntil(() -> text(covered.values).equals("¥0.00"));
        pay(covered);
        assertEquals("支付成功!", success.msg);
    }

    @Test
    public void webPayChecksTheOrderWhenThePlayerLeaves() throws Exception {
        ChargeActivity activity = open(6);
        // Row 1 pays through a web page, so pay ends by starting JZWebPayActivity for a result.
        activity.listView.performItemClick(null, 1, 1);
        pay(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        JZWebPayActivity web = Robolectric.buildActivity(JZWebPayActivity.class, started.intent).setup().get();
        // The WebView is the content view's only child, because JZWebPayActivity sets it as the
        // content view.
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://sdk.example/sdkapicouponv2/h5pay?orderid=" + activity.tradeNo, shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://sdk.example", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        web.onBackPressed();
        assertEquals(300, shadowOf(web).getResultCode());

        // Result 300 makes the activity check the order: while unpaid it gives -3, and after
        // markPaid the same result gives success.
        shadowOf(activity).receiveResult(started.intent, 300, null);
        idleUntil(() -> error != null);
        assertEquals(-3, error.code);
        server.markPaid(activity.tradeNo);
        shadowOf(activity).receiveResult(started.intent, 300, null);
        idleUntil(() -> success != null);
    }

    @Test
    public void networkErrorsDropTheCouponAndEndInErrors() throws Exception {
        ChargeActivity activity = open(30);
        ListView coupons = openCoupons(activity, 3);
        // Port 1 makes every later request fail. setUp sets the port again for the next test.
        System.setProperty("http.proxyPort", "1");
        coupons.performItemClick(null, 2, 2);
        // The failed amount request drops the coupon back to id 0.
        idleUntil(() -> activity.couponId.equals("0"));
        pay(activity);
        assertEquals(-1, error.code);
        error = null;
        // Opening with the network down ends in -4 instead of loading pay ways.
        open(6);
        assertEquals(-4, error.code);
    }

    @Test
    public void destroyInTheCloudDisconnects() throws Exception {
        // These statics make the activity behave as if running in the cloud with a connection;
        // runningOnCloud is put back afterwards.
        MessageSdkHelper.runningOnCloud = true;
        MessageSdkHelper.connected = true;
        ValnonorSDKAppService.useCloudMessage = true;
        open(6);
        controller.destroy();
        assertFalse(MessageSdkHelper.connected);
        MessageSdkHelper.runningOnCloud = false;
    }
}
