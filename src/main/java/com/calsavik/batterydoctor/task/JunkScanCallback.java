/*
 * Callback for a junk scan: start, each JunkInfo as it is found, and the full list of results.
 */
package com.calsavik.batterydoctor.task;

import com.calsavik.batterydoctor.data.JunkInfo;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public interface JunkScanCallback {

    void onJunkFound(@NotNull JunkInfo junk);

    void onJunkLoaded(@NotNull ArrayList<JunkInfo> junks);

    void onBegin();
}
