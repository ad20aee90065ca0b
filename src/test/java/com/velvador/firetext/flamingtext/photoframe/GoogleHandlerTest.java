/*
 * Exercises GoogleHandler's banner, interstitial, counter, progress-dialog and splash paths inside
 * a running FlamingTextActivity. InterstitialAd.loadAd here posts its result to the main looper,
 * failing when the ad unit id is empty and loading otherwise, and show opens and closes the ad at
 * once; so tests idle the looper to deliver load results and see a shown ad as an immediate close.
 * A shared listener records every reported action code, and assertActions checks the sequence
 * since the last check. Some tests build a second handler on the same activity so its loads stay
 * apart from the activity's own handler.
 */
package com.velvador.firetext.flamingtext.photoframe;

import static com.velvador.firetext.flamingtext.photoframe.GoogleHandler.InterstitialActionListener.ACTION_AFTER_CANCELLED;
import static com.velvador.firetext.flamingtext.photoframe.GoogleHandler.InterstitialActionListener.ACTION_AFTER_CLOSED;
import static com.velvador.firetext.flamingtext.photoframe.GoogleHandler.InterstitialActionListener.ACTION_AFTER_FAILED;
import static com.velvador.firetext.flamingtext.photoframe.GoogleHandler.InterstitialActionListener.ACTION_AFTER_LOADED;
import static com.velvador.firetext.flamingtext.photoframe.GoogleHandler.InterstitialActionListener.ACTION_ON_COUNTER_SATISFIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleHandlerTest {
    /**
     * Action codes in the order the handler reported them; emptied by assertActions.
     */
    private final List<Integer> actions = new ArrayList<>();
    private final GoogleHandler.InterstitialActionListener listener = actions::add;

    private FlamingTextActivity start() {
        FlamingTextActivity activity = Robolectric.buildActivity(FlamingTextActivity.class,
                new Intent().putExtra("text", "fire")).setup().get();
        idle();
        return activity;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A handler of its own beside the activity's, its interstitial set up with the given id. */
    private GoogleHandler handler(FlamingTextActivity activity, String interstitialId) {
        // init runs first, as in BaseActivity.onCreate, then the interstitial gets its unit id; an
        // empty id makes every load fail.
        GoogleHandler handler = new GoogleHandler(activity);
        handler.init();
        handler.initInterstitialAd(interstitialId);
        return handler;
    }

    private void assertActions(Integer... expected) {
        assertEquals(Arrays.asList(expected), actions);
        // Clearing lets one list serve several steps of a test, each checked only against what
        // happened since.
        actions.clear();
    }

    @Test
    public void bannerShowsInTheAdLayout() {
        FlamingTextActivity activity = start();
        ViewGroup adLayout = activity.findViewById(R.id.adLayout);
        assertEquals(1, adLayout.getChildCount());
        assertEquals(activity.getString(R.string.banner),
                ((AdView) adLayout.getChildAt(0)).getAdUnitId());

        // With test ads on, showBanner ignores the id passed in and uses ADMOB_BANNER_TEST_ID; the
        // new AdView is added after the activity's own banner, hence index 1.
        activity.adsHandler.setTestAds(true);
        activity.adsHandler.showBanner(adLayout, "own-id");
        assertEquals(GoogleHandler.ADMOB_BANNER_TEST_ID,
                ((AdView) adLayout.getChildAt(1)).getAdUnitId());
    }

    @Test
    public void theLoadedInterstitialShowsOnBackPressAndOnActivityResult() {
        FlamingTextActivity activity = start();
        activity.adsHandler.setInterstitialActionListener(listener);
        // BaseActivity.onResume started a load and start idled it to completion, so the back press
        // finds a loaded ad, shows it and reports the close.
        activity.onBackPressed();
        assertActions(ACTION_AFTER_CLOSED);

        activity = start();
        activity.adsHandler.setInterstitialActionListener(listener);
        // Holding the permission lets the wallpaper click go straight to the chooser started for a
        // result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.wallpaper).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Delivering the result runs BaseActivity.onActivityResult, which hands it to the handler,
        // and the handler shows the ad loaded in onResume.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertActions(ACTION_AFTER_CLOSED);
    }

    @Test
    public void theLoadedInterstitialShowsOnStartAndFinishActivity() {
        FlamingTextActivity activity = start();
        GoogleHandler handler = handler(activity, "id");
        // A load with a listener reports ACTION_AFTER_LOADED, and only once idle delivers the
        // posted result.
        handler.loadInterstitial(listener);
        idle();
        assertActions(ACTION_AFTER_LOADED);
        // Showing reports through the listener set by setInterstitialActionListener.
        handler.setInterstitialActionListener(listener);
        // startActivity shows the loaded ad first, and the close is reported before it returns
        // because show closes at once.
        handler.startActivity(new Intent(Intent.ACTION_VIEW));
        assertActions(ACTION_AFTER_CLOSED);

        handler = handler(activity, "id");
        // The overload without a listener still loads; the listener set afterwards hears only the
        // close.
        handler.loadInterstitial();
        idle();
        handler.setInterstitialActionListener(listener);
        handler.finishActivity();
        assertActions(ACTION_AFTER_CLOSED);
        // finishActivity still finishes the activity after the ad closes.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void counterAllowsALoadOnTheFirstCallAndEveryFifthAfterIt() {
        FlamingTextActivity activity = start();
        // An empty id makes each real load fail, so ACTION_AFTER_FAILED marks a call that loaded
        // and ACTION_ON_COUNTER_SATISFIED marks a call the counter skipped.
        GoogleHandler handler = handler(activity, "");
        for (int call = 0; call < 6; call++) {
            handler.loadInterstitial(listener);
            idle();
        }
        // Calls 1 and 6 load and calls 2 to 5 are skipped: a load on the first call, then on every
        // fifth after it.
        assertActions(ACTION_AFTER_FAILED, ACTION_ON_COUNTER_SATISFIED, ACTION_ON_COUNTER_SATISFIED,
                ACTION_ON_COUNTER_SATISFIED, ACTION_ON_COUNTER_SATISFIED, ACTION_AFTER_FAILED);

        // Set on the old handler, yet the test expects the new handler below to follow it.
        handler.setInterstitialCounter(1);
        handler = handler(activity, "");
        for (int call = 0; call < 3; call++) {
            handler.loadInterstitial(listener);
            idle();
        }
        // With the value 1, calls 1 and 3 load and call 2 is skipped.
        assertActions(ACTION_AFTER_FAILED, ACTION_ON_COUNTER_SATISFIED, ACTION_AFTER_FAILED);
    }

    @Test
    public void noNetworkSatisfiesTheCounter() {
        FlamingTextActivity activity = start();
        GoogleHandler handler = handler(activity, "id");
        // A null active network means there is no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        handler.loadInterstitial(listener);
        idle();
        // With no connection even the first call skips the load and reports the counter satisfied.
        assertActions(ACTION_ON_COUNTER_SATISFIED);
    }

    @Test
    public void processingWithNoLoadResultFails() {
        GoogleHandler handler = handler(start(), "id");
        // Processing before any load result has arrived reports a failure at once.
        handler.processInterstitialWithAction(listener);
        assertActions(ACTION_AFTER_FAILED);
    }

    @Test
    public void cancellingTheProgressDialogCancelsAndSilencesTheLoad() {
        GoogleHandler handler = handler(start(), "id");
        handler.loadInterstitial(listener);
        // The progress dialog shows as soon as the load starts, before idle delivers the result.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The user cancels while the load is under way.
        shadowOf(progress).getOnCancelListener().onCancel(progress);
        // Idling delivers the load posted earlier, which the test expects to report nothing after
        // the cancel.
        idle();
        // Only the cancel is reported, not ACTION_AFTER_LOADED.
        assertActions(ACTION_AFTER_CANCELLED);
    }

    @Test
    public void splashShowsForFiveSecondsThenTheInterstitial() {
        FlamingTextActivity activity = start();
        activity.adsHandler.setInterstitialActionListener(listener);
        // The splash is a DialogFragment added under GoogleHandler.TAG; idle lets the fragment
        // transaction run.
        activity.adsHandler.showSplash(R.layout.main, true);
        idle();
        DialogFragment splash = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(GoogleHandler.TAG);
        assertTrue(splash.getDialog().isShowing());
        // Not cancelable, so back cannot dismiss it before its timer.
        assertFalse(splash.isCancelable());

        // Advancing the clock five seconds fires the timer, which removes the splash and shows the
        // ad loaded in onResume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(splash.isAdded());
        assertActions(ACTION_AFTER_CLOSED);
    }

    @Test
    public void splashLeftOrRecreatedWithinItsFiveSecondsClosesWithoutACrash() {
        ActivityController<FlamingTextActivity> controller = Robolectric.buildActivity(
                FlamingTextActivity.class, new Intent().putExtra("text", "fire")).setup();
        controller.get().adsHandler.showSplash(R.layout.main, false);
        idle();
        // The user leaves the app: its state is saved before the five seconds are up.
        controller.pause().stop().saveInstanceState(new Bundle());
        // The timer fires after onSaveInstanceState; the test passes only if nothing throws and
        // the splash is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(GoogleHandler.TAG));

        controller = Robolectric.buildActivity(FlamingTextActivity.class,
                new Intent().putExtra("text", "fire")).setup();
        controller.get().adsHandler.showSplash(R.layout.main, false);
        idle();
        // The device turns: the splash is restored into the new activity without its timer.
        controller.recreate();
        // Only the first activity's timer exists, yet the splash restored into the new activity
        // must also be gone after the same five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(GoogleHandler.TAG));
    }

    @Test
    public void isGoogleAdTogglesTheStoredFlag() {
        GoogleHandler handler = start().adsHandler;
        // Each call returns the opposite of the previous one, starting from false.
        assertFalse(handler.isGoogleAd());
        assertTrue(handler.isGoogleAd());
        assertFalse(handler.isGoogleAd());
    }
}
