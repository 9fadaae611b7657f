/*
 * Serves as a runnable entry point rather than a check: it asserts nothing and fails only if
 * setup, drawing or writing the file throws.
 */
package com.norvetra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norvetra.activity.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric the way Android would (created, started, resumed, shown) and
 * saves its window to target/main-screen.png. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which setup gives it. Native graphics
        // mode makes draw produce real pixels.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, so a target folder must exist there, as
        // it does when run from the project root.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity started; torch " + (activity.isOpen ? "on" : "off")
                + "; screenshot: target/main-screen.png");
    }
}
