/*
 * JUnit calls testRunStarted once, before any test of the run, and StubServer.start() runs there;
 * UpdateTest's setUp also calls it before each of its own tests.
 */
package com.calsavik.batterydoctor;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stubserver.StubServer;

/**
 * Starts the replacement server (stubs/server) before the first test, so that every test meets the
 * same servers and the trust store exists before the app first builds its HTTP clients.
 */
public class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }
}
