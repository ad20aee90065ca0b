/*
 * Resolves the launcher activity from the package manager's launch intent, loads its class by name
 * and drives it through setup. It then idles the main looper so posted work lands before the view
 * tree is read. The rows come from the first child of R.id.flFire, and the image comes from
 * drawing the decor view into an ARGB bitmap at its laid-out size.
 */
package com.velvador.firetext.flamingtext.photoframe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: the host's start. Launches the manifest's launcher activity with the "text" extra
 * from -Dtext, prints the rows on screen and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without -Dtext the extra is empty, so no rows are printed.
        intent.putExtra("text", System.getProperty("text", ""));
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup container = activity.findViewById(R.id.flFire);
        // An empty container has no row group, so the container itself is used and the loop prints
        // nothing.
        ViewGroup rows = container.getChildCount() > 0 ? (ViewGroup) container.getChildAt(0) : container;
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println("row " + (i + 1) + ": "
                    + ((ViewGroup) rows.getChildAt(i)).getChildCount() + " letter images");
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must already exist, or
        // FileOutputStream throws.
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }
}
