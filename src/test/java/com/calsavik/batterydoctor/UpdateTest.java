/*
 * Robolectric tests drive the app's version check against StubServer, whose answer the assertions
 * read as version 1.1.5 with two change notes. Before each test, setUp resets the preference
 * store, the app directory and FileProvider's cached roots, and sets the battery state.
 * Asynchronous steps are awaited with Host.until. updateDialog waits for the update dialog.
 * installs waits for the installer intent, then opens the saved APK to read its version. Each test
 * runs from a UI action or callback to the installer, a message dialog or a toast.
 */
package com.calsavik.batterydoctor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.calsavik.batterydoctor.activity.MainActivity;
import com.calsavik.batterydoctor.activity.SettingActivity;
import com.calsavik.batterydoctor.battery.AppDirectory;
import com.calsavik.batterydoctor.battery.PreferenceStore;
import com.calsavik.batterydoctor.callback.UpdateCallback;
import com.calsavik.batterydoctor.callback.UpdateLoader;
import com.calsavik.batterydoctor.dialog.UpdateDialog;
import com.calsavik.batterydoctor.net.progress.ProgressCallback;
import com.calsavik.batterydoctor.net.progress.ProgressResponseBody;
import com.calsavik.batterydoctor.util.FileUtilsKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.zip.ZipFile;

import okhttp3.ResponseBody;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;
import stubserver.StubServer;

