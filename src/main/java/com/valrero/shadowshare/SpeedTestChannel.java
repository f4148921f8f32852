/*
 * Routes Flutter calls on a fixed method channel into the Speedtest library. initEnv, getVersion
 * and cancelMeasure reply on the calling thread. measureDelay, measureDelayWithIP, batchMeasure
 * and initIP2Region each start a new thread and post their reply back through mainHandler. The two
 * start methods reply true at once, then stream progress events through the channel and end each
 * run with an "onComplete" call. Only the latest started run is held in currentController:
 * starting another cancels the held one first, and cancelMeasure cancels and clears it.
 */
package com.valrero.shadowshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import speedtest.MeasureCallback;
import speedtest.MeasureController;
import speedtest.Speedtest;

/**
 * 测速 MethodChannel 处理器。
 * 封装 Speedtest 原生方法，供 Flutter 端调用。
 *
 * 线程模型：batchMeasure 和 measureDelay 在后台线程执行，
 * 通过 Handler 将 result 回调到主线程。
 */
public final class SpeedTestChannel implements MethodChannel.MethodCallHandler {

    private static final String CHANNEL_NAME = "com.valrero.shadowshare/speedtest";

    /**
     * Package-private so FullProgressCallback can push "onFullProgress" events through it.
     */
    final MethodChannel channel;
    /**
     * Bound to the main looper; every reply or channel call made from a worker thread is posted
     * through it.
     */
    final Handler mainHandler;
    /**
     * Handle of the most recently started streaming run. It is replaced by each start call and set
     * to null by cancelMeasure.
     */
    private MeasureController currentController;
    /**
     * Used only by initIP2Region, for the app files directory and the bundled assets.
     */
    private final Context context;

