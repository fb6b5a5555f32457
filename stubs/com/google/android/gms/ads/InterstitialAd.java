// Stand-in for AdMob's InterstitialAd: reaches no network. loadAd() marks it loaded and reports onAdLoaded
// on the main looper; show() opens a blank placeholder dialog that closes on Back or after SHOW_MILLIS,
// and then reports onAdClosed. An ad shows once.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class InterstitialAd {
    private static final long SHOW_MILLIS = 5000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /** The stand-in asks no ad server, so the unit id is not used. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loading always succeeds here and never reaches onAdFailedToLoad; the real loadAd throws
     * IllegalStateException when no ad unit id was set.
     */
    public void loadAd(AdRequest request) {
        handler.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        View placeholder = new View(context);
        placeholder.setBackgroundColor(0xFFEEEEEE);
        int side = (int) (300 * context.getResources().getDisplayMetrics().density);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(placeholder, new ViewGroup.LayoutParams(side, side));
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onAdClosed();
            }
        });
        dialog.show();
        handler.postDelayed(dialog::dismiss, SHOW_MILLIS);
    }
}
