package com.valnonor.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {
    private static final AtomicInteger orderCount = new AtomicInteger();

    /** A new order number each call: the time to the millisecond and a running count. */
    public static String createOrderId() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())
                + String.format(Locale.US, "%04d", orderCount.incrementAndGet() % 10000);
    }

    /** Shows the placeholder (none for 0), then the image at url once it has loaded. */
    public static void loadImage(String url, ImageView imageView, int placeholder) {
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        TaskExecutor.getInstance().execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                handler.post(() -> imageView.setImageBitmap(bitmap));
            } catch (IOException e) {
                Logger.msg("loadImage " + url + ": " + e);
            }
        });
    }
}
