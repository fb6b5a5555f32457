package com.calsavik.batterydoctor.callback;

import kotlin.Metadata;

import d.b.a.d_2;

@Metadata(bv = {1, 0, 3}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0004\u0018\u00002\u00020\u0001:\u0002\u0003\u0004B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0005", d2 = {"Lcom/calsavik/batterydoctor/presenter/VersionContract;", "", "()V", "Presenter", "View", "app_release"}, k = 1, mv = {1, 1, 13})
public final class VersionContract {

    public static interface Presenter {

        void dispose();
    }

    public static interface View2 {

        void onCheckFailed(int code, @d_2 String msg);

        void onCheckResult(boolean onCheckSuccess, @d_2 String onCheckll, @d_2 String msg, @d_2 String msgOauto);

        void onCheckStart();

        void onCheckll();
    }

}
