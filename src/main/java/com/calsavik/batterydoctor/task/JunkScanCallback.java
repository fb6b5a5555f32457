package com.calsavik.batterydoctor.task;

import com.calsavik.batterydoctor.data.JunkInfo;

import java.util.ArrayList;

import d.b.a.d_2;

/**
 * onJunkFound reports single items; onJunkLoaded delivers the collected list.
 */
public interface JunkScanCallback {

    void onJunkFound(@d_2 JunkInfo junk);

    void onJunkLoaded(@d_2 ArrayList<JunkInfo> junks);

    void onBegin();
}
