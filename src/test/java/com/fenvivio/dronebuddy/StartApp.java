/*
 * Runs the launcher activity under Robolectric with native graphics, renders its window to a PNG
 * and prints the visible texts. It lets the start screen be inspected without a device. The test
 * has no assertions, so it passes unless a step throws.
 */
package com.fenvivio.dronebuddy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvivio.dronebuddy.views.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the stand-in server, runs MainActivity through create, start
 * and resume under Robolectric, writes target/screenshot.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        TestSupport.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size; createBitmap throws if either dimension is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing onto a Canvas backed by the bitmap renders the whole window off screen; native
        // graphics mode makes real pixels.
        root.draw(new Canvas(bitmap));
        // The path is relative to the test run's working directory, and try-with-resources closes
        // the stream even if compress fails.
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Only the view's own visibility is checked, and a hidden view is skipped together with
        // all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Each other text prints on its own indented line, in depth-first
        // tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
