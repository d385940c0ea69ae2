/*
 * Drives the device list's update check against pages served by LocalWeb. Each test publishes a
 * version document, opens HomeControlMenuActivity and takes whatever dialog it raises.
 * listWithVersion publishes the JSON and returns the prompt or null, archiveSigned sets the
 * signature the shadow package manager reports for the downloaded file, and confirm clicks yes and
 * polls until the application's mUpdateTask is cleared. setUp gives the installed package
 * signature 0a0b0c, so an archive signed 0a0b0c must reach the installer and one signed 0d0e0f
 * must stop after the download.
 */
package com.norvidor.racks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.norvidor.racks.activity.HomeControlMenuActivity;
import com.norvidor.racks.common.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.security.Permission;

/** Job 16: the version check at the device list and the APK update. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private static final String VERSION = "/soft/app/version.html";
    private static final String APK = "/soft/app/racks.apk";

    private RacksApplication mApp;
    private ActivityController<HomeControlMenuActivity> mHomeScreen;
    private File mApk;

    @Before
    public void setUp() throws Exception {
        Lan.sample();
        LocalWeb.start();
        // The served APK is 20000 zero bytes, and the second test checks that mApk ends up exactly
        // that long, so the two numbers must change together.
        LocalWeb.PAGES.put(APK, new byte[20000]);
        mApp = (RacksApplication) RuntimeEnvironment.getApplication();
        // The tests expect the download to land at Settings.TEMP_PATH/update.apk, and
        // archiveSigned registers archive info for this same path.
        mApk = new File(Settings.TEMP_PATH, "update.apk");
        // This signature is what a downloaded archive is compared against: archiveSigned("0a0b0c")
        // matches it and leads to an install intent, while "0d0e0f" does not.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).signatures =
                new Signature[] { new Signature("0a0b0c") };
    }

    @After
    public void tearDown() {
        // This assumes mHomeScreen was set, which happens in listWithVersion and so in every test
        // here.
        mHomeScreen.pause();
        mApp.finish();
        LocalWeb.stop();
    }

    /** Opens the device list with the given version published; the prompt it shows, if any. */
    private Dialog listWithVersion(int version) throws Exception {
        // The JSON carries the version number, the notes that must appear in the prompt's
        // dialog_msg, and the download url ending in APK. In these tests, publishing 1 gives no
        // prompt and publishing 2 gives one.
        LocalWeb.PAGES.put(VERSION, ("{\"version\":" + version + ",\"updates\":\"修复已知问题\","
                + "\"url\":\"https://updates.example" + APK + "\"}").getBytes("UTF-8"));
        mHomeScreen = Robolectric.buildActivity(HomeControlMenuActivity.class).setup();
        // This polls up to 50 times at 100 ms (about 5 s) and idles the main looper each round, so
        // the background check can post its dialog. It stops as soon as any dialog exists.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    /** The downloaded file's archive info: the app's package with the given signature. */
    private void archiveSigned(String signature) {
        PackageInfo archive = new PackageInfo();
        archive.packageName = mApp.getPackageName();
        archive.signatures = new Signature[] { new Signature(signature) };
        shadowOf(mApp.getPackageManager()).setPackageArchiveInfo(mApk.getPath(), archive);
    }

    /** Confirms the prompt and idles until the update task has ended; false if it ended the app. */
    private boolean confirm(Dialog prompt) throws Exception {
        // Clicking yes must post notification 1 at once, before the update task finishes; the
        // assertion that follows checks this.
        prompt.findViewById(R.id.dialog_yes).performClick();
        NotificationManager notes = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notes).getNotification(1));
        try {
            // This waits up to 10 s for the task reference to clear. When the app exits during an
            // idle, the SecurityException thrown by the test's security manager surfaces here, and
            // the method returns false.
            for (int i = 0; i < 100 && mApp.mUpdateTask != null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (SecurityException exit) {
            return false;
        }
        // A normal end must clear both the task reference and notification 1.
        assertNull(mApp.mUpdateTask);
        assertNull(shadowOf(notes).getNotification(1));
        return true;
    }

    @Test
    public void noPromptWithoutANewerVersion() throws Exception {
        assertNull(listWithVersion(1));
        assertTrue(LocalWeb.ASKED.contains(VERSION));
    }

    @Test
    public void aNewerVersionIsDownloadedButNotInstalledWhenSignedOtherwise() throws Exception {
        Dialog prompt = listWithVersion(2);
        assertEquals("修复已知问题", ((TextView) prompt.findViewById(R.id.dialog_msg)).getText().toString());
        archiveSigned("0d0e0f");
        assertTrue(confirm(prompt));
        // The whole 20000-byte file was written, yet no activity was started, because the
        // archive's signature differs from the installed one.
        assertEquals(20000, mApk.length());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionSignedLikeTheAppGoesToTheInstaller() throws Exception {
        Dialog prompt = listWithVersion(2);
        archiveSigned("0a0b0c");
        // The app ends itself after handing the APK on: the exit is refused here.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals(false, confirm(prompt));
        } finally {
            // The security manager is cleared in finally so the refused exit does not carry over
            // into later tests in the same JVM.
            System.setSecurityManager(null);
        }
        // The installer is reached through an ACTION_VIEW intent on the file uri of mApk with the
        // APK MIME type.
        Intent install = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(mApk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
