// Stand-in for the GDT ad SDK's ADSize: the size (dp) asked for a native express ad.
package com.qq.e.ads.nativ;

import android.view.ViewGroup;

/**
 * Lacks the real class's FULL_WIDTH constant.
 */
public class ADSize {
    /** Height chosen by the ad itself (like WRAP_CONTENT, which callers also pass). */
    public static final int AUTO_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT;

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
