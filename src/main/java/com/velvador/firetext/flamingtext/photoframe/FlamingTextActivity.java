/*
 * Shows the "text" intent extra as animated fire letters: each character becomes a looping frame
 * animation loaded from an asset folder, and each word gets its own centred row inside the flFire
 * container. The share and set-wallpaper buttons first ask the base class for write-storage
 * permission, with request codes 101 and 102. onPermissionGranted sends those codes back to
 * shareImage and setWallpaper. Both methods capture the container's drawing cache, write it to one
 * fixed file on external storage and pass a file Uri to a system chooser. The banner and
 * interstitial are set up through adsHandler after the letters are built.
 */
package com.velvador.firetext.flamingtext.photoframe;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FlamingTextActivity extends BaseActivity {
    /**
     * Used as a ViewGroup to hold the letter views and as the view whose drawing cache is captured
     * for sharing and wallpaper.
     */
    private View container;
    /**
     * Screen size in pixels from the last genrateFlamingText call; only width affects letter size.
     */
    int width, height;
    private void initAds() {
        LinearLayout adLayout = findViewById(R.id.adLayout);
        adsHandler.showBanner(adLayout, getString(R.string.banner));
        adsHandler.initInterstitialAd(getString(R.string.interstitial));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(R.layout.main);
        container = findViewById(R.id.flFire);
        String text = getIntent().getStringExtra("text");
        // When the extra is missing or empty, genrateFlamingText skips conversion and the
        // container keeps what the layout gave it.
        genrateFlamingText(text);
        initAds();

    }

    /**
     * Button handler; the wallpaper work runs later, in onPermissionGranted with code 102, once
     * the permission is granted.
     */
    public void setWallpaper(View view) {
        askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 102);
    }

    private void setWallpaper() {
        // Enabling the cache lets getDrawingCache return a bitmap of what the container shows now,
        // meaning whichever animation frame each letter is on.
        container.setDrawingCacheEnabled(true);
        Bitmap bitmap = container.getDrawingCache();
        handleUriExposedException();
        String savedImagePath = saveToInternalStorage(bitmap);
        if (savedImagePath == null) {
            Toast.makeText(this, "Something going wrong", Toast.LENGTH_SHORT).show();
            return;
        }
        // The Uri points at the single fixed file written above, so a later share or wallpaper
        // call overwrites the image this chooser received.
        Uri imageUri = Uri.fromFile(new File(savedImagePath));

        //create the attach-data intent and let the user pick where to set the image
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // The chooser lets the user pick an app that accepts the image through ACTION_ATTACH_DATA;
        // the request is started with code 101.
        startActivityForResult(Intent.createChooser(intent, "set:"), 101);

    }

    private void shareImage() {
        container.setDrawingCacheEnabled(true);
        Bitmap bitmap = container.getDrawingCache();
        //share the image
        handleUriExposedException();
        String savedImagePath = saveToInternalStorage(bitmap);
        // Unlike setWallpaper, a failed save still builds the intent, but the null Uri leads to
        // the toast below instead of the chooser.
        Uri imageUri = (savedImagePath != null) ? Uri.fromFile(new File(savedImagePath)) : null;
        //create the share intent and start the share activity
        Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        share.setType("image/*");
        if (imageUri != null) {

            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // The text extra carries the app's store listing address, built from the package name.
            share.putExtra(Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id="+getPackageName());
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(share, "via"));
        }  else {
            Toast.makeText(this, "Something going wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as PNG to a file named profile.jpg directly in the external storage root
     * and returns its absolute path. It returns null when compress reports failure or any
     * exception is thrown, and the stream is closed in every case.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {

        String root = Environment.getExternalStorageDirectory().toString();
        File dir = new File(root);
        dir.mkdirs();
        File myPath = new File(dir, "profile.jpg");
        // Only one image is kept, because each save replaces the previous file.
        if (myPath.exists()){
            myPath.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myPath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            if (!bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Null is returned instead when writing failed, so callers share or set nothing.
        return myPath.getAbsolutePath();
    }

    /**
     * Button handler; sharing runs in onPermissionGranted with code 101 after the permission is
     * granted.
     */
    public void shareFire(View view) {
        askForPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 101);
    }

    /**
     * Null or empty text does nothing, which also keeps the division by string length in
     * convertToFlamingText away from zero.
     */
    public void genrateFlamingText(String string) {
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        if (!TextUtils.isEmpty(string)) {
            convertToFlamingText(string, width);
        }
    }


    /**
     * Replaces the container's content with a vertical column of words, each a centred horizontal
     * row of fixed-size animated letter views.
     */
    public void convertToFlamingText(String string, int width) {
        ((ViewGroup) container).removeAllViews();
        string = string.toUpperCase();
        // Cell width divides the full width by the total character count, spaces included, so no
        // row can be wider than width; height is 1.6875 times the cell width. Example: width 1080
        // and "HI YOU" (6 characters) give w = 180 and h = (int) 303.75 = 303.
        int w = width / string.length() ;
        int h = (int) (w * 1.6875d);
        // Splitting on single spaces means two spaces in a row give an empty word, and so an empty
        // row with no letters.
        String[] splitText = string.split(" ");
        LinearLayout word;
        LinearLayout.LayoutParams params;
        LinearLayout wordLayout = new LinearLayout(this);
        wordLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        wordLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < splitText.length; i++) {
            word = new LinearLayout(this);
            word.setLayoutParams(params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            for (int j = 0; j < splitText[i].length(); j++) {
                final AnimationDrawable anim =
                        getAnimatedImageFromAsset(this, "ABC/" + splitText[i].substring(j, j + 1));
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
                imageView.setBackgroundDrawable(anim);
                // Starting is posted to the view's queue so it runs after the view is attached and
                // laid out, rather than while the view is still being built.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        anim.start();
                    }
                });
                word.addView(imageView);
            }
            wordLayout.addView(word);
        }
        ((ViewGroup) container).addView(wordLayout);
    }




    /**
     * Builds a looping animation from every file that list returns for the asset folder, in that
     * order, showing each frame for 100 ms. A folder with no files gives a drawable with no
     * frames. An IOException stops the loop and returns the frames added so far.
     */
    public static AnimationDrawable getAnimatedImageFromAsset(Context context, String path) {

        final AnimationDrawable drawable = new AnimationDrawable();
        drawable.setOneShot(false);
        try {
            String[] assetList = context.getAssets().list(path);
            for (int i = 0; i < assetList.length; i++) {
                InputStream frame = context.getAssets().open(path + "/" + assetList[i]);
                drawable.addFrame(
                        Drawable.createFromStream(frame, null),
                        100);
                frame.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Handles the request codes used by shareFire (101) and setWallpaper(View) (102); any other
     * code reaches only the base class.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        switch (requestCode) {
            case 101:
                shareImage();
                break;
            case 102:
                setWallpaper();
                break;
        }
    }
}
