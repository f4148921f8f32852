/*
 * Forwards each progress report from a full measurement run to Flutter as an "onFullProgress" call
 * on the channel of the given SpeedTestChannel. It posts through that object's main-thread
 * handler, so the channel is invoked on the main looper. Null IP and location strings become empty
 * strings, and index, completed and total are narrowed to int while delay stays long.
 */
package com.valrero.shadowshare;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import speedtest.FullMeasureCallback;

/**
 * 分发完整测速进度回调。
 */
public final class FullProgressCallback implements FullMeasureCallback {
    final SpeedTestChannel speedTestChannel;

    public FullProgressCallback(SpeedTestChannel speedTestChannel) {
        this.speedTestChannel = speedTestChannel;
    }

    @Override
    public void onProgress(long index, long delay, String ip, String country,
                           String countryCode, String city, long completed, long total) {
        speedTestChannel.mainHandler.post(() -> {
            speedTestChannel.channel.invokeMethod("onFullProgress", MapsKt.mapOf(
                new Pair<>("index", (int) index),
                new Pair<>("delay", delay),
                new Pair<>("ip", ip != null ? ip : ""),
                new Pair<>("country", country != null ? country : ""),
                new Pair<>("countryCode", countryCode != null ? countryCode : ""),
                new Pair<>("city", city != null ? city : ""),
                new Pair<>("completed", (int) completed),
                new Pair<>("total", (int) total)
            ));
        });
    }
}
