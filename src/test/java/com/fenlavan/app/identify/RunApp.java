/*
 * Runs AppLauncher as a JUnit class from a main method, prints each failure's header and stack
 * trace to standard error, and exits 0 on success or 1 otherwise.
 */
package com.fenlavan.app.identify;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app under Robolectric: mvn -q test-compile exec:java */
public class RunApp {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(AppLauncher.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader());
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
