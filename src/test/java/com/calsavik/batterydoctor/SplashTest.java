/*
 * Checks that the splash hands over to MainActivity exactly once, whichever path fires first: the
 * ad countdown, the skip button, a permission answer, a failed or missing ad, or the 8 s fallback.
 * mains() drains the application's queue of started activities and counts the MainActivity starts,
 * so each call sees only the starts since the previous one. answer() checks that the splash asked
 * for storage and phone-state permissions, in that order, and replies to both with the same
 * result. Host.run advances time, so each window is bounded from both sides; for example, nothing
 * at 7.9 s and one start at 8.1 s.
 */
package com.calsavik.batterydoctor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavik.batterydoctor.activity.MainActivity;
import com.calsavik.batterydoctor.activity.SplashActivity;
import com.calsavik.batterydoctor.activity.SplashAdListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher's splash and its single hand-over to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The order matters, because answer() compares the requested permissions as an array.
     */
    private static final String[] PERMS = {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE};

    /** How often MainActivity was asked for since the last call. */
    private static int mains() {
        int n = 0;
        // Draining the queue to null means a start counted once is never counted again.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            n += new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class).equals(i.getComponent()) ? 1 : 0;
        }
        return n;
    }

    private static void answer(Activity splash, int result) {
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(PERMS, asked.requestedPermissions);
        // Both permissions get the same result, through the request code the splash used.
        splash.onRequestPermissionsResult(asked.requestCode, PERMS, new int[]{result, result});
        Host.idle();
    }

    @Test
    public void splashShowsAdThenMovesOnOnce() {
        Host.discharging(76);
        // With permissions already held, the splash shows its ad and counts down right away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        Activity splash = Host.launch();
        TextView jump = splash.findViewById(R.id.tv_splash_jump);
        // One child in the container means the ad view was added.
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
        assertEquals("跳过4", jump.getText().toString());
        // Back is ignored during the countdown.
        splash.onBackPressed();
        // Two seconds take the label from 4 to 2, one step per second.
        Host.run(2000);
        assertFalse(splash.isFinishing());
        assertEquals("跳过2", jump.getText().toString());
        assertEquals(0, mains());
        // After the third second, exactly one hand-over has happened.
        Host.run(1000);
        assertEquals(1, mains());

        // With permissions denied, the splash asks first, and the granted answer starts the ad
        // countdown.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        splash = Host.launch();
        answer(splash, PERMISSION_GRANTED);
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
        // The hand-over falls between 2.9 and 3.1 s after the answer.
        Host.run(2900);
        assertEquals(0, mains());
        Host.run(200);
        assertEquals(1, mains());

        // A denial hands over at once, and nothing more follows within the 9 s after it, the
        // fallback included.
        answer(Host.launch(), PERMISSION_DENIED);
        assertEquals(1, mains());
        Host.run(9000);
        assertEquals(0, mains());
    }

    @Test
    public void whicheverPathFiresFirstHandsOverOnce() {
        Host.discharging(76);
        // The permission request is left unanswered, so only the fallback can hand over.
        Activity splash = Host.launch();
        // The fallback fires between 7.9 and 8.1 s.
        Host.run(7900);
        assertEquals(0, mains());
        Host.run(200);
        assertEquals(1, mains());
        // Answers that come after the hand-over, granted or denied, start nothing more.
        answer(splash, PERMISSION_GRANTED);
        Host.run(4000);
        answer(splash, PERMISSION_DENIED);
        assertEquals(0, mains());

        splash = Host.launch();
        // After a missing ad, the skip click still leads to only one hand-over within 9 s.
        new SplashAdListener((SplashActivity) splash).onNoAD(null);
        splash.findViewById(R.id.tv_splash_jump).performClick();
        Host.run(9000);
        assertEquals(1, mains());

        // An ad that loads, so the fallback goes, then fails to render.
        SplashActivity s = (SplashActivity) Host.launch();
        SplashAdListener ads = new SplashAdListener(s);
        // The real ad loader is driven with a 320-wide, auto-height size, and the main looper is
        // run until the splash holds the loaded ad.
        new NativeExpressAD(s, new ADSize(320, ADSize.AUTO_HEIGHT), "", "", ads).loadAD(1);
        while (s.getMNativeAd() == null) shadowOf(Looper.getMainLooper()).runOneTask();
        // The loaded ad is destroyed before the render failure is reported.
        s.getMNativeAd().destroy();
        ads.onRenderFail(s.getMNativeAd());
        // The load cancelled the fallback, yet the render failure still hands over exactly once.
        Host.run(9000);
        assertEquals(1, mains());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        splash = Host.launch();
        // With permissions held, the skip click hands over at once, and the countdown adds no
        // second start within the next 9 s.
        splash.findViewById(R.id.tv_splash_jump).performClick();
        assertEquals(1, mains());
        Host.run(9000);
        assertEquals(0, mains());
    }
}
