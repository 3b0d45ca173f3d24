/*
 * Runs the app's main activity against a local app server and media server, lets the main looper
 * advance, then dumps the visible screen twice: as text on standard output and as a PNG under
 * target. Both servers are up, and IMServer is pointed at the media server's URL, before the
 * activity is built.
 */
package cn.rongcloud.sealmicandroid;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imlib.IMServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import mediaserver.MediaServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import sealmic.appserver.AppServer;

/**
 * Starts the app on Robolectric (the host here) with the app and media server stand-ins on 127.0.0.1: prints the
 * visible screen's texts and writes target/app-screen.png. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        AppServer server = TestUtil.startServer();
        MediaServer media = new MediaServer(0);
        IMServer.setMediaServer(media.getUrl());
        View root = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // Runs main-looper work due within three seconds of simulated time, so delayed screen
        // changes within that span are what gets printed and drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print(root);
        // Sized to the laid-out decor view; the NATIVE graphics mode lets draw produce real pixels
        // for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target directory must already exist
        // there.
        try (OutputStream out = new FileOutputStream("target/app-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
        media.stop();
    }

    /**
     * Depth-first over visible views: a hidden view cuts off its whole subtree. A TextView prints
     * its text, or its hint when the text is empty, and nothing if both are empty; other
     * ViewGroups recurse into their children in order.
     */
    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                System.out.println(s);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
