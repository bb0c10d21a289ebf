/*
 * Builds a form body from params and posts it on a TaskExecutor thread. It reads the JSON answer
 * with Gson into the callback's type argument and posts onSuccess or onError to the main looper.
 * One client and one Gson serve all requests.
 */
package com.valnonor.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Posts form-encoded requests off the main thread; answers reach the callback on the main thread. */
public class HttpClient {
    private static final HttpClient instance = new HttpClient();
    private final Gson gson = new Gson();

    public static HttpClient getInstance() {
        return instance;
    }

    public <T> void request(String url, Map<String, Object> params, ResponseCallback<T> callback) {
        // Read on the caller's thread from the callback's first implemented interface. The
        // callback must therefore be a class naming ResponseCallback with a concrete type, as
        // DeductionDialog's anonymous class does; any other callback makes this cast throw.
        Type type = ((ParameterizedType) callback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        Handler handler = new Handler(Looper.getMainLooper());
        TaskExecutor.getInstance().execute(() -> {
            try {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    // Example: {p=6.0, cid=null} gives p=6.0&cid=null, in the map's iteration
                    // order. Only the second and later pairs get an &.
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                T result;
                // An error status makes getInputStream throw IOException, which then goes to
                // onError.
                try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    result = gson.fromJson(in, type);
                } catch (JsonParseException e) {
                    Logger.msg(url + ": " + e);
                    result = null;
                }
                // Copied to a final local because result is assigned in two places, and a lambda
                // can capture only effectively final variables.
                T answer = result;
                handler.post(() -> callback.onSuccess(answer));
            } catch (IOException e) {
                handler.post(() -> callback.onError(e));
            }
        });
    }
}
