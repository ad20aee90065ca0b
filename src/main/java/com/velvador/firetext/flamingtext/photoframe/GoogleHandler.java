/*
 * Wraps AdMob: banner views, one interstitial whose loads are limited by a counter kept in the
 * "google_ad" SharedPreferences, and a timed full-screen splash dialog. The expected order is
 * initInterstitialAd, then loadInterstitial, then one of the show calls. A load that succeeds or
 * fails, or a cancelled progress dialog, sets adRequested; showInterstitial acts only while that
 * flag is set and clears it afterwards. Results go to one InterstitialActionListener, which is
 * dropped after each notification. Navigation helpers such as startActivity and finishActivity
 * pair an activity action with a show attempt.
 */
package com.velvador.firetext.flamingtext.photoframe;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/**
 * GoogleHandler wraps the AdMob functionality used by the app: banner ads, interstitial ads
 * shown according to a stored counter, and a timed splash dialog.
 * <p>
 * While an interstitial is being loaded a progress dialog can be shown; results are reported
 * through an {@link InterstitialActionListener}.
 */
public class GoogleHandler {
    /**
     * Also used as the fragment tag for the splash dialog.
     */
    public static String TAG = "GoogleHandler";
    private final String TEST_DEVICE_HASH = "E29D5A854D701FF0DD371C56EAD94F37"; // testing device hash;
    /**
     * While true, the test unit ids replace the given ids and the test device is added to each
     * request.
     */
    private boolean testAds = false; // initially false
    /**
     * Decides whether loadInterstitial creates a progress dialog; showSplash turns it off while
     * the splash is up.
     */
    private boolean showAdLoading = true;
    public static final String ADMOB_INTERSTITIAL_VIDEO_TEST_ID = "ca-app-pub-3940256099942544/8691691433";
    public static final String ADMOB_INTERSTITIAL_TEST_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String ADMOB_BANNER_TEST_ID = "ca-app-pub-3940256099942544/6300978111";
    private SharedPreferences preferences;
    /**
     * Limit for the running load count. The constructor replaces this default with the stored
     * "admob_counter_value", and isLoadable allows a load only when the stored count equals it.
     */
    private int interstitialCounter = 4; // 4th counter value;
    private AppCompatActivity mActivity;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private ProgressDialog progressDialog;
    private SplashDialog splashDialog;
    /**
     * Set once a load attempt has a result (loaded, failed, or progress dialog cancelled). Cleared
     * by showInterstitial and by a skipped load. Every show path checks it first.
     */
    private boolean adRequested = false;
    private InterstitialActionListener interstitialActionListener;
    private static final int SPLASH_DURATION = 5 * 1000; // 5 seconds

    public GoogleHandler(AppCompatActivity activity) {
        mActivity = activity;
        preferences = activity.getSharedPreferences("google_ad", Context.MODE_PRIVATE);
        // Reads the limit saved by setInterstitialCounter, keeping 4 when none was saved.
        interstitialCounter = preferences.getInt("admob_counter_value", interstitialCounter);
        setTestAds(false);
    }

    public AppCompatActivity getActivity() {
        return mActivity;
    }

    /**
     * Initializes the Mobile Ads SDK and resets the stored interstitial counter.
     */
    public void init() {
        // Resetting stores the limit as the current count, so the next isLoadable check passes and
        // the first load after init is allowed.
        MobileAds.initialize(mActivity);
        resetCounter();
    }

    /**
     * When true, the AdMob test ad unit ids and the test device are used instead of the real ids.
     */
    public void setTestAds(boolean testAds) {
        this.testAds = testAds;
    }

    /**
     * Sets and stores the number of attempts between interstitial ads.
     *
     * @param interstitialCounter number of regular attempts to show the intertitial ad
     **/
    public void setInterstitialCounter(int interstitialCounter) {
        // Saved under a different key from the running count, so a later GoogleHandler picks it up
        // in its constructor. The running count is not touched here; if it is above a smaller new
        // limit, isLoadable wraps it to 0.
        this.interstitialCounter = interstitialCounter;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("admob_counter_value", interstitialCounter);
        editor.apply();
        editor.commit();
    }

