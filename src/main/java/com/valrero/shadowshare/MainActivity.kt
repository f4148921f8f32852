/*
 * Hosts the Flutter UI and, once the engine is configured, attaches VerifyChannel,
 * SpeedTestChannel and UpdateInstallerChannel to the engine's Dart messenger and registers a
 * native ad factory under the "listTile" id.
 */
package com.valrero.shadowshare

import android.os.Build
import android.os.Bundle
import androidx.core.view.WindowCompat
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // The returned object is not stored; VerifyChannel registers itself as the channel handler
        // in its init block.
        VerifyChannel(flutterEngine.dartExecutor.binaryMessenger, context)
        SpeedTestChannel(flutterEngine.dartExecutor.binaryMessenger, context)
        UpdateInstallerChannel(flutterEngine.dartExecutor.binaryMessenger, this)
        GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "listTile", ListNativeAdFactory(context))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Removing the splash view as soon as the exit listener fires ends the splash without
            // playing an exit animation.
            splashScreen.setOnExitAnimationListener { splashScreenView -> splashScreenView.remove() }
        }
        super.onCreate(savedInstanceState)
    }
}
