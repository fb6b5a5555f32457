package com.calsavik.batterydoctor.net.progress;

import java.io.File;

import d.b.a.d_2;

/**
 * Receives a file result: onComplete carries the file, onError gives no detail.
 */
public interface FileCallback {

    void onStart();

    void onComplete(@d_2 File file);

    void onError();
}
