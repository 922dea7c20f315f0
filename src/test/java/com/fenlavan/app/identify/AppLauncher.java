package com.fenlavan.app.identify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (not a suite member: surefire's patterns don't pick this name up; RunApp.main runs it):
 * starts the backend stand-in, builds SplashActivity, follows every activity the app starts until none
 * is started, prints each screen's class and writes a PNG of the last one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        AppDriver driver = new AppDriver(false);
        try {
            Activity screen = AppDriver.build(new Intent(driver.app, SplashActivity.class));
            System.out.println("SCREEN: " + screen.getClass().getName());
            for (Activity next; (next = driver.next(screen, 5000)) != null; ) {
                screen = next;
                System.out.println("SCREEN: " + screen.getClass().getName());
            }
            View root = screen.getWindow().getDecorView();
            int w = 480, h = 800;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File(System.getProperty("screen.png", "target/screen.png"));
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("PNG: " + out.getAbsolutePath());
        } finally {
            driver.stop();
        }
    }
}
