package com.valrero.shadowshare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Plays the Dart side: launches MainActivity as Android would and calls its channels through the engine. */
final class DartSide {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final FlutterEngine engine = activity.getFlutterEngine();
    /** What the app invoked back, as "channel method arguments" lines. */
    final List<String> invoked = new CopyOnWriteArrayList<>();

    DartSide() {
        engine.getDartExecutor().setDartSide((channel, method, arguments) ->
            invoked.add(channel + " " + method + " " + arguments));
    }

    /** Calls a method and waits for its answer: the value, "error CODE: message" or "not implemented". */
    String call(String channel, String method, Map<String, Object> arguments) {
        AtomicReference<String> answer = new AtomicReference<>();
        engine.getDartExecutor().call(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer.set(Looper.myLooper() == Looper.getMainLooper() ? String.valueOf(result) : "off the main thread");
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer.set("error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                answer.set("not implemented");
            }
        });
        waitFor(() -> answer.get() != null, 30_000);
        return answer.get();
    }

    /** Runs the main looper until done holds or timeoutMs has passed. */
    boolean waitFor(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        return done.getAsBoolean();
    }

    /** Runs the main looper until the app has invoked nothing new for quietMs. */
    void settle(long quietMs) {
        int seen;
        do {
            seen = invoked.size();
            waitFor(() -> false, quietMs);
        } while (invoked.size() != seen);
    }

    /** A JSON object as channel arguments: whole numbers stay Integer. */
    static Map<String, Object> arguments(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.isNull(key) ? null : object.get(key));
        }
        return map;
    }
}
