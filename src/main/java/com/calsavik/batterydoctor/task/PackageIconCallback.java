/*
 * Callback for loading packages: start, the list of packages, then each icon with its int
 * position.
 */
package com.calsavik.batterydoctor.task;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PackageIconCallback {

    void onBegin();

    void onPackagesLoaded(@NotNull List<? extends PackageInfo> apps);

    void onIconLoaded(int position, @NotNull Drawable icon);
}
