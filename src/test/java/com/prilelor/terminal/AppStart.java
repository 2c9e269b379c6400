/*
 * Uses a fixed two seconds instead of a waitFor condition, so it prints whatever the app shows by
 * then. It reads the home decor view and the latest dialog with AppHarness.texts, then renders the
 * decor view into an ARGB bitmap.
 */
package com.prilelor.terminal;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (README): `mvn -q test -Dtest=AppStart` launches it under Robolectric, prints
 * what the home screen shows (after the upgrade server's answer) and writes it to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        AppHarness.settings(8090);
        Activity home = AppHarness.launch();
        // A fixed wait: an idle every 50 ms delivers what the app's threads post during those two
        // seconds, whether or not the server answered.
        long answered = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < answered) {
            AppHarness.idle();
            Thread.sleep(50);
        }
        View root = home.getWindow().getDecorView();
        System.out.println("Home screen shows: " + AppHarness.texts(root, new ArrayList<>()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog may return a dialog already dismissed, so only a showing one is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog shows: " + AppHarness.texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
        }
        // The NATIVE graphics mode makes draw produce real pixels. The root's size follows the
        // w360dp-h640dp-mdpi qualifiers, which at mdpi is 360x640 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen picture: target/home.png");
    }
}
