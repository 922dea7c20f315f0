package com.fenlavan.app.identify;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Inflates every layout of the app (the R.layout names that have a file in src/main/res/layout; the
 * support libraries' layouts are left out) into a FrameLayout parent and fails once, listing each layout
 * that could not be inflated with its cause.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        File dir = new File("src/main/res/layout");
        assertTrue("layout folder not found: " + dir.getAbsolutePath(), dir.isDirectory());

        List<String> failures = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            File file = new File(dir, field.getName() + ".xml");
            if (!file.isFile()) {
                continue;
            }
            count++;
            // a <merge> layout can only be inflated into its parent
            boolean merge = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<merge");
            try {
                inflater.inflate(field.getInt(null), new FrameLayout(context), merge);
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + e + (cause != e ? "\n    caused by " + cause : ""));
            }
        }
        assertTrue("no layouts found", count > 0);
        if (!failures.isEmpty()) {
            fail(failures.size() + " of " + count + " layouts failed to inflate:\n" + String.join("\n", failures));
        }
    }
}
