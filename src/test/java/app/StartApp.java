/*
 * Launches the app under Robolectric with native graphics and draws the whole window into a bitmap
 * saved as a PNG under target. It then prints the server port and every text on screen. The test
 * passes only if those texts include "1 - English".
 */
package app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.ui.Host;

import static org.junit.Assert.assertTrue;

/** The start: the stand-in server and the app's launcher; writes target/start.png, prints the texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        View root = Host.launch().getWindow().getDecorView();
        // The size comes from the laid-out decor view. A zero width or height would make
        // createBitmap throw, so launch must leave the window measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        String texts = Host.texts(root);
        System.out.println("Bank server on port " + Host.server.port() + "\n" + texts);
        assertTrue(texts.contains("1 - English"));
    }
}
