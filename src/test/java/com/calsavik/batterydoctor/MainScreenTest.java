/*
 * Drives the main screen through Robolectric the way a user reaches it from the launcher. main()
 * skips the splash, drains the activity starts queued while the screen comes up, and stops the
 * background sampling threads so they cannot leak into later tests. The tests then check that the
 * pager and bottom bar stay in step, the two-press quit, that the home page's view is rebuilt
 * without duplicates, that services are unbound on destroy, and the home page's menu, permission
 * dialogs and launches. field() reads private state by reflection up the class chain, and
 * started() takes the next queued start off the activity. homePage swaps the power profile, so the
 * @After puts the empty profile back after every test in the class.
 */
package com.calsavik.batterydoctor;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.calsavik.batterydoctor.activity.MainActivity;
import com.calsavik.batterydoctor.battery.AppSettings;
import com.calsavik.batterydoctor.fragment.IndexFragment;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.calsavik.batterydoctor.Host.text;
import static com.calsavik.batterydoctor.Host.until;
import static android.os.BatteryManager.BATTERY_HEALTH_GOOD;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 (main screen), 3 (home page) and 4 (own-sale list on it), from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The launcher's splash, skipped: the main screen as the user reaches it. */
    static MainActivity main() throws Exception {
        // The skip button ends the splash at once instead of waiting for its countdown, so the
        // next activity Host hands back is the main screen.
        Host.launch().findViewById(R.id.tv_splash_jump).performClick();
        // Any starts the main screen queued while coming up are drained next, so a later started()
        // or getNextStartedActivity() sees only what the test itself triggered.
        MainActivity a = (MainActivity) Host.next();
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // The host never destroys the services it creates: each SampleRunnable thread would go on sampling
        // the process-wide battery data every 10 s, into later tests too. End them after their current sample.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // A thread is recognised only by a SampleRunnable frame in its current stack, so a
            // thread caught outside that frame is left running.
            if (Arrays.toString(t.getStackTrace()).contains("SampleRunnable")) {
                t.interrupt();
                // The join waits at most 5 s; a thread still alive after that is left behind and
                // the test goes on.
                t.join(5000);
            }
        }
        return a;
    }

    /** A field of the object's class or its superclasses. */
    static Object field(Object o, String name) throws Exception {
        // The loop has no exit condition of its own: it ends by returning the value or by
        // rethrowing once Object has been searched, so a field declared on a view's superclass is
        // still found.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // Only a miss at the top of the chain fails the lookup, with the
                // NoSuchFieldException from that last class.
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** What the activity asked to start last: its class name, or its action. */
    static String started(Activity a) {
        // Each call removes the intent from the activity's queue, so consecutive calls see
        // consecutive starts, and a check that only clears the queue can call this and ignore the
        // result.
        Intent i = shadowOf(a).getNextStartedActivity();
        // An explicit intent gives its short class name, such as ".activity.SettingActivity",
        // relative to the package; an implicit one gives its action, such as a settings action.
        return i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction();
    }

    @Test
    public void mainScreen() throws Exception {
        // The battery state is set before launch, so the screen reads it while it builds.
        Host.battery(50, BATTERY_STATUS_CHARGING, 1, BATTERY_HEALTH_GOOD, 4000, 300);
        MainActivity a = main();
        ViewPager pager = a.findViewById(R.id.viewPager);
        BottomNavigationBar bar = a.findViewById(R.id.bottom_navigation_bar);
        assertEquals(3, pager.getAdapter().getCount());
        // The screen opens on the middle of its three pages, and the bar's selection starts there
        // too.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, bar.getCurrentSelectedPosition());
        // Selecting a tab moves the pager, and moving the pager moves the bar, so each direction
        // is checked separately.
        bar.selectTab(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, bar.getCurrentSelectedPosition());

        View wave = a.findViewById(R.id.waveView), scan = a.findViewById(R.id.healthScanView);
        // While the pager is being dragged, both the wave and the scan animation are paused.
        pager.beginFakeDrag();
        assertEquals(true, field(wave, "mIsPauseAnim"));
        assertEquals(true, field(scan, "mIsPauseAnim"));
        pager.endFakeDrag();
        // One second lets the pager settle after the drag; the settled page is read back instead
        // of assumed, so the check holds whichever page it lands on.
        Host.run(1000);
        int rest = pager.getCurrentItem();
        // The wave runs only on page 0 and the scan only on page 2; for example, a rest of 1
        // leaves both paused.
        assertEquals(rest != 0, field(wave, "mIsPauseAnim"));
        assertEquals(rest != 2, field(scan, "mIsPauseAnim"));
    }

    @Test
    public void checkQuitTakesTwoPressesWithin1500ms() throws Exception {
        Host.discharging(60);
        MainActivity a = main();
        // The first press only shows the toast and starts nothing.
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // 1600 ms is past the 1500 ms window, so the next press counts as a first press again.
        Host.run(1600);
        a.onBackPressed();
        assertNull(shadowOf(a).getNextStartedActivity());
        // A second press inside the window sends the user to the home screen instead of finishing
        // the activity.
        a.onBackPressed();
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(a.isFinishing());
    }

    /** The home page's view made anew from its cache shows the same menu; the screen's end unbinds its services. */
    @Test
    public void homeViewRecreatedThenScreenDestroyed() throws Exception {
        Host.discharging(60);
        MainActivity a = main();
        // The home page's menu reaches six items only once the own-sale list is loaded.
        IndexFragment home = NetworkJobsTest.home(a);
        until(() -> home.getHomeMenuAdapter().getItemCount() == 6);
        // Detaching and then attaching the fragment destroys its view and builds a new one from
        // the cached state.
        a.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        // The wait uses >= so that a doubled load cannot hang it; after another second the exact
        // count of 6 catches items added twice.
        until(() -> home.getHomeMenuAdapter().getItemCount() >= 6);
        Host.run(1000);
        assertEquals(6, home.getHomeMenuAdapter().getItemCount());
        // A second decoration would appear if the rebuilt view added its divider again.
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.menuList)).getItemDecorationCount());

        // Destroying the activity must unbind both connections it bound, which are read from its
        // private fields.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
                .containsAll(Arrays.asList(field(a, "mBatteryServiceConn"), field(a, "mDownloadServiceConn"))));
    }

    @After
    public void restoreProfile() throws Exception {
        // Runs after every test in the class, so the phone profile set by homePage never reaches
        // another test.
        Host.profile("");
    }

    /**
     * The qualifiers give a 360 by 720 dp screen, the size the layout checks below are measured
     * against.
     */
    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void homePage() throws Exception {
        // The phone profile supplies the current drains behind the remaining-time estimate.
        Host.profile(Host.PHONE);
        // A brightness of 102 out of the full 255 scales the screen's drain by 0.4: 150 mA times
        // 0.4 gives the 60 mA in the estimate below.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        Host.discharging(50);
        MainActivity a = main();
        assertEquals("50", text(a, R.id.power_left_text));
        // 2000 mAh left at 100 mA + 300 / 2 mA * 102 / 255: 12.5 hours.
        assertEquals("预计可用12小时30分钟", text(a, R.id.power_left_or_charge_time_text));
        assertTrue((float) field(a.findViewById(R.id.waveView), "mWaveOffsetBackGround") > 0);

        // Once the own-sale list arrives, the grid as RecyclerView lays it out on a phone's screen: six
        // items inside the page, with the one-key button below them.
        until(() -> ((ImageView) a.findViewById(R.id.app_wall)).getDrawable() != null && NetworkJobsTest.home(a).getHomeMenuAdapter().getItemCount() == 6);
        // 100 ms lets the RecyclerView lay out the six items before their holders are looked up.
        Host.run(100);
        RecyclerView list = a.findViewById(R.id.menuList);
        View[] menu = new View[6];
        String[] names = {"软件管家", "手机加速", "待机时间", "生活服务", "系统信息", "清理大师"};
        for (int i = 0; i < 6; i++) {
            // findViewHolderForAdapterPosition has a holder only for items that are laid out, so
            // each lookup also checks that the item is on screen.
            menu[i] = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(names[i], ((TextView) menu[i].findViewById(R.id.menuName)).getText().toString());
            assertTrue(menu[i].getBottom() <= list.getHeight());
        }
        assertTrue(a.findViewById(R.id.oneKeyPowerSave).getBottom() <= a.findViewById(R.id.viewPager).getHeight());
        menu[0].performLongClick();
        assertEquals(".activity.SoftwareManagerActivity", started(a));
        menu[1].performLongClick();
        // Without storage permission, the first long-press on the speed-up item asks for the
        // permission instead of opening its screen.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request queues a start of its own; it is taken off here so the next check
        // sees the settings screen.
        started(a);
        // The denial is routed through the activity with the fragment's own request code, as the
        // system would deliver it.
        a.onRequestPermissionsResult(IndexFragment.Companion.getPhoneQuickenRequestCode(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("手机加速需要存储和电话权限，请前往设置开启", ((TextView) d.findViewById(R.id.message)).getText().toString());
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(a));
        // With both storage and phone-state permissions held, the same item opens its screen
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        menu[1].performLongClick();
        assertEquals(".activity.PhoneQuickenActivity", started(a));
        menu[2].performLongClick();
        assertEquals(".activity.StandByTimeActivity", started(a));
        menu[3].performLongClick();
        // The life-service address comes from AppSettings, so it is compared with the stored value
        // and not with a literal.
        assertEquals(AppSettings.INSTANCE.getLifeServiceUrl(), shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        menu[4].performLongClick();
        assertEquals(".activity.SysInfoActivity", started(a));
        // The sixth item's icon must be loaded before it is tapped.
        assertNotNull(((ImageView) menu[5].findViewById(R.id.menuIcon)).getDrawable());
        menu[5].performLongClick();
        assertEquals("http://api.app-vendor.example/app/cleaner.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        a.findViewById(R.id.app_wall).performClick();
        assertEquals("http://api.app-vendor.example/topic/power-saving.html", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        a.findViewById(R.id.setting).performClick();
        assertEquals(".activity.SettingActivity", started(a));
        a.findViewById(R.id.rl_toWeather).performClick();
        assertEquals("https://m.weather.example/weather/", shadowOf(a).getNextStartedActivity().getStringExtra("url"));

        AppOpsManager ops = (AppOpsManager) a.getSystemService(Activity.APP_OPS_SERVICE);
        // An errored write-settings op makes one-key power save show the dialog that leads to the
        // system page for that permission.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ERRORED);
        a.findViewById(R.id.oneKeyPowerSave).performClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals("一键省电需要修改系统设置的权限，请前往设置开启", ((TextView) d.findViewById(R.id.message)).getText().toString());
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, started(a));
        // Once the op is allowed, the same button opens the power-save screen directly.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ALLOWED);
        a.findViewById(R.id.oneKeyPowerSave).performClick();
        assertEquals(".activity.OneKeyPowerSaveActivity", started(a));
    }
}
