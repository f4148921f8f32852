/*
 * Calls the update installer channel and checks the activity's answers on install permission and
 * bad paths. It also checks the Intents the activity starts, read back from Robolectric's queue of
 * started activities.
 */
package com.valrero.shadowshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateInstallerChannelTest {
    private static final String CHANNEL = "shadowshare/update_installer";

    private final DartSide dart = new DartSide();

    /**
     * Takes the next started Intent from the queue, or null when none is left.
     */
    private Intent started() {
        return shadowOf(dart.activity).getNextStartedActivity();
    }

    @Test
    public void canInstall() {
        assertEquals("false", dart.call(CHANNEL, "canInstall", null));
        // The shadow package manager reports false, as the call above shows, until this flag is
        // set.
        shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals("true", dart.call(CHANNEL, "canInstall", null));
    }

    @Test
    public void openInstallPermissionSettings() {
        assertEquals("true", dart.call(CHANNEL, "openInstallPermissionSettings", null));
        Intent intent = started();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.getAction());
        // The data names this app's package, so the settings screen opens for this app.
        assertEquals("package:com.valrero.shadowshare", intent.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void installApk() {
        String path = dart.activity.getCacheDir() + "/update.apk";
        assertEquals("true", dart.call(CHANNEL, "installApk", Map.of("path", path)));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // A file under the cache directory maps to the provider's cache path, and one under files
        // maps to files, as the second call shows. The authority is the package name followed by
        // .fileprovider.
        assertEquals("content://com.valrero.shadowshare.fileprovider/cache/update.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The read grant on the content URI lets the receiving activity open the file.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
        assertEquals("true", dart.call(CHANNEL, "installApk", Map.of("path", dart.activity.getFilesDir() + "/a.apk")));
        assertEquals("content://com.valrero.shadowshare.fileprovider/files/a.apk", started().getDataString());

        // A blank path and missing arguments both fail with invalid_path and start nothing, as the
        // final null check confirms.
        assertEquals("error invalid_path: APK path is required", dart.call(CHANNEL, "installApk", Map.of("path", " ")));
        assertEquals("error invalid_path: APK path is required", dart.call(CHANNEL, "installApk", null));
        assertNull(started());
    }
}
