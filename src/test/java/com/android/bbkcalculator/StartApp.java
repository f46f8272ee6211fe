/*
 * Starts the rates server replacement on loopback and points the app's host property at it. It
 * then launches Calculator through a launcher intent under Robolectric, prints every visible
 * non-empty text in the window tree, and saves a PNG of the drawn window. The finally block stops
 * the server even when the launch, drawing or file write throws.
 */
package com.android.bbkcalculator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import ratesserver.RatesServer;

/**
 * The start: does the host's part. Launches the launcher activity as the launcher would, with the
 * rates server replacement on loopback, prints the texts on screen and writes target/start.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        RatesServer server = RatesServer.start(0);
        try {
            // The property has to be set before the activity is built, because setup() on the next
            // lines runs the activity's creation and resume, which can read the host.
            ShadowSystemProperties.override("com.android.bbkcalculator.host", server.getUrl());
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.android.bbkcalculator", Calculator.class.getName());
            // setup() drives the activity through create, start, resume and visible, so the decor
            // view is attached and laid out before it is read.
            Calculator activity = Robolectric.buildActivity(Calculator.class, launch).setup().get();
            // Runs tasks already posted to the main looper, so texts set after resume appear in
            // the print and the picture.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen texts:");
            printTexts(root);
            // Uses the decor view's laid-out size; a zero width or height would make createBitmap
            // throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so the target directory must already
            // exist, as it does in a Maven run.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window picture: target/start.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks depth-first in child order; a view that is not VISIBLE is skipped together with its
     * whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
