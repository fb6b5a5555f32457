/*
 * Callback for a file download: start, completion with the resulting File, or error.
 */
package com.calsavik.batterydoctor.net.progress;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public interface FileCallback {

    void onStart();

    void onComplete(@NotNull File file);

    void onError();
}
