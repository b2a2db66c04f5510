/*
 * Renders the app's first screen to a PNG. It starts WenWanServer, points Config.url at its
 * baseUrl, registers PicassoProvider, launches MainActivity and draws the activity's decor view
 * into a bitmap. NATIVE graphics mode makes draw produce real pixels. A dialog has its own window
 * outside the activity's decor view, so a showing dialog is drawn on top of a half-transparent
 * black fill, centred in the frame.
 */
package com.ralmedor.wenwan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralmedor.wenwan.server.WenWanServer;
import com.ralmedor.wenwan.tool.Config;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app in its host, Robolectric. Starts the stand-in server, points
 * Config.url at it, launches MainActivity with fresh preferences and writes what shows to
 * target/start.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        WenWanServer server = new WenWanServer();
        server.start();
        Config.url = server.baseUrl();
        // The provider is registered before launch so that Picasso has a context when the first
        // screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs pending layout and posted work, so the decor view has a size before it is
        // measured into a bitmap.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        // The bitmap is the size of the activity's decor view. A zero width or height here would
        // make createBitmap throw.
        int width = screen.getWidth(), height = screen.getHeight();
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View decor = dialog.getWindow().getDecorView();
            // Alpha 0x80 dims the activity at about half opacity behind the dialog.
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            // Half the leftover space on each axis centres the dialog. For example, a screen 1080
            // wide with a dialog 900 wide gives a shift of 90.
            canvas.translate((width - decor.getWidth()) / 2f, (height - decor.getHeight()) / 2f);
            decor.draw(canvas);
            // restore() undoes the translation after the dialog is drawn.
            canvas.restore();
        }
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("start: the app's first screen is in " + out.getAbsolutePath());
        server.stop();
    }
}
