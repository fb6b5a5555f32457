// Stand-in for the GDT ad SDK's NativeExpressADView: a blank placeholder of the asked size (a height
// left to the ad gets PLACEHOLDER_HEIGHT_DP); render() reports onRenderSuccess on the main looper.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    private static final int PLACEHOLDER_HEIGHT_DP = 150;

    private final NativeExpressAD.NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    NativeExpressADView(Context context, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(0xFFEEEEEE);
        setMinimumWidth(size.width > 0 ? (int) (size.width * density) : 0);
        setMinimumHeight((int) ((size.height > 0 ? size.height : PLACEHOLDER_HEIGHT_DP) * density));
    }

    /**
     * Rendering always succeeds here, and onRenderFail is never called.
     */
    public void render() {
        handler.post(() -> listener.onRenderSuccess(this));
    }

    /** Drops a render report still pending. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