    public SpeedTestChannel(BinaryMessenger messenger, Context context) {
        this.context = context;
        this.channel = new MethodChannel(messenger, CHANNEL_NAME);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The handler is registered in the constructor, so calls can arrive as soon as the object
        // exists.
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Checked first because a switch on a null String throws NullPointerException.
        if (call.method == null) {
            result.notImplemented();
            return;
        }
        switch (call.method) {
            case "initEnv":
                initEnv(call, result);
                break;
            case "measureDelay":
                measureDelay(call, result);
                break;
            case "measureDelayWithIP":
                measureDelayWithIP(call, result);
                break;
            case "batchMeasure":
                batchMeasure(call, result);
                break;
            case "startBatchMeasure":
                startBatchMeasure(call, result);
                break;
            case "startFullBatchMeasure":
                startFullBatchMeasure(call, result);
                break;
            case "cancelMeasure":
                cancelMeasure(result);
                break;
            case "getVersion":
                // Answered synchronously, without a worker thread.
                result.success(Speedtest.version());
                break;
            case "initIP2Region":
                initIP2Region(result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    // ---- 方法实现 ----

    private void initEnv(MethodCall call, MethodChannel.Result result) {
        // Missing arguments default to empty strings. The library call runs on the calling thread,
        // and any exception becomes an INIT_ERROR reply carrying its message.
        String assetPath = call.argument("assetPath");
        String xudpKey = call.argument("xudpKey");
        if (assetPath == null) assetPath = "";
        if (xudpKey == null) xudpKey = "";
        try {
            Speedtest.initEnv(assetPath, xudpKey);
            result.success(true);
        } catch (Exception e) {
            result.error("INIT_ERROR", e.getMessage(), null);
        }
    }

    private void measureDelay(MethodCall call, MethodChannel.Result result) {
        String config = call.argument("config");
        String testUrl = call.argument("testUrl");
        if (testUrl == null) testUrl = "";

        // A missing or empty config is rejected before any thread starts. A missing testUrl is
        // allowed and passed on as "".
        if (config == null || config.isEmpty()) {
            result.error("INVALID_ARGS", "config is required", null);
            return;
        }

        // The lambda needs an effectively final value, and testUrl may have been reassigned above.
        final String finalTestUrl = testUrl;

        // 在后台线程执行，避免阻塞主线程
        new Thread(() -> {
            try {
                long delay = Speedtest.measureDelay(config, finalTestUrl);
                mainHandler.post(() -> result.success(delay));
            } catch (Exception e) {
                // Failure is reported as a successful reply of -1 rather than an error, so the
                // Dart side must treat -1 as "no delay measured".
                mainHandler.post(() -> result.success(-1L));
            }
        }).start();
    }

    private void measureDelayWithIP(MethodCall call, MethodChannel.Result result) {
        String config = call.argument("config");
        String testUrl = call.argument("testUrl");
        if (testUrl == null) testUrl = "";

        if (config == null || config.isEmpty()) {
            result.error("INVALID_ARGS", "config is required", null);
            return;
        }

        final String finalTestUrl = testUrl;

        // 在后台线程执行，避免阻塞主线程
        new Thread(() -> {
            try {
                String json = Speedtest.measureDelayWithIP(config, finalTestUrl);
                mainHandler.post(() -> result.success(json));
            } catch (Exception e) {
                // On failure the caller still gets a JSON string, with delay -1 and empty IP and
                // location fields.
                mainHandler.post(() -> result.success(
                    "{\"index\":0,\"delay\":-1,\"ip\":\"\",\"country\":\"\",\"countryCode\":\"\",\"city\":\"\"}"));
            }
        }).start();
    }

    private void batchMeasure(MethodCall call, MethodChannel.Result result) {
        String configsJson = call.argument("configsJson");
        String testUrl = call.argument("testUrl");
        if (testUrl == null) testUrl = "";
        Integer concurrentVal = call.argument("concurrent");
        // For example, when "concurrent" is absent the batch runs with 6 at a time; an explicit
        // value is passed through unchanged.
        int concurrent = concurrentVal != null ? concurrentVal : 6;

        if (configsJson == null || configsJson.isEmpty()) {
            result.error("INVALID_ARGS", "configsJson is required", null);
            return;
        }

        final String finalTestUrl = testUrl;

        // 在后台线程执行批量测速
        new Thread(() -> {
            try {
                // Blocks this worker until the whole batch is done and replies once with the
                // combined JSON. Unlike the single-config calls, a failure here reaches Flutter as
                // a MEASURE_ERROR.
                String json = Speedtest.batchMeasureJSON(
                    configsJson, finalTestUrl, concurrent);
                mainHandler.post(() -> result.success(json));
            } catch (Exception e) {
                mainHandler.post(() -> result.error("MEASURE_ERROR", e.getMessage(), null));
            }
        }).start();
    }

    private void startBatchMeasure(MethodCall call, MethodChannel.Result result) {
        String configsJson = call.argument("configsJson");
        String testUrl = call.argument("testUrl");
        if (testUrl == null) testUrl = "";
        Integer concurrentVal = call.argument("concurrent");
        int concurrent = concurrentVal != null ? concurrentVal : 6;

        if (configsJson == null || configsJson.isEmpty()) {
            result.error("INVALID_ARGS", "configsJson is required", null);
            return;
        }

        // 取消之前的测速
        if (currentController != null) {
            currentController.cancel();
        }

        currentController = Speedtest.startBatchMeasureJSON(
            configsJson, testUrl, concurrent,
            new MeasureCallback() {
                @Override
                public void onProgress(long index, long delay, long completed, long total) {
                    // Each report is posted to the main thread as "onProgress". index, completed
                    // and total are cast to int, and delay stays a long.
                    mainHandler.post(() -> channel.invokeMethod("onProgress", MapsKt.mapOf(
                        new Pair<>("index", (int) index),
                        new Pair<>("delay", delay),
                        new Pair<>("completed", (int) completed),
                        new Pair<>("total", (int) total)
                    )));
                }
            }
        );

        // This reply only confirms the start; the end of the run arrives separately as
        // "onComplete".
        result.success(true);

        // 在后台线程等待完成，然后通知 Flutter
        // This run is waited on even if the field changes. onComplete is also sent after a cancel.
        MeasureController controller = currentController;
        new Thread(() -> {
            if (controller != null) {
                controller.waitFinish();
            }
            // Sent with no arguments once per started run. A run cancelled by a new start
            // therefore still produces its own onComplete before or alongside the new run's
            // events.
            mainHandler.post(() -> channel.invokeMethod("onComplete", null));
        }).start();
    }

    private void startFullBatchMeasure(MethodCall call, MethodChannel.Result result) {
        String configsJson = call.argument("configsJson");
        String testUrl = call.argument("testUrl");
        if (testUrl == null) testUrl = "";
        Integer concurrentVal = call.argument("concurrent");
        int concurrent = concurrentVal != null ? concurrentVal : 6;

        if (configsJson == null || configsJson.isEmpty()) {
            result.error("INVALID_ARGS", "configsJson is required", null);
            return;
        }

        // 取消之前的测速
        if (currentController != null) {
            currentController.cancel();
        }

        // Same flow as startBatchMeasure, except progress goes through FullProgressCallback and
        // carries IP and location fields as "onFullProgress".
        currentController = Speedtest.startFullBatchMeasureJSON(
            configsJson, testUrl, concurrent,
            new FullProgressCallback(this)
        );

        result.success(true);

        // 在后台线程等待完成，然后通知 Flutter
        MeasureController controller = currentController;
        new Thread(() -> {
            if (controller != null) {
                controller.waitFinish();
            }
            mainHandler.post(() -> channel.invokeMethod("onComplete", null));
        }).start();
    }

    private void cancelMeasure(MethodChannel.Result result) {
        if (currentController != null) {
            // The field is cleared, so a second cancel does nothing. The run's waiter thread still
            // posts onComplete once the run finishes.
            currentController.cancel();
            currentController = null;
        }
        // Replies true even when no run was active.
        result.success(true);
    }

    private void initIP2Region(MethodChannel.Result result) {
        new Thread(() -> {
            try {
                // The database lives in the app files directory, so the copy is reused by later
                // calls.
                File dbFile = new File(context.getFilesDir(), "ip2region.xdb");
                // The asset is copied only while the target file is missing; an existing file is
                // passed to the library as it is.
                if (!dbFile.exists()) {
                    // Only a whole copy is renamed into place.
                    File tmpFile = File.createTempFile("ip2region", null, context.getFilesDir());
                    // try-with-resources closes both streams before the rename, so the copied file
                    // is fully written first.
                    try (InputStream is = context.getAssets().open("ip2region.xdb");
                         FileOutputStream fos = new FileOutputStream(tmpFile)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        // read returns -1 at end of stream; each chunk of up to 8192 bytes is
                        // written with its real length.
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    }
                    tmpFile.renameTo(dbFile);
                }
                // Errors from either the copy or the library init are reported as
                // INIT_IP2REGION_ERROR.
                Speedtest.initIP2Region(dbFile.getAbsolutePath());
                mainHandler.post(() -> result.success(true));
            } catch (Exception e) {
                mainHandler.post(() -> result.error("INIT_IP2REGION_ERROR", e.getMessage(), null));
            }
        }).start();
    }
}
