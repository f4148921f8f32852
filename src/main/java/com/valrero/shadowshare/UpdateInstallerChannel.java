/*
 * Handles Flutter calls on the "shadowshare/update_installer" channel. Flutter can ask whether the
 * app may install packages, open the system screen that grants that permission, or hand an APK
 * file to the system installer. Each call replies as soon as the check is done or the intent is
 * started; it does not wait for the user or the installer.
 */
package com.valrero.shadowshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import kotlin.text.StringsKt;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public final class UpdateInstallerChannel implements MethodChannel.MethodCallHandler {
    public static final String CHANNEL_NAME = "shadowshare/update_installer";
    private final Activity activity;
    private final MethodChannel channel;

    public UpdateInstallerChannel(BinaryMessenger messenger, Activity activity) {
        this.activity = activity;
        this.channel = new MethodChannel(messenger, CHANNEL_NAME);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // A null method skips the switch and falls through to notImplemented below.
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "canInstall":
                    // Below Android O this check always answers true.
                    result.success(canRequestPackageInstalls());
                    return;
                case "openInstallPermissionSettings":
                    openInstallPermissionSettings();
                    result.success(true);
                    return;
                case "installApk":
                    String path = call.argument("path");
                    // A null or blank path is rejected before any intent is built.
                    if (path == null || StringsKt.isBlank(path)) {
                        result.error("invalid_path", "APK path is required", null);
                        return;
                    } else {
                        // The reply means only that the installer intent was started, not that
                        // installation succeeded.
                        installApk(new File(path));
                        result.success(true);
                        return;
                    }
            }
        }
        result.notImplemented();
    }

    private boolean canRequestPackageInstalls() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Reports whether the user has allowed this app to install unknown packages.
            return this.activity.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    private void openInstallPermissionSettings() {
        // Below Android O the settings screen is not opened, yet the caller still gets true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + this.activity.getPackageName()));
        // Needed when starting an activity from outside a task, and harmless here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
    }

    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the installer read the content URI without any file permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The provider authority is the app's package name plus ".fileprovider"; the file path
        // must fall under that provider's configured paths for a URI to be returned.
        Uri contentUri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        this.activity.startActivity(intent);
    }
}
