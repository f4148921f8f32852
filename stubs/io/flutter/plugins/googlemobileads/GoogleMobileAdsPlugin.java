// Stand-in for the google_mobile_ads Flutter plugin (ad services are not rebuilt): it keeps each
// engine's native-ad factories and hands them the ads that the Dart side shows.
package io.flutter.plugins.googlemobileads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class GoogleMobileAdsPlugin {
    public interface NativeAdFactory {
        NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions);
    }

    private static final Map<FlutterEngine, Map<String, NativeAdFactory>> FACTORIES = new WeakHashMap<>();

    public static synchronized boolean registerNativeAdFactory(
            FlutterEngine engine, String factoryId, NativeAdFactory factory) {
        return FACTORIES.computeIfAbsent(engine, e -> new HashMap<>()).putIfAbsent(factoryId, factory) == null;
    }

    /** Shows an ad through the factory registered under factoryId; null when there is none. */
    public static synchronized NativeAdView showNativeAd(
            FlutterEngine engine, String factoryId, NativeAd ad, Map<String, Object> customOptions) {
        NativeAdFactory factory = FACTORIES.getOrDefault(engine, Map.of()).get(factoryId);
        return factory == null ? null : factory.createNativeAd(ad, customOptions);
    }
}
