package com.fenlavan.app.identify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Test helper: starts the backend stand-in, grants the permissions the app asks for (as a user tapping
 * Allow would), lets the main looper and the stand-in answer, and builds each activity the app starts from
 * the Intent Robolectric recorded, as Android would.
 */
public class AppDriver {
    public final Backend backend;
    public final Application app;

    private final Set<Object> answered = new HashSet<>();

    /** Starts the stand-in and grants every permission the manifest asks for. */
    public AppDriver() throws Exception {
        this(true);
    }

    /** grantAll false: permissions are granted only when the app asks, by allow(). */
    public AppDriver(boolean grantAll) throws Exception {
        backend = new Backend().start();
        app = RuntimeEnvironment.getApplication();
        if (grantAll) {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
    }

    /** Answers the activity's last permission request, once, as a user tapping Allow would. */
    public boolean allow(Activity a) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        if (req == null || !answered.add(req)) return false;
        shadowOf(app).grantPermissions(req.requestedPermissions);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
        return true;
    }

    public void stop() {
        backend.stop();
    }

    /** Runs the main looper, with short sleeps, until the condition holds; false after the time is out. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Lets the looper and the stand-in work for a while. */
    public static void settle(long millis) {
        waitFor(() -> false, millis);
    }

    /** The next activity the app starts, built from its Intent, or null when none is started in time. */
    public Activity next(long millis) throws ClassNotFoundException {
        return next(null, millis);
    }

    /** The same, answering the current activity's permission requests meanwhile. */
    public Activity next(Activity current, long millis) throws ClassNotFoundException {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            if (current != null) allow(current);
            // an intent without a component is for the system (the permission dialog) or another app
            while ((started[0] = shadowOf(app).getNextStartedActivity()) != null && started[0].getComponent() == null) {
            }
            return started[0] != null;
        }, millis);
        return started[0] == null ? null : build(started[0]);
    }

    /** Builds an activity as Android would from the Intent that started it. */
    @SuppressWarnings("unchecked")
    public static Activity build(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        settle(0);
        return a;
    }
}
