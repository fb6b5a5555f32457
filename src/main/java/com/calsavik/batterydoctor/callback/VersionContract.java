/*
 * Presenter with load, and a view told when a version check starts, fails with a code and message,
 * finds the current version newest, or offers an update with force flag, name, APK URL and
 * content.
 */
package com.calsavik.batterydoctor.callback;

import org.jetbrains.annotations.NotNull;

public final class VersionContract {

    public static interface Presenter {

        void load();
    }

    public static interface View {

        void onCheckFailed(int code, @NotNull String msg);

        void onCheckResult(boolean forceUpdate, @NotNull String versionName, @NotNull String apkUrl, @NotNull String content);

        void onCheckStart();

        void currentIsNew();
    }

}
