package com.calsavik.batterydoctor.task;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

import d.b.a.d_2;

public interface PackageIconCallback {

    void onBegin();

    void onPackagesLoaded(@d_2 List<? extends PackageInfo> apps);

    /**
     * Icons arrive separately from the package list, matched to it by position.
     */
    void onIconLoaded(int position, @d_2 Drawable icon);
}
