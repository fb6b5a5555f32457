package com.calsavik.batterydoctor.task;

import com.calsavik.batterydoctor.data.AppData;

import java.util.List;

import d.b.a.d_2;

/**
 * Load callback: onBegin first, then onAppsLoaded delivers the whole list at once.
 */
public interface AppListCallback {

    void onBegin();

    void onAppsLoaded(@d_2 List<AppData> apps);

}
