/*
 * Robolectric tests for the one-key power save, phone quicken and software manager screens, run
 * against packages installed into the shadow package manager and zero-filled files written under
 * external storage. install, write and canWrite set up the device; each test then starts its
 * activity, waits with Host.until for the background work, and checks views, system settings,
 * files left on disk and the intents or broadcasts sent. The quicken tests share one setup whose
 * file sizes give known group totals.
 */
package com.calsavik.batterydoctor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calsavik.batterydoctor.activity.OneKeyPowerSaveActivity;
import com.calsavik.batterydoctor.activity.PhoneQuickenActivity;
import com.calsavik.batterydoctor.activity.SoftwareManagerActivity;
import com.calsavik.batterydoctor.battery.AppSettings;
import com.calsavik.batterydoctor.data.AppData;
import com.calsavik.batterydoctor.data.JunkGroup;
import com.calsavik.batterydoctor.data.JunkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.calsavik.batterydoctor.Host.text;
import static com.calsavik.batterydoctor.Host.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: one-key power save (13), phone quicken (14), software manager (15), on apps and files the test makes. */
@RunWith(RobolectricTestRunner.class)
public class CleaningToolsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a fake package with the shadow package manager. Its label is "L-" plus the package
     * name, so a test can turn a shown label back into the package by dropping the first two
     * characters.
     */
    private void install(String name, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = "L-" + name;
        // FLAG_SYSTEM marks the package as a system app, which the software manager test expects
        // to be left out.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Writes size zero bytes under external storage, creating the parent folders first, and
     * returns the file so a test can check it later.
     */
    private static File write(String path, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private void canWrite(boolean allowed) {
        // Sets the WRITE_SETTINGS app-op for this uid and package: MODE_ALLOWED to grant it,
        // MODE_ERRORED to deny it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    // ---- 13 one-key power save ----

    @Test
    public void powerSaveClosesPaddedAppsHalvesBrightnessAndAsksForRating() throws Exception {
        Host.discharging(60);
        canWrite(true);
        // Twenty user apps give the padding enough installed apps to choose from.
        for (int i = 0; i < 20; i++) {
            install("com.user.a" + i, false);
        }
        // Brightness 200 should come back halved, as 100.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        ActivityController<OneKeyPowerSaveActivity> c = Robolectric.buildActivity(OneKeyPowerSaveActivity.class).setup();
        OneKeyPowerSaveActivity a = c.get();
        // no running process is found here, so the grid is padded to 10..15 installed apps
        until(() -> text(a, R.id.leftTimeTip).startsWith("优化"));
        // Every non-digit is stripped from the finished tip, so a tip holding 12 gives 12.
        int n = Integer.parseInt(text(a, R.id.leftTimeTip).replaceAll("\\D", ""));
        assertTrue(n + " apps", n >= 10 && n <= 15);
        // The grid is empty once every app in it has been closed.
        assertEquals(0, a.getAppGridAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.progressBarBox).getVisibility());
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // closed one by one from the end of the list: its first entry (this app, installed first) goes last
        assertEquals(app.getPackageName(), shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());

        // The broadcast checked below is sent while the activity is destroyed, and its action is
        // the activity's full class name.
        c.destroy();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.calsavik.batterydoctor.activity.OneKeyPowerSaveActivity", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void powerSaveWithoutWriteSettingsLeadsToTheSystemPage() {
        Host.discharging(60);
        // With the permission denied, a dialog is shown first.
        canWrite(false);
        Activity a = Host.start(new Intent(app, OneKeyPowerSaveActivity.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.getAction());
        // The settings intent carries the package as the scheme-specific part of its data, so the
        // system page opens for this app.
        assertEquals(app.getPackageName(), page.getData().getSchemeSpecificPart());
        assertTrue(a.isFinishing());
    }

    // ---- 14 phone quicken ----

    private PhoneQuickenActivity quicken() throws IOException {
        // Two user apps, each with a cache file under its Android/data folder. The cache group
        // totals 100 + 3000 = 3100 bytes; the apk, log and tmp files total 500 + 200 + 100 = 800.
        install("com.user.small", false);
        install("com.user.big", false);
        write("Android/data/com.user.small/cache/c.bin", 100);
        write("Android/data/com.user.big/cache/c.log", 3000); // the cache group's, not a log of the other group
        write("Download/old.apk", 500);
        write("logs/run.log", 200);
        write("x.tmp", 100);
        PhoneQuickenActivity a = (PhoneQuickenActivity) Host.start(new Intent(app, PhoneQuickenActivity.class));
        // The clean button is enabled only once the scan has finished.
        until(() -> a.findViewById(R.id.oneKeyClearBtn).isEnabled());
        return a;
    }

    @Test
    public void quickenScansCleansCheckedJunkAndStoresTheTime() throws IOException {
        // A jpg in Download is not junk, so it must survive the clean.
        File keep = write("Download/photo.jpg", 50);
        PhoneQuickenActivity a = quicken();
        // Sizes are formatted with the activity's own Formatter, so the expected text matches the
        // device locale.
        assertEquals(android.text.format.Formatter.formatFileSize(a, 3100), text(a, R.id.cacheJunkSize));
        assertEquals(android.text.format.Formatter.formatFileSize(a, 800), text(a, R.id.otherJunkSize));
        // JunkInfo ordering as RunningProcessTask uses it (sort, then reverse): biggest first
        List<String> cache = new ArrayList<>();
        for (JunkInfo junk : a.getJunkGroupMap().get(JunkGroup.GROUP_CACHE).mChildren) {
            cache.add(junk.getMPackageName());
        }
        // 3000 bytes comes before 100.
        assertEquals(List.of("com.user.big", "com.user.small"), cache);
        assertEquals(1, a.getJunkGroupMap().get(JunkGroup.GROUP_APK).mChildren.size());
        assertEquals(1, a.getJunkGroupMap().get(JunkGroup.GROUP_LOG).mChildren.size());
        assertEquals(1, a.getJunkGroupMap().get(JunkGroup.GROUP_TMP).mChildren.size());

        a.findViewById(R.id.oneKeyClearBtn).performClick();
        // The clean runs in the background, so the test waits for the success view.
        until(() -> a.findViewById(R.id.successBox).getVisibility() == View.VISIBLE);
        // the success view waits for both checked parts: every file of both is gone when it shows
        File ext = Environment.getExternalStorageDirectory();
        for (String gone : new String[]{"Android/data/com.user.small/cache/c.bin", "Android/data/com.user.big/cache/c.log",
                "Download/old.apk", "logs/run.log", "x.tmp"}) {
            assertFalse(gone, new File(ext, gone).exists());
        }
        assertTrue(keep.exists());
        // Once cleaning is done, the clean box is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.cleanBox).getVisibility());
        // A finished clean stores its time.
        assertTrue(AppSettings.INSTANCE.getLastQuickenTime() > 0);
    }

    @Test
    public void quickenLeavesUncheckedGroupsAndDisablesWithNoneChecked() throws IOException {
        PhoneQuickenActivity a = quicken();
        Button clean = a.findViewById(R.id.oneKeyClearBtn);
        // Unchecking all three groups must disable the button.
        for (int id : new int[]{R.id.memoryJunkCheckBox, R.id.cacheJunkCheckBox, R.id.otherJunkCheckBox}) {
            ((CheckBox) a.findViewById(id)).setChecked(false);
        }
        assertFalse(clean.isEnabled());
        ((CheckBox) a.findViewById(R.id.otherJunkCheckBox)).setChecked(true);
        assertTrue(clean.isEnabled());
        // the finish waits for every part: with the other files pending it does not show
        a.setProcessCleaned(true);
        a.setCacheCleaned(true);
        a.checkCleanFinished();
        Host.idle();
        assertEquals(View.GONE, a.findViewById(R.id.successBox).getVisibility());

        // Only the other group is checked now: the apk goes, while the unchecked cache file stays.
        clean.performClick();
        until(() -> a.findViewById(R.id.successBox).getVisibility() == View.VISIBLE);
        File ext = Environment.getExternalStorageDirectory();
        assertFalse(new File(ext, "Download/old.apk").exists());
        assertTrue(new File(ext, "Android/data/com.user.big/cache/c.log").exists());
    }

    // ---- 15 software manager ----

    @Test
    public void softwareManagerListsUserAppsAndUninstalls() {
        install("com.user.one", false);
        install("com.user.two", false);
        // A system package is installed to show that the list filters it out.
        install("com.vendor.system", true);
        SoftwareManagerActivity a = (SoftwareManagerActivity) Host.start(new Intent(app, SoftwareManagerActivity.class));
        RecyclerView list = a.findViewById(R.id.softwareList);
        // The list is filled in the background, so the test waits until it is visible and has
        // rows.
        until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        // system packages and the app itself are left out
        List<String> names = new ArrayList<>();
        for (AppData data : a.getAdapter().getDatas()) {
            names.add(data.getName());
        }
        // Names are sorted because the list's order is not what is checked.
        names.sort(null);
        assertEquals(List.of("L-com.user.one", "L-com.user.two"), names);

        View row = list.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.appName)).getText().toString();
        // Delete starts the system uninstall with a package URI and drops the row from the adapter
        // at once, without waiting for the uninstall to finish.
        row.findViewById(R.id.appDelete).performClick();
        Intent delete = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(name.substring(2), delete.getData().getSchemeSpecificPart());
        assertEquals(1, a.getAdapter().getDatas().size());
        assertNotEquals(name, a.getAdapter().getDatas().get(0).getName());
    }
}
