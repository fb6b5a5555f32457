// Stand-in for the GDT ad SDK's UnifiedInterstitialAD: reaches no network. loadAD() reports onADReceive
// on the main looper; show() opens a blank placeholder dialog that closes on Back, on close() or after
// SHOW_MILLIS, and then reports onADClosed.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class UnifiedInterstitialAD {
    private static final long SHOW_MILLIS = 5000;

    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;

    /**
     * appId and posId are ignored here, while the real SDK uses them to request the ad.
     */
    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAD() {
        // Always reports onADReceive and never onNoAD, unlike the real SDK, which can find no ad.
        handler.post(listener::onADReceive);
    }

    public void show() {
        if (dialog != null || activity.isFinishing()) {
            return;
        }
        View placeholder = new View(activity);
        placeholder.setBackgroundColor(0xFFEEEEEE);
        int side = (int) (300 * activity.getResources().getDisplayMetrics().density);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(placeholder, new ViewGroup.LayoutParams(side, side));
        dialog.setOnDismissListener(d -> {
            dialog = null;
            handler.removeCallbacksAndMessages(null);
            listener.onADClosed();
        });
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
        handler.postDelayed(this::close, SHOW_MILLIS);
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        close();
    }
}
