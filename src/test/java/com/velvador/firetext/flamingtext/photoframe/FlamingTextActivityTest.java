/*
 * Drives FlamingTextActivity under Robolectric with native graphics, so decoded bitmaps and
 * animation frames hold real pixels the tests can compare. Each test launches through start, which
 * passes an optional "text" extra and drains the main looper so posted work finishes before any
 * check. The layout tests read the view tree under R.id.flFire. The share and wallpaper tests
 * grant or refuse the storage permission, click a button and read back the intents, toasts and
 * saved file that result. Permission handling runs through BaseActivity.askForPermission and
 * onRequestPermissionsResult, so a held permission skips the request entirely.
 */
package com.velvador.firetext.flamingtext.photoframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlamingTextActivityTest {
    /**
     * Used both in grantPermissions and as the permissions array of a simulated result, so the
     * grant and the request name the same single permission.
     */
    private static final String[] PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * A null text leaves the extra out altogether, unlike an empty string put into it;
     * emptyOrMissingTextLeavesTheContainerEmpty checks both cases.
     */
    private FlamingTextActivity start(String text) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (text != null) {
            intent.putExtra("text", text);
        }
        FlamingTextActivity activity =
                Robolectric.buildActivity(FlamingTextActivity.class, intent).setup().get();
        // setup runs onCreate through onResume; idling afterwards runs whatever the activity
        // posted to the main thread, such as the interstitial load that BaseActivity.onResume
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The path that both the share and wallpaper flows write to and then hand out as a file Uri.
     */
    private File savedImage() {
        return new File(Environment.getExternalStorageDirectory(), "profile.jpg");
    }

    @Test
    public void showsEachWordAsARowOfAnimatedLetters() throws Exception {
        FlamingTextActivity activity = start("hot fire");
        ViewGroup container = activity.findViewById(R.id.flFire);
        assertEquals(1, container.getChildCount());
        ViewGroup rows = (ViewGroup) container.getChildAt(0);
        // Each letter is one eighth of the display width and 1.6875 times as tall; a 320-pixel
        // display, for example, gives 40 wide by (int) 67.5 = 67 high.
        int w = activity.getWindowManager().getDefaultDisplay().getWidth() / 8;
        String[] words = {"HOT", "FIRE"};
        assertEquals(words.length, rows.getChildCount());
        for (int i = 0; i < words.length; i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            assertEquals(words[i].length(), row.getChildCount());
            for (int j = 0; j < row.getChildCount(); j++) {
                ImageView letter = (ImageView) row.getChildAt(j);
                assertEquals(w, letter.getLayoutParams().width);
                assertEquals((int) (w * 1.6875), letter.getLayoutParams().height);
                AnimationDrawable anim = (AnimationDrawable) letter.getBackground();
                String dir = "ABC/" + words[i].charAt(j);
                // Frames come from the assets folder named after the upper-cased letter, so "hot"
                // reads ABC/H, ABC/O and ABC/T.
                String[] frames = activity.getAssets().list(dir);
                assertEquals(2, frames.length);
                assertEquals(frames.length, anim.getNumberOfFrames());
                for (int f = 0; f < frames.length; f++) {
                    try (InputStream in = activity.getAssets().open(dir + "/" + frames[f])) {
                        // Only the top-left pixel of each frame is compared, which is enough to
                        // show that frame f was built from the f-th file in the listed order.
                        assertEquals(BitmapFactory.decodeStream(in).getPixel(0, 0),
                                ((BitmapDrawable) anim.getFrame(f)).getBitmap().getPixel(0, 0));
                    }
                }
            }
        }
    }

    @Test
    public void emptyOrMissingTextLeavesTheContainerEmpty() {
        for (String text : new String[]{"", null}) {
            ViewGroup container = start(text).findViewById(R.id.flFire);
            assertEquals(0, container.getChildCount());
        }
    }

    @Test
    public void shareSendsTheSavedImageWhenThePermissionIsHeld() throws Exception {
        FlamingTextActivity activity = start("fire");
        // Granting first makes askForPermission find the permission held and call
        // onPermissionGranted at once, with no request.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
        activity.findViewById(R.id.share).performClick();

        // The share goes out wrapped in a chooser; the send intent itself is the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(savedImage()), share.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] header = new byte[8];
        try (InputStream in = new FileInputStream(savedImage())) {
            // read must return all eight bytes, so a file shorter than the header fails here
            // rather than in the comparison.
            assertEquals(8, in.read(header));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, header);
    }

    @Test
    public void shareStartsNothingWhenThePermissionIsRefused() {
        FlamingTextActivity activity = start("fire");
        // Without a grant the click only requests the permission; nothing is shared yet.
        activity.findViewById(R.id.share).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSION), Arrays.asList(request.requestedPermissions));
        // Feeding back a denial makes BaseActivity skip onPermissionGranted, so the share code
        // never runs.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSION,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The permission request is the last thing started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareAndWallpaperStartNothingWhenTheImageCannotBeWritten() throws Exception {
        // A folder with a file in it stands where the image goes, so writing it fails.
        assertTrue(new File(savedImage(), "kept").mkdirs());
        FlamingTextActivity activity = start("fire");
        shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
        activity.findViewById(R.id.share).performClick();
        // With the permission held, the failed write is reported by a toast instead of a started
        // intent.
        assertEquals("Something going wrong", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.wallpaper).performClick();
        // Two toasts show that the wallpaper click failed the same way as the share.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wallpaperAttachesTheSavedImageOnceThePermissionIsGranted() {
        FlamingTextActivity activity = start("fire");
        activity.findViewById(R.id.wallpaper).performClick();
        // Passing back the same request code is what routes onPermissionGranted to the wallpaper
        // flow.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, PERMISSION,
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Unlike the share, this one is started for a result, with request code 101.
        assertEquals(101, started.requestCode);
        Intent attach = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Data and type are set on the wrapped attach intent, not on the chooser.
        assertEquals(Uri.fromFile(savedImage()), attach.getData());
        assertEquals("image/*", attach.getType());
    }
}
