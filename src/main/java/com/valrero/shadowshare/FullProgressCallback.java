package com.valrero.shadowshare;

import p3.d_2;

import q3.o_2;

import speedtest.FullMeasureCallback;

/**
 * 分发完整测速进度回调。
 */
public final class FullProgressCallback implements FullMeasureCallback {
    /**
     * Kept so progress can reach the channel's main-thread handler and its channel.
     */
    final SpeedTestChannel speedTestChannel;

    public FullProgressCallback(SpeedTestChannel speedTestChannel) {
        this.speedTestChannel = speedTestChannel;
    }

    @Override
    public void onProgress(long index, long delay, String ip, String country,
                           String countryCode, String city, long completed, long total) {
        // Native may call from any thread. Null location strings become empty, so the Dart map
        // always holds strings. Counters are narrowed to int.
        speedTestChannel.mainHandler.post(() -> {
            speedTestChannel.channel.invokeMethod("onFullProgress", o_2.B(
                new d_2("index", (int) index),
                new d_2("delay", (long) delay),
                new d_2("ip", ip != null ? ip : ""),
                new d_2("country", country != null ? country : ""),
                new d_2("countryCode", countryCode != null ? countryCode : ""),
                new d_2("city", city != null ? city : ""),
                new d_2("completed", (int) completed),
                new d_2("total", (int) total)
            ));
        });
    }
}
