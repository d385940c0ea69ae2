/*
 * Runs the app from its splash screen to the device list and dumps the result instead of asserting
 * on it. The splash is pumped until it starts its next screen, and that intent builds the home
 * screen. The main looper then runs for about six seconds. After that the view tree is laid out at
 * 480 by 800, its visible texts are printed and the frame is drawn into target/start-screen.png.
 * Native graphics mode makes the drawing produce real pixels.
 */
package com.norvidor.racks;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvidor.racks.activity.HomeControlMenuActivity;
import com.norvidor.racks.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app from its launcher under Robolectric: the splash, then the device list once the
 * LAN probe and the refresh have filled it. Prints the screen's texts and saves it as a PNG.
 * Run: mvn -B test -Dtest=StartApp -Dblnetwork.lan=stubs/lan.json
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = null;
        // Polls every 100 ms for up to 60 rounds, about 6 seconds; if the splash never starts
        // anything, next stays null and the print below fails with a NullPointerException.
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("Splash opened: " + next.getComponent().getShortClassName());
        HomeControlMenuActivity home = Robolectric.buildActivity(HomeControlMenuActivity.class, next).setup().get();
        // Runs for a fixed 6 seconds with no exit condition, so that background work has time to
        // post its results to the main looper.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = home.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at exactly 480 by 800, the bitmap's
        // size. This gives print non-zero widths to walk and lets the drawing fill the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("The screen shows:");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + png.getAbsolutePath());
        ((RacksApplication) home.getApplication()).finish();
    }

    private static void print(View view) {
        // Skips hidden or zero-width views together with their whole subtree, so only laid-out,
        // visible texts are printed, depth-first in child order.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
