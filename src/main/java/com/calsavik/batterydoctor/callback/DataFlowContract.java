/*
 * Presenter contract for the data flow, exposing only a load call.
 */
package com.calsavik.batterydoctor.callback;

public final class DataFlowContract {

    public static interface Presenter {

        void load();
    }
}
