// Stand-in for the GDT ad SDK's SplashAD: reaches no network. Made, it shows a blank placeholder in the
// container (on the main looper), ticks each second for SHOW_MILLIS, then removes it and reports dismissed.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAD {
    private static final long SHOW_MILLIS = 3000;
    private static final long TICK_MILLIS = 1000;

    private final Activity activity;
    private final ViewGroup container;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View placeholder;

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
        handler.post(this::present);
    }

    private void present() {
        if (activity.isFinishing()) {
            return;
        }
        placeholder = new View(activity);
        placeholder.setBackgroundColor(0xFFEEEEEE);
        container.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        listener.onADExposure();
        tick(SHOW_MILLIS);
    }

    private void tick(long millisLeft) {
        // An activity that is leaving gets no further callbacks.
        if (activity.isFinishing()) {
            return;
        }
        if (millisLeft <= 0) {
            container.removeView(placeholder);
            listener.onADDismissed();
            return;
        }
        listener.onADTick(millisLeft);
        handler.postDelayed(() -> tick(millisLeft - TICK_MILLIS), TICK_MILLIS);
    }
}
