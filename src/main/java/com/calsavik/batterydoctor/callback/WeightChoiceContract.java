package com.calsavik.batterydoctor.callback;

public final class WeightChoiceContract {

    public static interface Presenter {

        void dispose();
    }

    public static interface View2 {

        void onWeightDown(int position);

        void onWeightUp(int position);
    }

}
