/*
 * Plays the Android host for Robolectric tests: sticky battery broadcasts, power profile loading,
 * launcher resolution, service binding, activity lifecycles, main-looper time and reading view
 * texts. services() and start() share the static pending and made lists. services() must run
 * before the first activity that binds, and start() creates every pending service right after that
 * activity's onCreate binds. run and until move the paused main looper's clock forward in 100 ms
 * steps, sleeping briefly each time so background threads can post their answers.
 */
package com.calsavik.batterydoctor;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.xmlpull.v1.XmlPullParser;

import com.android.internal.os.PowerProfile;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as Android does it: battery broadcasts, starting the manifest's launcher
 * activity, starting each activity the app asks for, and letting the main looper run.
 */
public final class Host {

    private Host() {
    }

    /** Sends the sticky ACTION_BATTERY_CHANGED a device sends (voltage in mV, temperature in 0.1 °C). */
    public static void battery(int level, int status, int plugged, int health, int voltage, int temperature) {
        // Scale is fixed at 100, so the level given is read as a percent.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // The broadcast is sticky, so receivers registered later still get the last state; idle
        // then lets registered receivers run before the call returns.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
        idle();
    }

    /** A battery discharging at the given level, in good health, at 30 °C. */
    public static void discharging(int level) {
        // 3900 mV and 300, which is 30.0 °C.
        battery(level, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, BatteryManager.BATTERY_HEALTH_GOOD, 3900, 300);
    }

    /** A phone's power profile: 4000 mAh; screen, radio, Wi-Fi, Bluetooth and GPS draws in mA. */
    public static final String PHONE = "<item name=\"battery.capacity\">4000</item><item name=\"screen.on\">100</item>"
            + "<item name=\"screen.full\">300</item><item name=\"wifi.active\">70</item>"
            + "<item name=\"bluetooth.active\">30</item><item name=\"gps.on\">150</item><item name=\"radio.active\">750</item>";

    /** The device's power profile (mA, mAh); empty restores the framework's own on next read. */
    public static void profile(String items) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // Callers pass only item elements; this wraps them in the device root element the parser
        // expects.
        parser.setInput(new StringReader("<device name=\"Android\">" + items + "</device>"));
        new PowerProfile().initForTesting(parser);
    }

    /** Starts the activity that the manifest marks MAIN/LAUNCHER, with the manifest's services ready to bind. */
    public static Activity launch() {
        // Services are prepared first, so a bind from the launcher activity's onCreate gets their
        // real binders.
        services();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Takes the first match; if the manifest has no launcher activity the list is empty and
        // get throws.
        ResolveInfo launcher = found.get(0);
        // An explicit component lets start load the activity class by name.
        return start(main.setComponent(new ComponentName(launcher.activityInfo.packageName, launcher.activityInfo.name)));
    }

    /** Services waiting for the first activity that binds, and the ones created. */
    private static final List<ServiceController<? extends Service>> pending = new ArrayList<>();
    /**
     * Services created during the current test, destroyed at the next services() call.
     */
    private static final List<ServiceController<? extends Service>> made = new ArrayList<>();

    /**
     * Makes each service the manifest declares, so that binding to it hands over its real binder;
     * as on a device, they come up (onCreate) after the onCreate of the first activity that binds
     * one. Services of earlier tests are destroyed.
     */
    @SuppressWarnings("unchecked")
    public static void services() {
        // Services created in an earlier test are destroyed before new ones are made.
        for (ServiceController<? extends Service> old : made) {
            try {
                old.destroy();
            } catch (IllegalArgumentException e) {
                // its receivers went with the earlier test's application
            }
        }
        made.clear();
        pending.clear();
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(info.name);
                ServiceController<? extends Service> service = Robolectric.buildService(type);
                Intent intent = new Intent(app, type);
                // onBind is called on the built instance before its onCreate, and that binder is
                // registered for bindService on this intent's component.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
                pending.add(service);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // Reflection and package lookup failures are rethrown unchecked, so callers need not
            // declare them.
            throw new IllegalStateException(e);
        }
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent must name an explicit component; its class is loaded by name.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Counting bound connections before and after onCreate shows whether this activity
            // bound a service.
            int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            if (shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size() > bound) {
                // Every pending service is created, not only the one bound, and pending is cleared
                // so only the first binding activity does this.
                for (ServiceController<? extends Service> service : pending) {
                    made.add(service.create());
                }
                pending.clear();
            }
            // The rest of the lifecycle follows the service creation, so services exist before
            // onStart and onResume.
            controller.start().postCreate(null).resume().visible();
            // Idle runs work the activity posted while starting.
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity of this app that was asked for since the last call, started; null if none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Intents with no component, or for another package, are skipped, such as requests for
        // system settings pages.
        while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent == null ? null : start(intent);
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        // Runs only the tasks due at the current clock; it does not move time forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms of app time pass in 100 ms steps, giving background threads real time to answer. */
    public static void run(long ms) {
        // Steps are 100 ms each, so ms is rounded up to the next step: 150 runs two steps, which
        // is 200 ms.
        for (long t = 0; t < ms; t += 100) {
            try {
                // 20 ms of real sleep per step gives background threads time to answer before the
                // clock moves on.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the remaining steps are skipped.
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Lets app time pass until done holds, within 20 s of real time for background answers. */
    public static void until(BooleanSupplier done) {
        // done is checked before each step; each false check runs 100 ms of app time, and the
        // assertion fails once 20 s of wall-clock time have passed.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); run(100)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** The text of the activity's text view with this id. */
    public static String text(Activity activity, int id) {
        // The view with this id must be a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the visible text views under the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, and the rest are gathered depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
