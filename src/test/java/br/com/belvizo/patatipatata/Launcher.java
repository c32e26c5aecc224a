/*
 * Runs the app from SplashActivity with billing bound and the video server started through Host,
 * then feeds the splash's next intent into MainActivity. After two seconds of main-looper time it
 * prints each tile of the shown collection with its state and draws the window into a PNG. The
 * server is stopped in a finally block, so a failure partway through still releases its port.
 */
package br.com.belvizo.patatipatata;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.belvizo.stubs.VideoServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does what a phone's launcher and system do for the app, and no more. It binds the
 * billing stand-in, starts the video server stand-in, starts SplashActivity, follows it to the
 * screen it opens, prints what that screen lists and saves a picture of it to target/screen.png.
 * Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-port-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        Host.bindBilling();
        VideoServer server = Host.startVideoServer();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The intent the splash started is passed to MainActivity as it is, so any extras it
            // carries reach the next screen.
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Two seconds of looper time let delayed posts run before the tiles are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            System.out.println("Screen: " + main.getClass().getSimpleName());
            ViewGroup tiles = main.findViewById(R.id.view1);
            print(tiles);

            View decor = main.getWindow().getDecorView();
            // The size comes from the laid-out decor view, which follows the screen set by the
            // Config qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            // The NATIVE graphics mode on the class is what makes this draw call produce real
            // pixels.
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // The check order decides the label: a visible lock wins over the download marker, and a
        // tile with neither is reported as playable.
        if (view instanceof ProductView) {
            TextView title = view.findViewById(R.id.hm_title);
            boolean locked = view.findViewById(R.id.hm_lock).getVisibility() == View.VISIBLE;
            boolean toDownload = view.findViewById(R.id.hm_downloading).getVisibility() == View.VISIBLE;
            System.out.println("  tile: " + title.getText() + (locked ? " (locked)" : toDownload ? " (to download)" : " (plays)"));
        } else if (view instanceof ViewGroup) {
            // Recurses into every group so tiles nested inside row layouts are reached.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
