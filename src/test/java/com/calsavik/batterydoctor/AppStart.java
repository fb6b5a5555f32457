package com.calsavik.batterydoctor;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The start command (README): runs the app in its host from the manifest's launcher activity,
 * printing each activity that comes up and the texts it shows. The replacement server
 * (stubs/server) answers the app's requests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Host.discharging(76);
        Activity activity = Host.launch();
        show(activity);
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
