/*
 * Opens the use-tips screen from the main screen and the advice screen from settings through one
 * shared helper. The helper clicks the button, takes the next started activity from Host, and
 * checks its class, toolbar title and content text. It then presses the toolbar's home item and
 * expects the screen to finish.
 */
package com.calsavik.batterydoctor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.calsavik.batterydoctor.activity.AdviseActivity;
import com.calsavik.batterydoctor.activity.MainActivity;
import com.calsavik.batterydoctor.activity.SettingActivity;
import com.calsavik.batterydoctor.activity.UseTipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the use-tips and advice screens open with their plain layout and leave with the toolbar's back. */
@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {

    private static void opensAndLeaves(Activity from, int button, Class<?> type, int title, int content) {
        from.findViewById(button).performClick();
        // The helper works only on the activity that the click started, as Host hands it back.
        Activity a = Host.next();
        assertEquals(type, a.getClass());
        // The title is compared with the string resource resolved by the new activity itself.
        assertEquals(a.getString(title), ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
        assertTrue(Host.texts(a).contains(a.getString(content)));
        // android.R.id.home is the toolbar's up button; pressing it must finish the screen.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void useTipsFromTheHealthPage() {
        Host.discharging(60);
        // The main screen is started directly, without the splash, once Host has its services
        // ready.
        Host.services();
        Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        opensAndLeaves(main, R.id.useTipBtn, UseTipActivity.class, R.string.use_tip, R.string.use_tip_content);
    }

    @Test
    public void adviceFromSettings() {
        Host.services();
        Activity settings = Host.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        opensAndLeaves(settings, R.id.adviseBox, AdviseActivity.class, R.string.advise, R.string.advise_content);
    }
}
