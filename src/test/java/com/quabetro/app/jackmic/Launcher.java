/*
 * Runs the app's launcher screen under Robolectric for inspection by hand: the local backend is
 * started and the app pointed at it, the activity named by the package's launch intent is built
 * and resumed, every visible non-empty text in its view tree is printed in tree order, and the
 * decor view is drawn at 1080 by 1920 into a PNG. It asserts nothing, so it fails only when a step
 * throws.
 */
package com.quabetro.app.jackmic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the Android host would: the manifest's MAIN/LAUNCHER intent, the screen
 * resumed, its texts printed and a screenshot saved to target/launcher.png. The backend stand-in
 * runs on a loopback port and the app is pointed at it.
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // Must come before the activity is built so the API URL property is already set; a second
        // call returns early once that property exists.
        BackendListener.start();
        Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves the manifest's MAIN/LAUNCHER entry, so the screen class is
        // read from the intent rather than named here.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create and resume, and it
        // receives the launch intent itself.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);

        // Exact measure specs and a matching layout give the view tree a definite 1080 by 1920
        // size before drawing, and the bitmap is the same size so the whole screen fits.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // With NATIVE graphics mode the canvas draws real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launcher.png");
    }

    /**
     * Walks depth-first, skipping an invisible or gone view together with its whole subtree, so
     * hidden texts are never printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
