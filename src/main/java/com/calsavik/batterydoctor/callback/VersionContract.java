package com.calsavik.batterydoctor.callback;

import org.jetbrains.annotations.NotNull;

public final class VersionContract {

    public static interface Presenter {

        void dispose();
    }

    public static interface View2 {

        void onCheckFailed(int code, @NotNull String msg);

        void onCheckResult(boolean onCheckSuccess, @NotNull String onCheckll, @NotNull String msg, @NotNull String msgOauto);

        void onCheckStart();

        void onCheckll();
    }

}
