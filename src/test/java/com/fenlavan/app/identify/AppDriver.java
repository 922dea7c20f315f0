package com.fenlavan.app.identify;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlavan.app.identify.util.CacheUtils;
import com.fenlavan.app.identify.util.LocalStorage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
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

    // ------------------------------------------------------------------ shared by the job tests

    /** Clears the app's stored login fields and cache, as on a fresh install. */
    public static void clearStorage() {
        for (String p : new String[]{"identify_local_storage", "identify_cache"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences(p, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /** Marks the guide as seen, stores the phone with password 123456 and starts SplashActivity. */
    private Activity startSplashWithSavedLogin(String phone) throws ClassNotFoundException {
        CacheUtils.putBoolean(app, "firstlaunch", false);
        LocalStorage ls = new LocalStorage(app);
        ls.putString("user_phone", phone);
        ls.putString("user_password", "123456");
        return build(new Intent(app, SplashActivity.class));
    }

    /** Logs the phone in through SplashActivity's auto-login; returns the screen it opens. */
    public Activity autoLogin(String phone) throws ClassNotFoundException {
        startSplashWithSavedLogin(phone);
        Activity main = next(8000);
        assertNotNull(main);
        return main;
    }

    /** The same, answering the splash screen's permission requests meanwhile; null when no screen opens. */
    public Activity autoLoginAnsweringPermissions(String phone) throws ClassNotFoundException {
        return next(startSplashWithSavedLogin(phone), 8000);
    }

    /** Auto-login of user N (role N) of factory 1 through SplashActivity; returns the role's main screen once it
     *  has settled, dropping the screens it started meanwhile. */
    public Activity autoLoginInFactoryOne(String user) throws ClassNotFoundException {
        LocalStorage ls = new LocalStorage(app);
        ls.putString("user_phone", "1380000000" + user);
        ls.putString("user_password", "123456");
        ls.putString("factory_id", "1");
        ls.putString("role_id", user);
        CacheUtils.putBoolean(app, "firstlaunch", false);
        build(new Intent(app, SplashActivity.class));
        Activity main = next(10000);
        assertNotNull(main);
        settle(500);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return main;
    }

    /** Types into a field: it takes the focus, then the text. */
    public static void type(Activity a, int id, String text) {
        android.widget.EditText e = a.findViewById(id);
        e.requestFocus();
        shadowOf(a).setCurrentFocus(e);
        e.setText(text);
    }

    /** Sets the text of the view with this id. */
    public static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The text of the TextView with this id. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id under the view. */
    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The first TextView under root showing exactly the text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = findText(((ViewGroup) root).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** The views of this class under root (root included), in layout order; only those with the id unless it is 0. */
    public static <T extends View> List<T> views(View root, Class<T> cls, int id) {
        List<T> out = new ArrayList<>();
        if (cls.isInstance(root) && (id == 0 || root.getId() == id)) out.add(cls.cast(root));
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) root).getChildAt(i), cls, id));
        }
        return out;
    }

    /** The shown views with this id, in layout order. */
    public static List<View> shownViews(Activity a, int id) {
        List<View> out = new ArrayList<>();
        for (View v : views(a.getWindow().getDecorView(), View.class, id)) if (v.isShown()) out.add(v);
        return out;
    }

    /** The texts of the shown TextViews with this id, in layout order. */
    public static List<String> shownTexts(Activity a, int id) {
        List<String> out = new ArrayList<>();
        for (View v : shownViews(a, id)) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** The list row (the RecyclerView's child) that holds this view. */
    public static View listRow(View v) {
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The window view of the latest dialog. */
    public static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Hands the result a finished screen set back to the screen that started it, as Android does. */
    public static void sendResult(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Answers the image picker the activity started last with the file, as MultiImageSelector would. */
    public static void answerImagePicker(Activity a, File file) {
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getPath());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
    }
}
