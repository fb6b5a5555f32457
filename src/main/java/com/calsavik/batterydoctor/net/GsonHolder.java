/*
 * Holds one Gson in a static field, built on the first getGson call with a custom String
 * deserializer and null serialization. setGson replaces it, and passing null makes the next
 * getGson build the default again.
 */
package com.calsavik.batterydoctor.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.jetbrains.annotations.Nullable;

public final class GsonHolder {
    private GsonHolder() {
    }

    public static final GsonHolder INSTANCE = new GsonHolder();

    @Nullable
    private static Gson gson;

    @Nullable
    public final Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .registerTypeAdapter(String.class, new StringJsonDeserializer())
                    .serializeNulls()
                    .create();
        }
        return gson;
    }

    public final void setGson(@Nullable Gson gson) {
        GsonHolder.gson = gson;
    }
}
