/*
 * Runs the app under Robolectric to check the ongoing status notification (id 1) and the alert
 * path. KingBatteryService.sampleBattery picks an alert broadcast from the level, the charging
 * state and the temperature. The receiving side turns it into a notification (ids 2 to 4) or the
 * full-charge dialog, and posts notifications only between 8 and 23 and past each alert's
 * throttle. Time-dependent checks move the default time zone with hour(), which restore() undoes
 * after every test. The helpers build battery broadcasts and inflate notifications so their views
 * can be read.
 */
package com.calsavik.batterydoctor;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.calsavik.batterydoctor.activity.MainActivity;
import com.calsavik.batterydoctor.app.KingApp;
import com.calsavik.batterydoctor.battery.AppSettings;
import com.calsavik.batterydoctor.battery.DeviceUtils;
import com.calsavik.batterydoctor.constant.Constants;
import com.calsavik.batterydoctor.battery.HealthEstimateState;
import com.calsavik.batterydoctor.data.BatteryData;
import com.calsavik.batterydoctor.dialog.CommonDialog;
import com.calsavik.batterydoctor.receiver.BatteryInfo;
import com.calsavik.batterydoctor.service.KingBatteryService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.LongConsumer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import static android.os.BatteryManager.*;
import static com.calsavik.batterydoctor.MainScreenTest.field;
import static com.calsavik.batterydoctor.MainScreenTest.main;
import static com.calsavik.batterydoctor.Host.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 (status notification) and 9 (battery monitor and alerts). */
@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {
    /**
     * Prefix of the alert broadcasts' actions; the threshold test strips it to compare short names
     * such as batteryFull.
     */
    static final String APP = "com.calsavik.batterydoctor.";

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Application.NOTIFICATION_SERVICE);
    }

    /**
     * The shadow keeps every posted notification by id, so a cancelled or never-posted id reads
     * back as null.
     */
    static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    /** The status notification as the shade shows it. */
    static View status() {
        Application app = RuntimeEnvironment.getApplication();
        // Applying the RemoteViews inflates a fresh copy each time, so every call reflects the
        // notification last posted under id 1.
        return notifications().getNotification(1).contentView.apply(app, new FrameLayout(app));
    }

    static int img(View v, int id) {
        // Icons are compared by the resource id their drawable was created from, not by pixels.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void battery(int level, int status, int temperature) {
        // Charging is always paired with AC power and discharging with no power source;
        // temperature is in tenths of a degree, so 300 means 30 ℃.
        Host.battery(level, status, status == BATTERY_STATUS_CHARGING ? BATTERY_PLUGGED_AC : 0, BATTERY_HEALTH_GOOD, 4000, temperature);
    }

    /** Sets the default time zone to one in which it is now the given hour (Etc/GMT zones span -12 to +14 h). */
    static void hour(int hour) {
        // Epoch milliseconds in whole hours, modulo 24, give the current UTC hour, and floorMod
        // keeps the needed offset in 0..23. For example, at 20 UTC, asking for 12 gives
        // floorMod(-8, 24) = 16.
        int offset = Math.floorMod(hour - (int) (System.currentTimeMillis() / 3600_000 % 24), 24);
        // Offsets above 14 go the other way round the day, so 16 becomes -8, and every result
        // stays between -9 and 14, inside the Etc span.
        offset = offset > 14 ? offset - 24 : offset;
        // Etc/GMT names have inverted signs: Etc/GMT+8 is eight hours behind UTC. So an offset of
        // -8 yields Etc/GMT+8, and 20 UTC reads as 12 locally.
        TimeZone.setDefault(TimeZone.getTimeZone(offset == 0 ? "UTC" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset)));
    }

    /**
     * Captured when JUnit builds the test instance, before the test moves it, so restore can put
     * it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restore() throws Exception {
        TimeZone.setDefault(zone);
        // Also hands Host an empty profile after each test, undoing the Host.PHONE that some tests
        // set.
        Host.profile("");
    }

    @Test
    public void statusNotification() throws Exception {
        Host.profile(Host.PHONE);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        Host.discharging(50);
        main();
        // Comparing the whole flags word means ongoing is the only flag set; auto-cancel, for
        // instance, is not.
        assertEquals(android.app.Notification.FLAG_ONGOING_EVENT, notifications().getNotification(1).flags);
        View v = status();
        // Time left is 2000 mAh at 100 + 150 × 0.4 = 160 mA, which is 12.5 h, shown as 12 hours
        // and 30 minutes.
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.notification_power, R.id.notification_tem, R.id.leftHour, R.id.leftMinute}) {
            texts.add(((TextView) v.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("50%", "30℃", "12", "30"), texts); // 2000 mAh at 100 + 150 * 0.4 mA
        assertEquals(R.drawable.icon_battery_2, img(v, R.id.img_power));
        assertEquals(R.drawable.icon_tem, img(v, R.id.img_tem));
        v.findViewById(R.id.rl_save_power).performClick();
        assertEquals(".activity.OneKeyPowerSaveActivity", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName());
        // getNextStartedActivity takes the intent off the queue, so this check sees only the
        // second click's start.
        v.findViewById(R.id.ll_data_show).performClick();
        assertEquals(".activity.MainActivity", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName());
    }

    @Test
    public void notificationIconsByLevelAndTemperature() throws Exception {
        Host.discharging(50);
        main();
        // Level bands: up to 20 gives icon 1, 21 to 50 icon 2, 51 to 80 the plain icon, and 81 and
        // above icon 4. Both ends of each band are tried.
        int[][] levelIcon = {{20, R.drawable.icon_battery_1}, {21, R.drawable.icon_battery_2}, {50, R.drawable.icon_battery_2},
                {51, R.drawable.icon_battery}, {80, R.drawable.icon_battery}, {81, R.drawable.icon_battery_4}, {100, R.drawable.icon_battery_4}};
        for (int[] c : levelIcon) {
            battery(c[0], BATTERY_STATUS_DISCHARGING, 300);
            assertEquals(c[0] + "%", ((TextView) status().findViewById(R.id.notification_power)).getText().toString());
            assertEquals(c[1], img(status(), R.id.img_power));
        }
        // In tenths of a degree, 449 (44.9 ℃) keeps the normal icon and 450 (45.0 ℃) turns it red.
        battery(50, BATTERY_STATUS_DISCHARGING, 449);
        assertEquals(R.drawable.icon_tem, img(status(), R.id.img_tem));
        battery(50, BATTERY_STATUS_DISCHARGING, 450);
        assertEquals(R.drawable.icon_tem_red, img(status(), R.id.img_tem));
    }

    @Test
    public void batteryMonitor() throws Exception {
        // Robolectric hands registered receivers a ContextImpl where Android hands them the activity that
        // registered them, which the full-charge dialog needs: throttle that alert, deliver it below as Android does.
        KingApp.Companion.setLastFullAlertTime(System.currentTimeMillis());
        BatteryInfo.Companion.setBatteryData(null); // a new process: nothing cached yet
        // Charging at 100 is set before main, so the service's first sample already sees a full
        // battery.
        battery(100, BATTERY_STATUS_CHARGING, 300);
        MainActivity a = main();
        // The service's thread sampled the full battery on its start.
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(sent -> sent.getAction().equals(APP + "batteryFull")).findFirst().get();
        // get() above fails the test if batteryFull was never sent. Now the throttle is cleared
        // and the clock set to noon, so delivering the broadcast by hand opens the dialog.
        KingApp.Companion.setLastFullAlertTime(0);
        hour(12);
        ((BroadcastReceiver) field(a, "batteryReceiver")).onReceive(a, alert);
        // The dialog must be the app's CommonDialog and already showing when onReceive returns.
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full instanceof CommonDialog && full.isShowing());
        assertEquals("电量已充满，请及时拔掉充电器", ((TextView) full.findViewById(R.id.message)).getText().toString());

        // BatteryData keeps the status as its constant's name and the voltage in volts. The same
        // broadcast also updates the main page and the status notification.
        Host.discharging(30);
        BatteryData d = BatteryInfo.Companion.getBatteryData();
        assertEquals(Arrays.asList(30, 300, 3.9f, "DISCHARGING", "Li-ion", BATTERY_HEALTH_GOOD),
                Arrays.asList(d.getCapacity(), d.getTemperature(), d.getVoltage(), d.getStatus(), d.getTechnology(), d.getHealthState()));
        assertEquals("30", text(a, R.id.power_left_text));
        assertArrayEquals(new int[]{R.drawable.icon_charge_state_1, R.drawable.icon_charge_state_2, R.drawable.icon_charge_state_3},
                BatteryPagesTest.stages(a));
        assertEquals("未充电", BatteryPagesTest.cell(a, R.id.chargeStateCell));
        assertEquals("30%", ((TextView) status().findViewById(R.id.notification_power)).getText().toString());
        // Page 0 is selected first, so the move to page 1 can only come from the charging
        // broadcast.
        ViewPager pager = a.findViewById(R.id.viewPager);
        pager.setCurrentItem(0);
        Host.battery(40, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, BATTERY_HEALTH_GOOD, 4000, 300);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void alertThresholdsInSampleBattery() throws Exception {
        Host.discharging(50);
        KingBatteryService s = main().getMBatteryService();
        KingApp.Companion.setLastFullAlertTime(System.currentTimeMillis()); // no full dialog: see batteryMonitor
        // sampleBattery sends at most one alert. Full is sent at 100 while charging and nearly
        // full at 95 to 99. Low is sent at 1 to 10, but only while discharging, and hot from 460
        // (46.0 ℃). The nearest misses, 94, 11, charging at 10 and 459, send nothing. The full
        // alert goes out despite the fresh timestamp, so throttling happens where alerts are
        // received.
        Object[][] cases = {{100, BATTERY_STATUS_CHARGING, 300, "batteryFull"}, {99, BATTERY_STATUS_CHARGING, 300, "batteryWillFull"},
                {95, BATTERY_STATUS_CHARGING, 300, "batteryWillFull"}, {94, BATTERY_STATUS_CHARGING, 300, null},
                {10, BATTERY_STATUS_DISCHARGING, 300, "batteryIslow"}, {1, BATTERY_STATUS_DISCHARGING, 300, "batteryIslow"},
                {11, BATTERY_STATUS_DISCHARGING, 300, null}, {10, BATTERY_STATUS_CHARGING, 300, null},
                {50, BATTERY_STATUS_DISCHARGING, 460, "temIsHigh"}, {50, BATTERY_STATUS_DISCHARGING, 459, null}};
        for (Object[] c : cases) {
            battery((int) c[0], (int) c[1], (int) c[2]);
            // Cleared after battery() and before sampling, so only what sampleBattery itself sends
            // is counted.
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
            s.sampleBattery();
            List<String> sent = new ArrayList<>();
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                sent.add(i.getAction().replace(APP, ""));
            }
            // The case row is the failure message, naming the row that broke.
            assertEquals(Arrays.toString(c), c[3] == null ? Arrays.asList() : Arrays.asList(c[3]), sent);
        }
    }

    @Test
    public void healthEstimateWhileChargingReachesHealthPage() throws Exception {
        Host.profile(Host.PHONE);
        AppSettings.INSTANCE.setBatteryHealth(0);
        battery(50, BATTERY_STATUS_CHARGING, 300);
        MainActivity a = BatteryPagesTest.health();
        Host.run(3600);
        KingBatteryService s = a.getMBatteryService();
        // No sysfs current here: the app reads the current property (µA), not the remaining charge (µAh).
        BatteryManager manager = (BatteryManager) a.getSystemService(Application.BATTERY_SERVICE);
        shadowOf(manager).setIntProperty(BATTERY_PROPERTY_CURRENT_NOW, 1_500_000);
        shadowOf(manager).setIntProperty(BATTERY_PROPERTY_CHARGE_COUNTER, 2_123_000);
        // Reset so no earlier level or step start counts toward this estimate.
        HealthEstimateState.INSTANCE.reset();
        s.sampleBattery(); // the first level seen charging
        battery(51, BATTERY_STATUS_CHARGING, 300);
        s.sampleBattery(); // one level on: measuring starts, with a current sample
        // Backdating the step start makes the 51 to 52 step last 83.5 s without waiting.
        HealthEstimateState.INSTANCE.setStepStartTime(System.currentTimeMillis() - 83_500);
        // 1500 mA × 83.5 s ÷ 3600 = 34.8 mAh. The result of 85 only comes out if that is cut to 34
        // before dividing by 40, which is 1 % of 4000.
        battery(52, BATTERY_STATUS_CHARGING, 300);
        s.sampleBattery(); // 1500 mA for 83.5 s = 34 mAh for 1 % of the profile's 4000 mAh: 85 %
        assertEquals(85, AppSettings.INSTANCE.getBatteryHealth());
        // Idling lets the health page redraw, and its view's progress must show the same 85.
        Host.idle();
        assertEquals(85, field(a.findViewById(R.id.healthView), "mCurrentProgress"));
    }

    @Test
    public void alertsOnlyBetween8And23AndThrottled() throws Exception {
        Host.discharging(50);
        main();
        long hour = 3600_000;
        Object[][] alerts = { // action, notification id, throttle, its timestamp, text
                {"batteryIslow", 3, 2 * hour, (LongConsumer) KingApp.Companion::setLastLowAlertTime, "电量不足，请及时充电"},
                {"batteryWillFull", 2, 2 * hour, (LongConsumer) KingApp.Companion::setLastNearlyFullAlertTime, "电量即将充满，请准备拔掉充电器"},
                {"temIsHigh", 4, 24 * hour, (LongConsumer) KingApp.Companion::setLastHotAlertTime, "电池温度过高，请注意降温"}};
        Application app = RuntimeEnvironment.getApplication();
        // For each alert: one minute inside the throttle, nothing is posted. One second past it,
        // the notification appears on the shared channel. Sent again at once, it is throttled,
        // since posting records the time. At 3:00 it stays silent, outside the 8 to 23 window.
        for (Object[] c : alerts) {
            int id = (int) c[1];
            long throttle = (long) c[2];
            hour(12);
            ((LongConsumer) c[3]).accept(System.currentTimeMillis() - throttle + 60_000);
            app.sendBroadcast(new Intent(APP + c[0]));
            Host.idle();
            assertNull(notifications().getNotification(id));
            ((LongConsumer) c[3]).accept(System.currentTimeMillis() - throttle - 1000);
            app.sendBroadcast(new Intent(APP + c[0]));
            Host.idle();
            assertEquals(Constants.notificationChannelId, notifications().getNotification(id).getChannelId());
            View v = notifications().getNotification(id).contentView.apply(app, new FrameLayout(app));
            assertEquals(c[4], ((TextView) v.findViewById(R.id.notification_content)).getText().toString());
            // Cancelled first, so a null afterwards can only mean nothing new was posted.
            manager().cancel(id);
            app.sendBroadcast(new Intent(APP + c[0]));
            Host.idle();
            assertNull(notifications().getNotification(id));
            // At 3:00, past the throttle, nothing is posted.
            hour(3);
            ((LongConsumer) c[3]).accept(System.currentTimeMillis() - throttle - 1000);
            app.sendBroadcast(new Intent(APP + c[0]));
            Host.idle();
            assertNull(notifications().getNotification(id));
        }
    }

    @Test
    public void isInTimeRangeAcrossMidnight() {
        assertTrue(inRange(2, 1));   // from 2 h ahead round midnight to 1 h ahead: now lies in it
        assertTrue(inRange(0, 23));  // from this hour round midnight to an hour ago
        assertFalse(inRange(1, 23)); // from the next hour round midnight to an hour ago
    }

    /** isInTimeRange for a window starting and ending the given hours after the current hour. */
    static boolean inRange(int start, int end) {
        // Retries if the hour changed between reading it and the check, so the window and the hour
        // it is judged at agree.
        while (true) {
            int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Hours wrap with % 24 and minutes are 0. For example, at 10:xx, inRange(2, 1) tests
            // 12:00 round midnight to 11:00, which holds 10:xx.
            boolean in = DeviceUtils.INSTANCE.isInTimeRange((h + start) % 24, 0, (h + end) % 24, 0);
            if (h == Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
                return in;
            }
        }
    }
}
