/*
 * Produces a picture of the home screen, not a behaviour check. The only assertion is that the PNG
 * is not empty. NATIVE graphics mode makes drawing produce real pixels, and the qualifiers fix the
 * screen at 360 by 640 dp at xhdpi, so the output size does not depend on the machine. The server
 * is started before sign-in so the app's base URLs point at it before the activity exists.
 */
package com.galdavik;

import static com.galdavik.TestSupport.insert;
import static com.galdavik.TestSupport.today;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: launches the app as Android does (the launcher intent), with the server
 * stand-in running and a signed-in session with today's visits, and writes the home screen to
 * target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void startsAtHomeAndDrawsIt() throws Exception {
        TestSupport.server();
        TestSupport.signedIn();
        insert("Workoder_today", "work_id", "W1", "order_no", "O1", "client_id", "C1", "client_name", "Dr. Mehta",
                "date", today(), "status", "10", "start_time", "09:30", "zone_name", "Andheri", "qualification", "MBBS");
        insert("Workoder_today", "work_id", "W2", "order_no", "O2", "client_id", "C2", "client_name", "Dr. Shah",
                "date", today(), "status", "50", "start_time", "11:00", "zone_name", "Bandra", "qualification", "MD");
        // setClass gives the launcher intent an explicit component; buildActivity needs the same
        // class that it is given.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), MainActivityDrawer.class);
        // visible() attaches the window and runs layout; without it the decor view is 0 by 0 and
        // Bitmap.createBitmap throws IllegalArgumentException.
        View root = Robolectric.buildActivity(MainActivityDrawer.class, launcher).setup().visible().get().getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        File out = new File("target", "home.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}