    /**
     * Only the most recent AdView is tracked, because each loadAdView call replaces mAdView.
     */
    public void destroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    public void pause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void resume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public void onBackPressed() {
        // A back press shows an ad only when an earlier load already has a result; it never starts
        // a load itself.
        showInterstitial();
    }

    /***********************************************************************************************
     ************************************ Manage Ad formats ***************************************
     **********************************************************************************************/

    public void showBanner(ViewGroup viewGroup, String adId) {
        loadAdView(viewGroup, adId, AdSize.SMART_BANNER);
    }

    public void showLargeBanner(ViewGroup viewGroup, String adId) {
        loadAdView(viewGroup, adId, AdSize.LARGE_BANNER);
    }

    public void showRectangle(ViewGroup viewGroup, String adId) {
        loadAdView(viewGroup, adId, AdSize.MEDIUM_RECTANGLE);
    }

    /**
     * Creates a fresh AdView, adds it to the given group and starts its request.
     */
    private void loadAdView(ViewGroup vGroup, String id, AdSize adSize) {
        mAdView = new AdView(mActivity);
        mAdView.setAdSize(adSize);
        mAdView.setAdUnitId((testAds) ? ADMOB_BANNER_TEST_ID : id);
        vGroup.addView(mAdView);
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        if (testAds) {
            requestBuilder.addTestDevice(TEST_DEVICE_HASH);
        }

        AdRequest adRequest = requestBuilder.build();
        mAdView.loadAd(adRequest);
    }

