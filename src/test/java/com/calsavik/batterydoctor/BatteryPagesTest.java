/*
 * Robolectric tests for the charge page and the health page of the main screen, driven by fake
 * battery broadcasts and power profiles from Host. Each test sets the battery state, and often the
 * power profile or stored AppSettings values. It then opens MainActivity through
 * MainScreenTest.main, or the health tab through health(), and re-sends broadcasts or runs the
 * main looper. Finally it reads back texts, drawable resource ids, visibilities and private view
 * fields. restoreProfile resets the profile after every test, so a profile set in one test does
 * not carry into the next.
 */
package com.calsavik.batterydoctor;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.calsavik.batterydoctor.activity.MainActivity;
import com.calsavik.batterydoctor.app.KingApp;
import com.calsavik.batterydoctor.fragment.HealthFragment;
import com.calsavik.batterydoctor.battery.AppSettings;
import com.calsavik.batterydoctor.service.KingBatteryService;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.os.BatteryManager.*;
import static com.calsavik.batterydoctor.MainScreenTest.field;
import static com.calsavik.batterydoctor.MainScreenTest.main;
import static com.calsavik.batterydoctor.Host.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 (charge page) and 7 (health page), reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class BatteryPagesTest {

    /**
     * Reads, through the Robolectric drawable shadow, the resource id that the image view's
     * current drawable was created from, so assertions can compare it with R.drawable ids; the
     * view must be an ImageView.
     */
    static int img(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The remaining-time readout as one list in a fixed order (tip, hours, minutes), so a single
     * assertion checks all three text views.
     */
    static List<String> time(Activity a) {
        return Arrays.asList(text(a, R.id.leftTimeTip), text(a, R.id.leftHour), text(a, R.id.leftMinute));
    }

    /**
     * AC-plugged charging in good health at 4000 mV and 300, which is 30.0 °C in the tenths
     * Host.battery sends.
     */
    static void charging(int level) {
        Host.battery(level, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, BATTERY_HEALTH_GOOD, 4000, 300);
    }

    @After
    public void restoreProfile() throws Exception {
        // An empty item list makes the next profile read fall back to the framework's own profile.
        Host.profile("");
    }

    @Test
    public void chargePage() throws Exception {
        // The PHONE profile is installed before the activity starts, so the first charge estimate
        // already uses 4000 mAh.
        Host.profile(Host.PHONE);
        // Brightness 102 of 255 is 0.4, which later scales the screen.full draw in the discharging
        // estimate.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        charging(50);
        MainActivity a = main();
        // 4000 mAh at 500 mA: 8 * 60 / 100 * 50 = 240 minutes left.
        assertEquals(Arrays.asList("距离充满还需", "4", "0"), time(a));
        // 4100 mAh: 8.2 * 60 / 100 * 50 = 246 minutes.
        Host.profile(Host.PHONE.replace(">4000<", ">4100<"));
        // A fresh broadcast is sent so the page recomputes with the new capacity.
        charging(50);
        assertEquals(Arrays.asList("距离充满还需", "4", "6"), time(a));
        // PHONE is put back so the discharging estimate below again uses 4000 mAh.
        Host.profile(Host.PHONE);
        // At 50 % and charging, the first charge stage is the one checked.
        assertEquals(R.drawable.icon_charge_state_1_checked, img(a, R.id.charge_state_1_image));
        // While charging, the battery view holds an animator in its mBatteryAnim field.
        assertNotNull(field(a.findViewById(R.id.batteryView), "mBatteryAnim"));
        // Worked sum for the comment below: 150 mA * 0.4 = 60 mA, plus 100 mA is 160 mA, and 2000
        // / 160 = 12.5 h, shown as 12 and 30.
        Host.discharging(50);
        // 2000 mAh left at 100 mA + 300 / 2 mA * 102 / 255: 12.5 hours of screen.
        assertEquals(Arrays.asList("剩余可用时间", "12", "30"), time(a));
        // Once discharging, no stage icon stays checked.
        assertEquals(R.drawable.icon_charge_state_1, img(a, R.id.charge_state_1_image));

        // The tip button's icon follows its popup: checked while the popup shows, and back to
        // normal only after the popup is dismissed.
        a.findViewById(R.id.tipBtn).performClick();
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(R.drawable.icon_tip_checked, img(a, R.id.tipBtn));
        tip.dismiss();
        assertEquals(R.drawable.icon_tip_normal, img(a, R.id.tipBtn));
    }

    @Test
    public void chargeStagesAndFullCountdown() throws Exception {
        // No profile is set in this test, so only the stage icons and the countdown are checked,
        // not a time estimate.
        charging(80);
        MainActivity a = main();
        // The stage boundaries pinned here: 80 is still stage one, 81 through 99 are stage two,
        // and only 100 is stage three.
        int[] stage1 = {R.drawable.icon_charge_state_1_checked, R.drawable.icon_charge_state_2, R.drawable.icon_charge_state_3};
        assertArrayEquals(stage1, stages(a));
        charging(81);
        int[] stage2 = {R.drawable.icon_charge_state_1, R.drawable.icon_charge_state_2_checked, R.drawable.icon_charge_state_3};
        assertArrayEquals(stage2, stages(a));
        charging(99);
        assertArrayEquals(stage2, stages(a));

        // The stored start time is cleared, so reaching 100 % must record a new one, checked as
        // being under a minute old.
        AppSettings.INSTANCE.setChargeStartTime(0);
        charging(100);
        assertArrayEquals(new int[]{R.drawable.icon_charge_state_1, R.drawable.icon_charge_state_2, R.drawable.icon_charge_state_3_checked}, stages(a));
        assertTrue(System.currentTimeMillis() - AppSettings.INSTANCE.getChargeStartTime() < 60_000);
        // Right after reaching full, the readout counts down from 10 minutes.
        assertEquals(Arrays.asList("剩余可用时间", "0", "10"), time(a));
        // Each pair is minutes elapsed (plus 30 s) and minutes shown: 5.5 elapsed shows 5, and
        // 10.5 elapsed shows 0, with the box still visible in both.
        long[][] minutesAgoShown = {{5, 5}, {10, 0}};
        for (long[] c : minutesAgoShown) {
            AppSettings.INSTANCE.setChargeStartTime(System.currentTimeMillis() - c[0] * 60_000 - 30_000);
            charging(100);
            assertEquals(Arrays.asList("剩余可用时间", "0", "" + c[1]), time(a));
            assertEquals(View.VISIBLE, a.findViewById(R.id.leftTimeBox).getVisibility());
        }
        // 11 minutes elapsed is past the 10-minute window: the tip switches to its fixed
        // full-battery text and the whole time box is hidden.
        AppSettings.INSTANCE.setChargeStartTime(System.currentTimeMillis() - 11 * 60_000);
        charging(100);
        assertEquals("电池已充满，请及时拔掉充电器", text(a, R.id.leftTimeTip));
        assertEquals(View.GONE, a.findViewById(R.id.leftTimeBox).getVisibility());

        // Unplugging clears the stored start time to 0 and shows the box again.
        Host.discharging(100);
        assertEquals(0, AppSettings.INSTANCE.getChargeStartTime());
        assertEquals(View.VISIBLE, a.findViewById(R.id.leftTimeBox).getVisibility());
        // The app-wide flag alone hides the box at 100 %, even though the start time was just
        // cleared, which above led to a fresh countdown.
        KingApp.Companion.setFullChargeReached(true);
        charging(100);
        assertEquals(View.GONE, a.findViewById(R.id.leftTimeBox).getVisibility());
        // Dropping below 100 % while charging resets the flag.
        charging(90);
        assertFalse(KingApp.Companion.getFullChargeReached());
    }

    /**
     * The three stage icons' resource ids, in stage order.
     */
    static int[] stages(Activity a) {
        return new int[]{img(a, R.id.charge_state_1_image), img(a, R.id.charge_state_2_image), img(a, R.id.charge_state_3_image)};
    }

    @Test
    public void healthPage() throws Exception {
        // With no stored estimate and the battery sent at 0 mV, the page shows only what the
        // broadcast and profile give.
        AppSettings.INSTANCE.setBatteryHealth(0);
        Host.battery(50, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_GOOD, 0, 300);
        MainActivity a = health();
        assertEquals(View.VISIBLE, a.findViewById(R.id.healthScanBox).getVisibility());
        // 3.6 s of app time is enough for the scan to finish and the result to replace it.
        Host.run(3600);
        assertEquals(View.GONE, a.findViewById(R.id.healthScanBox).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.resultBox).getVisibility());
        int health = (int) field(a.findViewById(R.id.healthView), "mCurrentProgress");
        // Only the range of the shown percentage is pinned.
        assertTrue(health >= 80 && health <= 99);
        assertEquals("电池状态良好，请继续保持良好的充电习惯", text(a, R.id.mHealthHint));
        assertEquals("1000mAh", cell(a, R.id.chargeFullDesignCell));
        assertEquals("未充电", cell(a, R.id.chargeStateCell));
        assertEquals("30°C", cell(a, R.id.tempCell));
        // These cells are expected gone when they have no value; the voltage was sent as 0.
        for (int zero : new int[]{R.id.chargeFullCell, R.id.voltageCell, R.id.cycleCountCell}) {
            assertEquals(View.GONE, a.findViewById(zero).getVisibility());
        }
        // Another 2 s brings up a dialog whose class is exactly Dialog, not a subclass.
        Host.run(2000);
        assertEquals(Dialog.class, ShadowDialog.getLatestDialog().getClass());
        a.findViewById(R.id.useTipBtn).performClick();
        assertEquals(".activity.UseTipActivity", MainScreenTest.started(a));
    }

    @Test
    public void healthPercentAndHints() throws Exception {
        AppSettings.INSTANCE.setBatteryHealth(0);
        // A charging broadcast with health extra 0, none of the health constants the other cases
        // use.
        Host.battery(50, BATTERY_STATUS_CHARGING, BATTERY_PLUGGED_AC, 0, 4000, 300);
        MainActivity a = health();
        Host.run(3600);
        // With no stored estimate while charging, the percentage view is hidden and the state text
        // and hint say the estimate is not ready.
        assertEquals(View.GONE, a.findViewById(R.id.healthView).getVisibility());
        assertEquals("估算中...", text(a, R.id.healthStateText));
        assertEquals("暂时无法获取电池健康状态，完整充满一次电后结果更准确", text(a, R.id.mHealthHint));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mHealthIcon).getVisibility());
        // Switching to discharging changes only the state text, asking for a charge.
        Host.discharging(50);
        assertEquals("请充电", text(a, R.id.healthStateText));

        // The service's health estimate reaches the page through the callback MainActivity gave it.
        KingBatteryService.ChargeCallback estimate = (KingBatteryService.ChargeCallback) field(a.getMBatteryService(), "chargeCallback");
        // A stored 50 is not shown as is: the page shows a value between 80 and 85.
        AppSettings.INSTANCE.setBatteryHealth(50);
        Host.battery(50, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_OVERHEAT, 4000, 300);
        // Calling the callback directly stands in for the service's rate change; idle lets the
        // update it posts reach the views.
        estimate.onRateChanged();
        Host.idle();
        int health = (int) field(a.findViewById(R.id.healthView), "mCurrentProgress");
        assertTrue(health >= 80 && health <= 85);
        assertEquals("电池温度过高，请停止充电并让手机降温", text(a, R.id.mHealthHint));
        assertEquals(View.GONE, a.findViewById(R.id.mHealthIcon).getVisibility());
        // A stored 91 is shown exactly.
        AppSettings.INSTANCE.setBatteryHealth(91);
        Host.battery(50, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_DEAD, 4000, 300);
        estimate.onRateChanged();
        Host.idle();
        assertEquals(91, field(a.findViewById(R.id.healthView), "mCurrentProgress"));
        // The hint follows the broadcast's health constant (dead here), not the stored estimate.
        assertEquals("电池已老化损坏，建议尽快更换电池", text(a, R.id.mHealthHint));
        // Over-voltage, with the stored 91 unchanged, still changes the hint.
        Host.battery(50, BATTERY_STATUS_DISCHARGING, 0, BATTERY_HEALTH_OVER_VOLTAGE, 4000, 300);
        estimate.onRateChanged();
        Host.idle();
        assertEquals("电池电压过高，请使用原装充电器充电", text(a, R.id.mHealthHint));
    }

    /**
     * The health page shown before its view exists scans once laid out, with one scan animator
     * whatever its size; taken away before, during or after the result's fade, its steps end quietly.
     */
    @Test
    public void healthPageShownEarlyAndLeftMidway() throws Exception {
        Host.discharging(50);
        MainActivity a = main();
        // A second HealthFragment is added straight over the content, apart from the tab bar.
        HealthFragment f = HealthFragment.Companion.newInstance();
        // The visible hint is set before the fragment has a view, which is the "shown early" case.
        f.setUserVisibleHint(true);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        Host.idle();
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.resultBox).getVisibility());
        View scan = f.getView().findViewById(R.id.healthScanView);
        // Laying the scan view out at half width starts its scan animator.
        scan.layout(0, 0, scan.getWidth() / 2, scan.getHeight());
        ValueAnimator half = (ValueAnimator) field(scan, "mAnim");
        assertTrue(half.isRunning());
        // A second layout at double width stops the first animator and puts a new running one in
        // mAnim, so only one runs at a time.
        scan.layout(0, 0, scan.getWidth() * 2, scan.getHeight());
        assertFalse(half.isRunning());
        assertTrue(((ValueAnimator) field(scan, "mAnim")).isRunning());

        // Three leave points: at once, once the scan box has hidden, and once the result box is
        // visible at full alpha.
        List<Predicate<View>> leaveWhen = Arrays.asList(page -> true,
                page -> page.findViewById(R.id.healthScanBox).getVisibility() == View.GONE,
                page -> page.findViewById(R.id.resultBox).getVisibility() == View.VISIBLE && page.findViewById(R.id.resultBox).getAlpha() == 1f);
        for (Predicate<View> leave : leaveWhen) {
            // A fresh fragment per leave point, stepped one main-looper task at a time until its
            // predicate holds.
            HealthFragment left = HealthFragment.Companion.newInstance();
            left.setUserVisibleHint(true);
            a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, left).commitNow();
            View page = left.getView();
            while (!leave.test(page)) shadowOf(Looper.getMainLooper()).runOneTask();
            a.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
            // 3.5 s of app time after removal lets any step still pending run against the removed
            // page; the test fails if one throws.
            Host.run(3500);
        }
    }

    /** The main screen with the health tab tapped. */
    static MainActivity health() throws Exception {
        MainActivity a = main();
        ((BottomNavigationBar) a.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        return a;
    }

    /**
     * Each info cell is an included layout, and its value is the inner text view with id value.
     */
    static String cell(Activity a, int id) {
        return ((TextView) a.findViewById(id).findViewById(R.id.value)).getText().toString();
    }
}
