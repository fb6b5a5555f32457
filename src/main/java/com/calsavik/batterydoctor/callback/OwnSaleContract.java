/*
 * Pairs a presenter that has a single load call with a view that receives the own-sale list as a
 * non-null list of AppInfo.
 */
package com.calsavik.batterydoctor.callback;

import java.util.ArrayList;

import com.calsavik.batterydoctor.ad.AppInfo;

import org.jetbrains.annotations.NotNull;

public final class OwnSaleContract {

    public static interface Presenter {

        void load();
    }

    public static interface View {

        void showOwnSaleList(@NotNull ArrayList<AppInfo> ownSaleList);
    }

}
