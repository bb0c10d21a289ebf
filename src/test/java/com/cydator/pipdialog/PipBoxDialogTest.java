/*
 * Shows a PipBoxDialog in a Robolectric activity and checks its brand image, its guide and open
 * buttons, and that each dismissal reaches the panel listener. show idles the main looper because
 * the fragment transaction and view creation run from queued messages.
 */
package com.cydator.pipdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.cydator.pip.PipConfig;
import com.cydator.pip.PipManager;
import com.cydator.view.ViewLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PipBoxDialogTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * Counts onPanelDismiss calls. JUnit makes a new test object for each test, so the count
     * starts at 0.
     */
    private int dismissed;

    private PipBoxDialog show() {
        PipBoxDialog.panelListener = () -> dismissed++;
        PipBoxDialog dialog = new PipBoxDialog();
        dialog.show(activity.getFragmentManager(), "pip");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static View view(PipBoxDialog dialog, String name) {
        return ViewLocator.INSTANCE.findView(name, dialog.getView());
    }

    @Test
    public void showUsesTheBrandImageOfTheConfig() throws Exception {
        PipManager.config = null;
        // With no config, the image is not the 7-pixel-wide bitmap written below.
        assertNotEquals(7, ((ImageView) view(show(), "gamehelper_pip_brand")).getDrawable().getIntrinsicWidth());

        File file = File.createTempFile("brand", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 7x5 PNG. Its width, rather than a default image's width, shows that the file was
            // used.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PipManager.config = new PipConfig(file);
        assertEquals(7, ((ImageView) view(show(), "gamehelper_pip_brand")).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void guideOpensTheGuideDialog() {
        view(show(), "guide").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((PipGuideDialog) activity.getFragmentManager().findFragmentByTag("pip_guide")).getDialog().isShowing());
    }

    @Test
    public void openEntersPictureInPictureAndDismisses() {
        // Idling lets the dismissal's fragment transaction run before the tag is looked up.
        view(show(), "open").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isInPictureInPictureMode());
        assertNull(activity.getFragmentManager().findFragmentByTag("pip"));
    }

    @Test
    public void everyDismissTellsTheListener() {
        show().dismiss();
        // Two separate dialogs, one for each dismissal method. Both count, so the total is 2.
        show().dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, dismissed);
    }
}
