/*
 * Checks the native-ad factory registered under "listTile" on the engine that DartSide launches.
 * Each test shows ads through GoogleMobileAdsPlugin and compares colours and visibilities as one
 * formatted string.
 */
package com.valrero.shadowshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListNativeAdFactoryTest {
    private final DartSide dart = new DartSide();

    /**
     * Every shown view must hold the very ad it was given and show that ad's headline. A missing
     * factory gives null, which fails here with a NullPointerException.
     */
    private NativeAdView show(NativeAd ad, Map<String, Object> options) {
        NativeAdView view = GoogleMobileAdsPlugin.showNativeAd(dart.engine, "listTile", ad, options);
        assertSame(ad, view.getNativeAd());
        assertEquals(ad.getHeadline(), ((TextView) view.getHeadlineView()).getText().toString());
        return view;
    }

    /** Background, headline and body colours, then body, icon and large attribution visibility. */
    private static String looks(NativeAdView view) {
        // %08X prints each ARGB colour as eight hex digits. Visibilities are the View constants: 0
        // is VISIBLE, 4 is INVISIBLE and 8 is GONE.
        return String.format("%08X %08X %08X %d %d %d", ((ColorDrawable) view.getBackground()).getColor(),
            ((TextView) view.getHeadlineView()).getCurrentTextColor(),
            ((TextView) view.getBodyView()).getCurrentTextColor(), view.getBodyView().getVisibility(),
            view.getIconView().getVisibility(), view.findViewById(R.id.tv_ad_attribution_large).getVisibility());
    }

    @Test
    public void lightAndDarkAdsWithAndWithoutBodyAndIcon() {
        NativeAd full = new NativeAd("Fast VPN", "Try it", new NativeAd.Image(new ColorDrawable(Color.BLUE)));
        NativeAdView light = show(full, Map.of("isDark", "yes"));
        assertEquals("Try it", ((TextView) light.getBodyView()).getText().toString());
        // Light colours are expected here because isDark is the string "yes", not the Boolean
        // true. The next assertion expects null options to give the same look.
        assertEquals("FFFFFFFF FF0F172A FF64748B 0 0 4", looks(light));
        assertEquals(looks(light), looks(show(full, null)));
        NativeAdView dark = show(new NativeAd("Dark", null, null), Map.of("isDark", true));
        // The first 17 characters are the background and headline colours. From index 27 on come
        // the body, icon and large-attribution visibilities, so the body colour is skipped. With
        // no body and no icon, both are GONE and the large attribution shows.
        assertEquals("FF1E293B FFF8FAFC", looks(dark).substring(0, 17));
        assertEquals("8 8 0", looks(dark).substring(27));
    }
}
