package com.velvador.firetext.flamingtext.photoframe;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of the app's activities: owns the activity's GoogleHandler and hands the activity's events
 * on to it, and asks for runtime permissions, calling onPermissionGranted once one is held.
 */
public class BaseActivity extends AppCompatActivity {
    protected GoogleHandler adsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsHandler = new GoogleHandler(this);
        adsHandler.init();
    }

    public void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    public void askForPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        }
    }

    /**
     * Called with the request code of askForPermission once the permission is held.
     */
    public void onPermissionGranted(int requestCode) {
    }

    /**
     * Lets file:// Uris go out in Intents, which from API 24 otherwise throws
     * FileUriExposedException.
     */
    public void handleUriExposedException() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsHandler.resume();
        // The subclass has set the interstitial up in onCreate.
        adsHandler.loadInterstitial();
    }

    @Override
    protected void onPause() {
        adsHandler.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adsHandler.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        adsHandler.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        adsHandler.onActivityResult();
    }
}
