/*
 * Drives the SDK's flows under Robolectric and prints what they show, checking nothing. After
 * TestSupport.startServerAndLogin, it opens ChargeActivity for the amount in the money system
 * property, with a listener that prints payment outcomes, then prints the charge screen and each
 * pay-way row of its adapter. Then it shows PipBoxDialog on a plain activity, clicks its open view
 * and prints whether that activity is in picture-in-picture. Last, it installs the GL hook on a
 * new GLSurfaceView and prints the hooked classes.
 */
package example;

import static com.valnonor.sdk.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cydator.glhook.GlSurfaceViewHook;
import com.cydator.pipdialog.PipBoxDialog;
import com.cydator.view.ViewLocator;
import com.valnonor.sdk.TestSupport;
import com.valnonor.sdk.domain.OnPaymentListener;
import com.valnonor.sdk.domain.PaymentCallbackInfo;
import com.valnonor.sdk.domain.PaymentErrorMsg;
import com.valnonor.sdk.ui.ChargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's part, for the README's start command; asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        TestSupport.startServerAndLogin();
        ChargeActivity.paymentListener = new OnPaymentListener() {
            public void paymentSuccess(PaymentCallbackInfo info) {
                System.out.println("paymentSuccess: " + info.msg);
            }

            public void paymentError(PaymentErrorMsg error) {
                System.out.println("paymentError: " + error.msg + " " + error.code);
            }
        };
        // Needs -Dmoney set to a number: unset, getProperty returns null and parseDouble throws
        // NullPointerException, while text that is not a number throws NumberFormatException.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class)
                .putExtra("money", Double.parseDouble(System.getProperty("money"))).putExtra("productname", "60钻石");
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, intent).setup().get();
        idleUntil(() -> charge.channelResult != null || charge.isFinishing());
        System.out.println("charge screen: " + charge.PropName.getText() + ", price " + charge.price.getText() + ", amount "
                + charge.values.getText() + ", " + charge.discountView.getText() + ", " + charge.tv_deduction.getText());
        // The null check runs on every pass, so with no adapter no rows are printed.
        for (int i = 0; charge.adapter != null && i < charge.adapter.getCount(); i++) {
            View row = charge.adapter.getView(i, null, charge.listView);
            TextView name = (TextView) ViewLocator.INSTANCE.findView("tv_paymethod", row);
            TextView balance = (TextView) ViewLocator.INSTANCE.findView("tv_balance", row);
            System.out.println("pay way: " + name.getText() + " " + balance.getText());
        }

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PipBoxDialog.panelListener = () -> System.out.println("game box: dismissed");
        PipBoxDialog box = new PipBoxDialog();
        box.show(game.getFragmentManager(), "pip");
        // Under Robolectric's paused main looper, show() only queues the fragment transaction;
        // idling runs it, so getView() returns the dialog's view instead of null.
        shadowOf(Looper.getMainLooper()).idle();
        ViewLocator.INSTANCE.findView("open", box.getView()).performClick();
        // Idle again so that any work the click posts has run before the mode is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("game box: picture-in-picture " + game.isInPictureInPictureMode());

        GlSurfaceViewHook.INSTANCE.installHook(new GLSurfaceView(game));
        System.out.println("GL hook: hooked " + GlSurfaceViewHook.hookedClasses);
    }
}
