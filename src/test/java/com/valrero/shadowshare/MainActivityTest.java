/*
 * Launches MainActivity through DartSide and checks what the launch sets up: an edge-to-edge
 * window, the handlers of the three channels, the listTile ad factory and the splash exit
 * listener. It also checks the answers that come back from the native checkSha1 library.
 */
package com.valrero.shadowshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.window.SplashScreen;
import android.window.SplashScreenView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.valrero.app.CheckSign;

import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboSplashScreen;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String VERIFY = "com.valrero/checkSha1";
    private static final String SPEEDTEST = "com.valrero.shadowshare/speedtest";
    private static final String INSTALLER = "shadowshare/update_installer";

    private final DartSide dart = new DartSide();

    @Test
    public void launchGoesEdgeToEdgeRemovesTheSplashAndRegistersEveryChannel() {
        // When decorFitsSystemWindows is false, the window draws behind the system bars.
        assertFalse(dart.activity.getWindow().decorFitsSystemWindows());
        // Each channel answering a method it knows proves that its handler is registered, since a
        // channel with no handler answers not implemented.
        assertEquals("speedtest-stand-in 1.0", dart.call(SPEEDTEST, "getVersion", null));
        assertEquals("false", dart.call(INSTALLER, "canInstall", null));
        assertNotNull(GoogleMobileAdsPlugin.showNativeAd(dart.engine, "listTile", new NativeAd("h", null, null), null));

        // Robolectric's splash screen drops the listener: this one keeps it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The one-element array lets the anonymous class below store the listener, because
        // captured locals must be effectively final.
        SplashScreen.OnExitAnimationListener[] listener = new SplashScreen.OnExitAnimationListener[1];
        // The shadow's splashScreen field is replaced before setup, so the listener that onCreate
        // registers lands in this object.
        ReflectionHelpers.setField(shadowOf(controller.get()), "splashScreen", new RoboSplashScreen() {
            @Override
            public void setOnExitAnimationListener(SplashScreen.OnExitAnimationListener exitListener) {
                listener[0] = exitListener;
            }
        });
        SplashScreenView splashView = new SplashScreenView(controller.setup().get());
        // Calling the captured listener plays the splash exit. If the activity never registered a
        // listener, listener[0] is still null and this line throws.
        listener[0].onSplashScreenExit(splashView);
        assertEquals(View.GONE, splashView.getVisibility());
    }

    @Test
    public void checkSha1IsRefusedAndTestipGivesTheAddresses() {
        // checkSha1 answers false. testip lists this machine's interface addresses, so the
        // loopback address must appear among them.
        assertEquals("false", dart.call(VERIFY, "checkSha1", null));
        assertTrue(dart.call(VERIFY, "testip", null).contains("127.0.0.1"));
    }

    @Test
    public void unknownMethodsAreNotImplementedOnEveryChannel() {
        for (String channel : new String[] {VERIFY, SPEEDTEST, INSTALLER}) {
            // An unknown method name must fall through to each handler's default branch and answer
            // not implemented, not an error.
            assertEquals("not implemented", dart.call(channel, "nope", null));
        }
    }

    @Test
    public void getTokenIsEmptyFromTheRefusingLibrary() {
        assertEquals("", new CheckSign().getToken(dart.activity, "user-1"));
    }
}
