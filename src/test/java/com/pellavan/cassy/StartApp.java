/*
 * Starts the app under Robolectric with native graphics and lets it idle. It then draws the
 * window's decor view into a bitmap of the same size. The result is saved under target as a PNG,
 * and its path is printed.
 */
package com.pellavan.cassy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the app as the launcher does and saves its first screen as
 * a PNG (-Dstart.tablet=true for a tablet).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void launch() throws Exception {
        boolean tablet = Boolean.getBoolean("start.tablet");
        // The qualifiers have to be set before start(), so that the activity is created with the
        // tablet layout.
        if (tablet) RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land");
        start();
        idleFor(3000);
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's measured size; createBitmap rejects a width or height
        // of zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target", tablet ? "start-tablet.png" : "start-phone.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app's first screen is in " + png.getAbsolutePath());
    }
}
