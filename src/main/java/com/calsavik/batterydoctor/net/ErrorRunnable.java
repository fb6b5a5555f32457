/*
 * Runnable that reports a bad network by calling onNetworkBad on the observer held by the given
 * AdRequestTask.
 */
package com.calsavik.batterydoctor.net;

final class ErrorRunnable implements Runnable {

    final AdRequestObserver.AdRequestTask outer;

    ErrorRunnable(AdRequestObserver.AdRequestTask outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        outer.observer.onNetworkBad();
    }
}
