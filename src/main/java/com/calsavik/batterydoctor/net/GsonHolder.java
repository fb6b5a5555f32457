package com.calsavik.batterydoctor.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import d.b.a.e;

public final class GsonHolder {
    private GsonHolder() {
    }

    public static final GsonHolder INSTANCE = new GsonHolder();

    @e
    private static Gson gson;

    /**
     * Built on first use with a custom String deserializer; an instance passed to setGson replaces
     * it.
     */
    @e
    public final Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .a(String.class, new StringJsonDeserializer())
                    .g()
                    .a();
        }
        return gson;
    }

    /**
     * Passing null makes the next getGson rebuild the configured instance.
     */
    public final void setGson(@e Gson gson) {
        GsonHolder.gson = gson;
    }
}
