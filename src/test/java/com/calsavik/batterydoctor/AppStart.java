/*
 * Starts the stub server and sets the device profile and battery before launching, so the first
 * activity already meets them. It then steps the host in 500 ms slices for 30 s of run time,
 * printing every activity Host.next reports, and finally prints the one left on screen.
 */
package com.calsavik.batterydoctor;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The start command (README): runs the app in its host from the manifest's launcher activity,
 * printing each activity that comes up and the texts it shows. The replacement server
 * (stubs/server) answers the app's requests; the device is a phone: a 360x720dp
 * screen and a phone's power profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Host.profile(Host.PHONE);
        Host.discharging(76);
        Activity activity = Host.launch();
        show(activity);
        // Sixty steps; t counts only the time handed to Host.run, not wall time.
        for (long t = 0; t < 30000; t += 500) {
            Host.run(500);
            Activity next = Host.next();
            if (next != null) {
                activity = next;
                show(activity);
            }
        }
        show(activity);
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + Host.texts(activity));
    }
}
