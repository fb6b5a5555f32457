/*
 * Callback for loading apps: a start notice, then the loaded non-null AppData list.
 */
package com.calsavik.batterydoctor.task;

import com.calsavik.batterydoctor.data.AppData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface AppListCallback {

    void onBegin();

    void onAppsLoaded(@NotNull List<AppData> apps);

}