import static com.calsavik.batterydoctor.NetworkJobsTest.body;
import static com.calsavik.batterydoctor.NetworkJobsTest.text;
import static com.calsavik.batterydoctor.Host.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the version check from the main screen at start and from Settings, the update dialog, download and install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Used for permissions, the package manager and the connectivity service in the tests below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Clears stored settings so each test starts from the app's defaults.
        PreferenceStore.INSTANCE.clear();
        // The process keeps these from an earlier test, whose storage is gone.
        AppDirectory.INSTANCE.setDirectoryPath(null);
        // The support FileProvider keeps its path roots per authority in the private static map
        // sCache, so reflection is needed to empty it.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Every test gets the same battery state through Host before any screen starts.
        Host.discharging(60);
    }

    /**
     * Polls rather than reading once, because the check answers asynchronously. Both the type and
     * isShowing are required, since an earlier, dismissed dialog can still be the latest one.
     */
    private static UpdateDialog updateDialog() {
        until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    /** The installer intent the activity asks for once the download is saved; it holds the new version. */
    private static void installs(Activity a) throws Exception {
        // A one-slot array lets the polling lambda hand out the intent it found, since lambdas can
        // only capture effectively final locals.
        Intent[] started = {null};
        // Each getNextStartedActivity call removes one intent from the queue, so intents that are
        // not ACTION_VIEW are consumed and passed over until the installer's appears.
        until(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(started[0].getAction()));
        Intent i = started[0];
        assertEquals("application/vnd.android.package-archive", i.getType());
        // The APK must be shared through the app's own FileProvider authority, not as a plain file
        // URI.
        assertEquals("com.calsavik.batterydoctor.fileProvider", i.getData().getAuthority());
        // The URI's last path segment is taken as the file name inside the app directory, so this
        // holds only while the provider keeps the name unchanged.
        try (ZipFile apk = new ZipFile(new File(AppDirectory.INSTANCE.getDirectoryPath(), i.getData().getLastPathSegment()))) {
            // The APK is opened as a zip, and its assets/version.txt must name 1.1.5, the version
            // the dialog offered.
            assertTrue(new String(apk.getInputStream(apk.getEntry("assets/version.txt")).readAllBytes()).contains("versionName=1.1.5"));
        }
    }

    /**
     * Cold-start flow: the dialog appears by itself, storage permission is denied, the user is
     * sent to the app's settings, and on return with the permission the download reaches the
     * installer.
     */
    @Test
    public void updateFromMainAtStart() throws Exception {
        // NetworkJobsTest.main starts MainActivity. The empty loop after it drains every activity
        // already started, so installs later meets only the installer intent.
        MainActivity a = NetworkJobsTest.main();
        while (shadowOf(a).getNextStartedActivity() != null) ;
        UpdateDialog d = updateDialog();
        assertEquals("发现新版本 1.1.5", text(d, R.id.newVersionNameView));
        assertEquals("1.优化剩余时间估算\n2.修复通知栏温度显示", text(d, R.id.updateContentView));
        // A normal update can be declined: cancel shows and the dialog is cancelable, unlike the
        // forced case in updateFromSettings.
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_cancel).getVisibility());
        assertTrue(shadowOf(d).isCancelable());

        // Without storage permission, the update click asks for WRITE_EXTERNAL_STORAGE instead of
        // downloading.
        d.findViewById(R.id.btn_update).performClick();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // The denial is delivered with the activity's own request code from getPERMISSIONS_NEEDED,
        // so the activity treats it as the answer to its request.
        a.onRequestPermissionsResult(a.getPERMISSIONS_NEEDED(), storage, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog denied = ShadowDialog.getLatestDialog();
        assertEquals("下载更新需要存储权限，请前往设置开启", text(denied, R.id.message));
        denied.findViewById(R.id.btn_confirm).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        // Action and data are joined with a space so that one assertion checks both: the details
        // screen of this package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.calsavik.batterydoctor", settings.getAction() + " " + settings.getDataString());
        // Back from the app's settings, the update downloads and goes to the installer.
        shadowOf(app).grantPermissions(storage);
        // receiveResult answers the settings intent just started, so the activity's result
        // handling runs; the grant above is what lets the download go ahead this time.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        installs(a);
    }

    /** A connection lost mid-download is told to the listener once and fails the write. */
    @Test
    public void lostConnectionFailsTheDownload() {
        // Counts onConnectionLost calls. It is an array because the anonymous class can only
        // capture effectively final locals.
        int[] lost = {0};
        // This source throws SocketException on its first read, so the connection drops before any
        // byte arrives.
        Source reset = new ForwardingSource(new Buffer()) {
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                throw new SocketException("Connection reset");
            }
        };
        // Length 100 gives the body a known total, although no byte is ever read from it.
        ProgressResponseBody body = new ProgressResponseBody(ResponseBody.create(null, 100, Okio.buffer(reset)), new ProgressCallback() {
            public void onConnectionLost() {
                lost[0]++;
            }

            public void onProgress(long current, long total, boolean done) {
            }
        });
        // writeToFile reports the failed read by returning false rather than throwing.
        assertFalse(FileUtilsKt.writeToFile(body, new File(app.getCacheDir(), "cut.apk").getPath()));
        assertEquals(1, lost[0]);
    }

    /**
     * The Settings-screen check in three states: up to date, a forced release and offline. The
     * permission is granted first, so nothing stands between the update click and the download.
     */
    @Test
    public void updateFromSettings() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric's installed PackageInfo is mutable, so the versionCode set below changes the
        // version the check compares with the server's.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Host.services();
        SettingActivity s = (SettingActivity) Host.start(new Intent(app, SettingActivity.class));
        View check = s.findViewById(R.id.checkUpdateBox);

        // The newest version installed: "current is new".
        installed.versionCode = 20190815;
        check.performClick();
        // Any showing dialog will do, since only its message tells the up-to-date answer apart.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog current = ShadowDialog.getLatestDialog();
        assertEquals("当前已是最新版本", text(current, R.id.message));
        current.findViewById(R.id.btn_cancel).performClick();
        // An answer that is not the update JSON ends the check the same way.
        new UpdateCallback(new UpdateLoader(s)).onNext(body("<html>busy</html>"));
        // The same dialog object is showing again, so the check reuses its up-to-date dialog
        // rather than building a new one.
        assertTrue(current.isShowing());
        current.findViewById(R.id.btn_cancel).performClick();

        // An install older than a forced release: the newest version, without a way to decline.
        installed.versionCode = 20190101;
        check.performClick();
        UpdateDialog d = updateDialog();
        assertEquals("发现新版本 1.1.5", text(d, R.id.newVersionNameView));
        // The forced release hides cancel and makes the dialog not cancelable, so Back or a touch
        // outside cannot close it.
        assertEquals(View.GONE, d.findViewById(R.id.btn_cancel).getVisibility());
        assertFalse(shadowOf(d).isCancelable());
        d.findViewById(R.id.btn_update).performClick();
        // The dialog closes at once, and with the permission already granted the download starts
        // with no further prompt.
        assertFalse(d.isShowing());
        installs(s);

        // Offline: the network-error toast.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports having no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        check.performClick();
        until(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
    }
}
