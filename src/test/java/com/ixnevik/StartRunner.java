/*
 * Drives the app from its launcher intent through each activity it opens in turn, with the local
 * server running to answer requests. Each activity is built with setup, then the main looper is
 * idled for up to about a second until the activity starts another one. show then prints the
 * screen's visible texts and writes its PNG before moving on. The walk ends when nothing new is
 * started, or when the next intent has no component, which is treated as a system screen left to
 * the user.
 */
package com.ixnevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/**
 * The README's start command, not a test: starts the server replacement, then the app as Android
 * does (its Application, then the launcher activity), and follows the screens it opens, printing
 * each (activity and visible texts) and saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

    @Test
    public void start() throws Exception {
        LocalServer server = LocalServer.start(LocalServer.DEFAULT_PORT);
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (next != null) {
            // Only intents with a component reach here, because the check below clears those
            // without one.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            next = null;
            // 100 rounds of 10 ms give each screen about a second to start the next one. If
            // nothing is started, next stays null and the walk ends.
            for (int i = 0; i < 100 && next == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
                next = shadowOf(activity).getNextStartedActivity();
            }
            show(activity);
            if (next != null && next.getComponent() == null) {
                // a system screen, e.g. the permission request: the user takes over here
                System.out.println("SYSTEM " + next.getAction());
                next = null;
            }
        }
        server.stop();
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        // The size comes from the laid-out decor view: w360dp-h640dp at xhdpi (2x) gives 720x1280
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The file is named by the activity's simple class name, so a second visit to the same
        // activity class overwrites the earlier picture.
        File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + activity.getClass().getName() + " " + texts + " -> " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor isn't visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels count, while empty texts are
        // dropped. Texts are collected depth-first, a parent before its children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
