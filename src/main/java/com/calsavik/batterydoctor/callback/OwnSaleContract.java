package com.calsavik.batterydoctor.callback;

import java.util.ArrayList;

import com.calsavik.batterydoctor.ad.AppInfo;

import org.jetbrains.annotations.NotNull;

public final class OwnSaleContract {

    public static interface Presenter {

        void dispose();
    }

    public static interface View2 {

        void showOwnSaleList(@NotNull ArrayList<AppInfo> ownSaleList);
    }

}
