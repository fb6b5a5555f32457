/*
 * Presenter contract for loading configuration, with a single load entry point.
 */
package com.calsavik.batterydoctor.callback;

public final class ConfigContract {

    public static interface Presenter {

        void load();
    }
}
