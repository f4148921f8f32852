/*
 * Reads commands line by line from standard input. A line "channel method {json}" is sent as a
 * Dart call and its answer is printed. A line "ad factoryId {json}" builds a NativeAd from the
 * JSON and shows it through that factory. After each command, the new invoked lines and any
 * started activities are printed.
 */
package com.valrero.shadowshare;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

/** The README's start command: launches MainActivity, then plays the Dart side from standard input. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final DartSide dart = new DartSide();
    /**
     * Counts the invoked lines already printed; printNews advances it so that each line prints
     * once.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // $CACHE and $FILES are replaced before the split, so paths inside the JSON point into
            // the activity's own directories.
            line = line.trim().replace("$CACHE", dart.activity.getCacheDir().getPath())
                .replace("$FILES", dart.activity.getFilesDir().getPath());
            // The limit of 3 keeps the JSON whole even when it holds spaces: "x m {\"a\": 1}"
            // gives x, m and {\"a\": 1}.
            String[] words = line.split("\\s+", 3);
            // Blank lines and lines of a single word are skipped without output, since an empty
            // line splits into one empty word.
            if (words.length < 2) {
                continue;
            }
            System.out.println("> " + line);
            // Without a third word the arguments are an empty map, not null, so showAd can read
            // options safely.
            Map<String, Object> arguments = words.length > 2 ? DartSide.arguments(words[2]) : Map.of();
            if (words[0].equals("ad")) {
                System.out.println("  ad view: " + showAd(words[1], arguments));
            } else {
                System.out.println("  answer: " + dart.call(words[0], words[1], arguments));
                // Waits until 500 ms pass with no new invoked line, so callbacks caused by this
                // call print under this command.
                dart.settle(500);
            }
            printNews();
        }
        // At the end of input, a longer quiet period lets background runs finish before the final
        // output.
        dart.settle(3000);
        printNews();
    }

    private void printNews() {
        for (; printed < dart.invoked.size(); printed++) {
            System.out.println("  invoked: " + dart.invoked.get(printed));
        }
        // Drains the shadow's queue of started activities, printing each Intent once.
        for (Intent i; (i = shadowOf(dart.activity).getNextStartedActivity()) != null; ) {
            System.out.println("  started: " + i.getAction() + " data=" + i.getData() + " type=" + i.getType()
                + " flags=0x" + Integer.toHexString(i.getFlags()));
        }
    }

    private String showAd(String factoryId, Map<String, Object> options) {
        // Headline and body must be strings, or the cast throws. Only the Boolean true adds an
        // icon, so "icon": 1 gives none.
        NativeAd ad = new NativeAd((String) options.get("headline"), (String) options.get("body"),
            Boolean.TRUE.equals(options.get("icon")) ? new NativeAd.Image(new ColorDrawable(Color.BLUE)) : null);
        NativeAdView view = GoogleMobileAdsPlugin.showNativeAd(dart.engine, factoryId, ad, options);
        if (view == null) {
            return "no factory " + factoryId;
        }
        TextView headline = (TextView) view.getHeadlineView();
        TextView body = (TextView) view.getBodyView();
        // Colours are masked to their low 24 bits, which drops alpha, so #%06X prints RGB only.
        return String.format("background=#%06X headline=\"%s\" #%06X body=\"%s\" #%06X %s icon=%s largeAttribution=%s holdsAd=%s",
            ((ColorDrawable) view.getBackground()).getColor() & 0xFFFFFF, headline.getText(),
            headline.getCurrentTextColor() & 0xFFFFFF, body.getText(), body.getCurrentTextColor() & 0xFFFFFF,
            visibility(body), visibility(view.getIconView()),
            visibility(view.findViewById(R.id.tv_ad_attribution_large)), view.getNativeAd() == ad);
    }

    private static String visibility(View view) {
        int v = view.getVisibility();
        // Any value other than VISIBLE or INVISIBLE prints as GONE.
        return v == View.VISIBLE ? "VISIBLE" : v == View.INVISIBLE ? "INVISIBLE" : "GONE";
    }
}