    public void initInterstitialAd(String initId) {
        // Has to run before loadInterstitial can do anything: while mInterstitialAd is null,
        // isLoadable does not advance the count and requestNewInterstitialAd sends nothing.
        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdUnitId((testAds) ? ADMOB_INTERSTITIAL_TEST_ID : initId);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // what ever you want to do here after show an ad (dismissed)
                notifyActionListener(InterstitialActionListener.ACTION_AFTER_CLOSED);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A failure also marks the attempt as finished, so a later showInterstitial
                // reports ACTION_AFTER_FAILED through onAdFailedToDisplay instead of doing
                // nothing.
                adRequested = true;
                notifyActionListener(InterstitialActionListener.ACTION_AFTER_FAILED);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // While isLoaded stays true, loadInterstitial returns at once without requesting
                // again.
                adRequested = true;
                notifyActionListener(InterstitialActionListener.ACTION_AFTER_LOADED);
            }
        });
    }

    /**
     * Does nothing while an ad is already loaded. Otherwise it sends a request when the counter
     * allows it and a network is connected or connecting. If not, it clears adRequested and
     * reports ACTION_ON_COUNTER_SATISFIED at once.
     */
    public void loadInterstitial() {
        // If ad isn't loaded
        if (!isInterstitialLoaded()) {
            if (showAdLoading) {
                initProgressDialog(); // init options for progress dialog
            }
            else {
                progressDialog = null;
            }

            // isLoadable runs first and advances the stored count even when the network check then
            // fails, so an offline call still uses up a step.
            if (isLoadable() && isNetworkAvailable()) {
                requestNewInterstitialAd();

            } else {
                adRequested = false;
                notifyActionListener(InterstitialActionListener.ACTION_ON_COUNTER_SATISFIED);
            }
        }
    }


    public void setShowAdLoading(boolean showAdLoading) {
        this.showAdLoading = showAdLoading;
    }


    private void initProgressDialog() {
        // Touching outside cancels the dialog, which counts as a result: adRequested is set and
        // ACTION_AFTER_CANCELLED is reported. The load request itself is not cancelled here.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage("loading...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                adRequested = true;
                notifyActionListener(InterstitialActionListener.ACTION_AFTER_CANCELLED);
            }
        });

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }


    private void showToastMessage(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    private void showLogMessage(String text) {
        Log.d(TAG, text);
    }

    /**
     * Registers the listener before loading so the result of this load reaches it.
     */
    public void loadInterstitial(InterstitialActionListener interstitialActionListener) {
        this.interstitialActionListener = interstitialActionListener;
        loadInterstitial();
    }

    private void requestNewInterstitialAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if (testAds) {
            adRequestBuilder.addTestDevice(TEST_DEVICE_HASH);
        }
        if (mInterstitialAd != null) {
            // The dialog is shown only when a request is actually sent; onAdLoaded and
            // onAdFailedToLoad dismiss it.
            if (progressDialog != null) {
                progressDialog.show();
            }
            mInterstitialAd.loadAd(adRequestBuilder.build());
        }
    }

    /**
     * Use it with carefully: before show ad procedure; load ad when ever u need
     */
    public void showInterstitial() {

        // With no finished load attempt, nothing is shown or reported. With one, a loaded ad is
        // shown, and otherwise ACTION_AFTER_FAILED goes to the listener. The flag is cleared
        // either way, so each load result allows at most one show.
        if (adRequested) {
            if (isInterstitialLoaded()) {
                mInterstitialAd.show();
            } else {
                onAdFailedToDisplay();
            }
        }
        adRequested = false;
    }

    private void onAdFailedToDisplay() {
        notifyActionListener(InterstitialActionListener.ACTION_AFTER_FAILED);

    }

    public void showInterstitial(InterstitialActionListener interstitialActionListener) {
        this.interstitialActionListener = interstitialActionListener;
        showInterstitial();
    }


    private boolean isInterstitialLoaded() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * <li> pass a layout resource as ui for use of splashscreen </li>
     *
     * @param layoutid     layout resource id for the splash screen
     * @param showInterstA flag to show interstitial ad after splash
     */
    public void showSplash(int layoutid, final boolean showInterstA) {
        // init resets the counter, so a loadInterstitial issued during the splash passes
        // isLoadable; loading dialogs stay off until the timer fires.
        init();
        showAdLoading = false;
        splashDialog = new SplashDialog(layoutid);
        splashDialog.show(mActivity.getSupportFragmentManager(), TAG);
        // After SPLASH_DURATION (5000 ms) the splash closes and, if asked, a show is attempted; it
        // shows something only if a load already has a result by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // close splash, unless its activity is gone; the state may already be saved
                if (splashDialog.isAdded()) {
                    splashDialog.dismissAllowingStateLoss();
                }
                showAdLoading = true;
                // check property to start interstitial
                if (showInterstA) {
                    showInterstitial();
                }
            }
        }, SPLASH_DURATION);

    }


    /**
     * Action codes passed to performAction; each one goes once to whichever listener is registered
     * at that moment.
     */
    public interface InterstitialActionListener {
        public static final int ACTION_AFTER_CLOSED = 4;
        public static final int ACTION_AFTER_FAILED = 1;
        public static final int ACTION_AFTER_LOADED = 0;
        public static final int ACTION_AFTER_CANCELLED = 2;
        public static final int ACTION_ON_COUNTER_SATISFIED = 3;

        public void performAction(int action);
    }


    public void finishActivity() {
        // The show attempt comes before finish; with no finished load, the activity simply
        // finishes.
        showInterstitial();
        mActivity.finish();
    }

    public void startActivity(Intent intent) {
        // The new activity starts first and the show attempt follows.
        mActivity.startActivity(intent);
        showInterstitial();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityForResult(intent, requestCode);
        showInterstitial();

    }

    /**
     * Unlike showInterstitial, a load with no result yet is reported as ACTION_AFTER_FAILED rather
     * than ignored.
     */
    public void processInterstitialWithAction(InterstitialActionListener actionListener) {
        interstitialActionListener = actionListener;
        if (adRequested) {
            showInterstitial();
        } else {
            notifyActionListener(InterstitialActionListener.ACTION_AFTER_FAILED);
        }


    }


    /****************************************************************************************************
     **************************************** activity result *******************************************
     *****************************************************************************************************/

    public void onActivityResult() {
        // A returning activity result gives a show attempt on the same terms as showInterstitial.
        showInterstitial();
    }

    /**
     * Full-screen dialog fragment that cannot be cancelled and shows the given layout; the timer
     * that closes it lives in showSplash.
     */
    public static class SplashDialog extends DialogFragment {
        private int layout;

        // The fragment system calls this one when it restores the splash.
        public SplashDialog() {
        }

        SplashDialog(int layoutid) {
            layout = layoutid;
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NORMAL, R.style.SplashDialogStyle);
            setCancelable(false);
            if (savedInstanceState != null) {
                // A restored splash has lost that timer and its layout, so it closes at once.
                dismissAllowingStateLoss();
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(layout, container, false);
            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The window is stretched in onStart because the dialog and its window exist by then;
            // getDialog can be null otherwise.
            Dialog dialog = getDialog();
            if (dialog != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setLayout(width, height);
            }
        }

        /**
         * Only affects views inflated after the call.
         */
        public void setLayout(int layoutid) {
            layout = layoutid;
        }
    }

    /**
     * Any active network that is connected or connecting counts as available; exceptions are
     * logged and treated as offline.
     */
    private boolean isNetworkAvailable() {
        boolean isConnected = false;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) mActivity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                isConnected = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;
    }

    public void showStartAppSplash(Bundle savedInstanceState, int layoutid) {

    }


    public void showStartAppAd() {
    }

    /**
     * Checks and advances the stored running count against interstitialCounter. A load is allowed
     * only when the count equals the limit; the count then restarts at 0, and otherwise it grows
     * by one. With limit 4 after resetCounter, the first call sees 4 and is allowed (stores 0).
     * The next four see 0 to 3 and are refused (storing 1 to 4), and the fifth call is allowed
     * again. The count only moves while mInterstitialAd exists.
     */
    private boolean isLoadable() {
        int counterValue = preferences.getInt("admob_interstial_ad_counter_value", interstitialCounter);
        SharedPreferences.Editor editor = preferences.edit();
        boolean isLoadable = (counterValue == interstitialCounter);
        if (mInterstitialAd != null) {
            // restart the count once the limit is reached, otherwise count one more attempt
            counterValue = (isLoadable) ? 0 : counterValue + 1;
            // wrap around when the count goes past the limit
            counterValue = (counterValue > interstitialCounter) ? 0 : counterValue;
            showLogMessage(counterValue + "-" + isLoadable);
            editor.putInt("admob_interstial_ad_counter_value", counterValue);
            editor.apply();
            editor.commit();
        }
        return isLoadable;
    }

    private void updateCounter() {
        int counterValue = preferences.getInt("admob_interstial_ad_counter_value", interstitialCounter);
        SharedPreferences.Editor editor = preferences.edit();
        boolean isCompleted = (counterValue == interstitialCounter);
        counterValue = (isCompleted) ? 0 : counterValue + 1;
        // wrap around when the count goes past the limit
        counterValue = (counterValue > interstitialCounter) ? 0 : counterValue;
        showLogMessage(counterValue + "-" + isCompleted);
        editor.putInt("admob_interstial_ad_counter_value", counterValue);
        editor.apply();
        editor.commit();
    }

    /**
     * Storing the limit itself, not 0, makes the next isLoadable call succeed.
     */
    public void resetCounter() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("admob_interstial_ad_counter_value", interstitialCounter);
        editor.apply();
        editor.commit();
    }


    /**
     * Toggles the stored ad network flag.
     *
     * @return the flag value before toggling
     */
    public boolean isGoogleAd() {
        boolean value = preferences.getBoolean("admob_toggle_ad_network", false);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("admob_toggle_ad_network", !value);
        editor.apply();
        editor.commit();
        return value;

    }

    public void setInterstitialActionListener(InterstitialActionListener interstitialActionListener) {
        this.interstitialActionListener = interstitialActionListener;
    }

    public boolean isAdRequested() {
        return adRequested;
    }

    /**
     * The listener is cleared after one notification, so callers must register again for each load
     * or show; with none registered, the action is dropped.
     */
    private void notifyActionListener(int action) {
        if (interstitialActionListener != null) {
            interstitialActionListener.performAction(action);
            interstitialActionListener = null;
        }
    }
}
