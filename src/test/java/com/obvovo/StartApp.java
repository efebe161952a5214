package com.obvovo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StubServer;

/**
 * Runs the app (README: mvn -B test -Dtest=StartApp): starts the stand-in server, launches the
 * manifest's launcher activity, follows the screen it opens, prints that screen and saves a
 * screenshot of it to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        StubServer server = AppStart.startServer();
        try {
            Activity shown = AppStart.launch();
            System.out.println("Launched " + shown.getClass().getName() + " (stand-in server " + server.baseUrl() + ")");
            Intent next = AppStart.nextStartedActivity(15000);
            shown = AppStart.start(next);
            System.out.println("Shown: " + shown.getClass().getName());

            View decor = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File("target/screenshot.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } finally {
            AppStart.stopServer(server);
        }
    }
}
