/*
 * Smoke test that renders the started home screen into a PNG file for inspection.
 */
package com.farshghshapps.reader.pdf.viewer;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.github.zalratec.pdf.AppTestBase;
import com.github.zalratec.pdf.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host: launches SplashScreenActivity with two PDFs in storage, follows it
 * to the home screen and saves a screenshot of it as target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {
    /**
     * Native graphics mode is what makes draw produce real pixels. The qualifiers fix a 360 × 640
     * dp xhdpi screen, which at 2 pixels per dp is 720 × 1280 pixels.
     */
    @Test
    public void start() throws Exception {
        // Two PDFs in separate folders, so the list holds rows from more than one directory.
        pdf(new File(storage, "Download/Manual.pdf"), 2);
        pdf(new File(storage, "Documents/Invoice.pdf"), 1);
        MainActivity home = launchHome();

        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Resolved against the directory the tests run in.
        File png = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: " + png);
        // Only checks that something was written; the picture itself is never compared.
        assertTrue(png.length() > 0);
    }
}
