/*
 * Presenter with load, and a view notified of weight-down and weight-up events, each carrying an
 * int state.
 */
package com.calsavik.batterydoctor.callback;

public final class WeightChoiceContract {

    public static interface Presenter {

        void load();
    }

    public static interface View {

        void onWeightDown(int state);

        void onWeightUp(int state);
    }

}
