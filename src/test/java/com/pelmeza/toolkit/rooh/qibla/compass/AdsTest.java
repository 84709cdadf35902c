/*
 * Robolectric tests of MainActivity's ad flow, remote config defaults, the age gate and window
 * setup. Each test calls start(), which registers the test on the default EventBus so every posted
 * event is recorded in order. The tests drive the main looper by hand, so queued or timed work
 * runs only when a test idles it.
 */
package com.pelmeza.toolkit.rooh.qibla.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.ShadowAgeSignalsManagerFactory;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.lorreno.AdViewCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ads.AdsDisabledEvent;
import app.ads.AdsInitEvent;
import app.ads.ConfigUpdatedEvent;
import app.ads.ConsentManager;
import app.ads.RemoteConfigManager;
import loading.AdStateEvent;
import loading.LoadingDialog;
import qibla.InterstitialManager;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The subscribed type is Object and EventBus matches supertypes by default, so every event
     * posted after registration lands here.
     */
    public final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /**
     * Registers before building so events posted during setup are caught. setup() runs create,
     * start, post-create, resume and visible, and the idle afterwards runs work those steps queued
     * on the main looper.
     */
    private ActivityController<MainActivity> start() {
        EventBus.getDefault().register(this);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The first child of the ad container, or null when it is empty; a first child that is not an
     * AdView would throw ClassCastException.
     */
    private static AdView banner(MainActivity activity) {
        ViewGroup container = activity.findViewById(R.id.ad_container);
        return container.getChildCount() == 0 ? null : (AdView) container.getChildAt(0);
    }

    private long count(Class<?> type) {
        return events.stream().filter(type::isInstance).count();
    }

    @Test
    public void openingTheMenuShowsTheOverlayThenTheLoadingDialogAndTheInterstitial() {
        MainActivity activity = start().get();

        // Opening the menu shows the overlay at once, but no loading dialog exists yet; one has
        // appeared by the time the looper is advanced 300 ms more.
        activity.actionMenu.open(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.overlay).getVisibility());
        assertNull(activity.loadingDialog);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // the first open shows the loading dialog, the stand-in's ad loads and shows, and its
        // callbacks close the dialog again
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, count(AdStateEvent.class));
        assertEquals(1, InterstitialManager.getInstance().openCount);
    }

    @Test
    public void theLoadingDialogSeekBarRunsForThreeSecondsWhenNoAdComes() {
        MainActivity activity = start().get();
        // With stored consent turned off no ad arrives, so only the loading dialog's own timeout
        // can close it.
        ConsentManager.ConsentPrefs.setLdConsent(activity, false);
        InterstitialManager.acquire(activity).showWhenReady(activity);
        SeekBar seekBar = activity.loadingDialog.findViewById(loading.R.id.progress);
        assertTrue(activity.loadingDialog.isShowing());

        // After 3100 ms the progress is above 2900 and the activity has dropped its dialog
        // reference.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(seekBar.getProgress() > 2900);
        assertNull(activity.loadingDialog);
    }

    @Test
    public void theManagerIsRecreatedOnceTheEntryCountIsReached() {
        MainActivity activity = start().get();
        InterstitialManager first = InterstitialManager.acquire(activity);
        // The first acquire plus six more give seven opens on one instance, the default entry
        // count checked in remoteDefaultsHoldUntilAFetchBringsValues. The eighth acquire builds a
        // new manager whose count starts again at 1.
        for (int i = 1; i < 7; i++) {
            assertSame(first, InterstitialManager.acquire(activity));
        }
        assertEquals(7, first.openCount);

        InterstitialManager next = InterstitialManager.acquire(activity);
        assertTrue(next != first);
        assertEquals(1, next.openCount);
    }

    @Test
    public void aTapOutsideTheOpenMenuClosesIt() {
        MainActivity activity = start().get();
        activity.actionMenu.open(false);
        shadowOf(Looper.getMainLooper()).idle();

        // A down event at (5, 5), near the top-left corner and outside the menu, is enough to
        // close it; no up event is sent.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.actionMenu.isOpened());
    }

    @Test
    public void consentGivenOnceStartsAdsAndLoadsThePooledBanner() {
        // the form's answer arrives after the first resume, which hid the container
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).setConsentGiven(true);
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();

        // granted both at once and when the form closes: reported once
        assertEquals(1, count(AdsInitEvent.class));
        assertTrue(ConsentManager.getLdConsent(activity));
        AdView banner = banner(activity);
        assertTrue(banner.isLoaded());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());
        // One banner waits in the pool and the one on screen is not it, so the shown banner did
        // not stay pooled.
        assertEquals(1, AdViewCache.adaptiveViews.size());
        assertFalse(AdViewCache.adaptiveViews.contains(banner));
        // the pooled replacement outlives the activity, so it is not bound to it
        assertSame(activity.getApplication(), ((AdView) AdViewCache.adaptiveViews.peek()).getContext());

        // Pausing pauses the shown banner. Resuming destroys it and puts a different AdView in the
        // container, so after a resume the container holds a fresh banner.
        controller.pause();
        assertTrue(banner.isPaused());
        controller.resume();
        AdView resumed = banner(activity);
        assertTrue(banner.isDestroyed());
        assertFalse(resumed.isPaused());

        // Destroying the activity destroys the shown banner and drops the pool itself, leaving
        // adaptiveViews null rather than empty.
        controller.pause().stop().destroy();
        assertTrue(resumed.isDestroyed());
        assertNull(AdViewCache.adaptiveViews);
    }

    @Test
    public void consentRefusedHidesTheBanner() {
        UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication()).setConsentGiven(false);
        MainActivity activity = start().get();

        assertEquals(1, count(AdsDisabledEvent.class));
        assertEquals(0, count(AdsInitEvent.class));
        assertNull(banner(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
    }

    @Test
    public void aConsentFormErrorIsReportedAsDenied() {
        MainActivity activity = start().get();
        // A dismissal carrying a FormError counts as refusal: stored consent is false and one
        // disabled event is posted.
        ConsentManager.getInstance(activity).onConsentFormDismissed(new FormError(1, "form"));

        assertFalse(ConsentManager.getLdConsent(activity));
        assertEquals(1, count(AdsDisabledEvent.class));
    }

    @Test
    public void remoteDefaultsHoldUntilAFetchBringsValues() {
        RemoteConfigManager remote = RemoteConfigManager.getInstance();
        // Defaults before any fetch: an entry count of seven, interstitial on, age-signal check
        // off and immersive mode disabled.
        assertEquals(7, remote.getEntryCount());
        assertTrue(remote.isInterstitialEnabled());
        assertFalse(remote.isAgeSigApiEnabled());
        assertEquals(RemoteConfigManager.ImmersiveMode.DISABLED, remote.getImmersiveMode());

        // no server: the first activity's fetch fails and nothing is posted
        start();
        assertEquals(0, count(ConfigUpdatedEvent.class));

        // Only this fetch, made with a server value set, changes the entry count; two
        // ConfigUpdatedEvents are then recorded.
        remote.remoteConfig.setServerValues(Collections.singletonMap("Qibla_II_AdManagerEntryCount", 3));
        remote.fetchConfig();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, remote.getEntryCount());
        assertEquals(2, count(ConfigUpdatedEvent.class));
    }

    @Test
    public void aRestrictedAgeStatusBlocksTheApp() throws Exception {
        // Turns the age-signal check on through remote config and makes the next result carry user
        // status 2, which the next test shows is restricted. Killed processes are cleared so
        // wasKilled reflects only this run.
        RemoteConfigManager.getInstance().remoteConfig.setServerValues(Collections.singletonMap("Qibla_II_AgeSig_ApiEnabled", true));
        ShadowAgeSignalsManagerFactory.getManager().setNextAgeSignalsResult(AgeSignalsResult.builder().setUserStatus(2).build());
        ShadowProcess.clearKilledProcesses();
        MainActivity activity = start().get();

        // Sleeps 20 ms and idles the main looper up to 50 times, about a second in all, so a
        // result delivered from another thread can reach the main thread.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.age_gate_blocked_message), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void ageStatusesOneToThreeAreRestrictedAndFourOnlyWhenStrict() {
        app.agesignals.AgeSignalChecker checker = new app.agesignals.AgeSignalChecker(RuntimeEnvironment.getApplication());
        List<String> outcomes = new ArrayList<>();
        app.agesignals.AgeSignalsCallback callback = new app.agesignals.AgeSignalsCallback() {
            public void onAllowed() { outcomes.add("allowed"); }
            public void onRestricted() { outcomes.add("restricted"); }
            public void onFailure(String message) { outcomes.add("failure"); }
        };
        // With strict-unknown off, statuses 1 to 3 are restricted and 0, 4, 5 and -1 are allowed,
        // giving the first seven outcomes.
        for (int status : new int[] {0, 1, 2, 3, 4, 5, -1}) {
            checker.dispatchStatus(status, callback);
        }
        // After strict-unknown is activated, status 4 becomes restricted, and a null result
        // reports a failure.
        RemoteConfigManager.getInstance().remoteConfig.setServerValues(Collections.singletonMap("Qibla_II_AgeSig_StrictUnknown", true));
        RemoteConfigManager.getInstance().remoteConfig.fetchAndActivate();
        checker.dispatchStatus(4, callback);
        checker.onAgeSignalsResult(callback, null);

        assertEquals(List.of("allowed", "restricted", "restricted", "restricted", "allowed", "allowed", "allowed",
                "restricted", "failure"), outcomes);
    }

    @Test
    public void theWindowIsPortraitEdgeToEdgeOnTheBackgroundColour() {
        MainActivity activity = start().get();
        FrameLayout content = activity.findViewById(android.R.id.content);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(activity.getColor(R.color.background), ((ColorDrawable) content.getBackground()).getColor());

        // System bars of 63 px at the top and 126 px at the bottom become the content view's
        // padding, so the layout sits between the bars while the window draws edge to edge.
        WindowInsetsCompat bars = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 63, 0, 126)).build();
        ViewCompat.dispatchApplyWindowInsets(content, bars);
        assertEquals(63, content.getPaddingTop());
        assertEquals(126, content.getPaddingBottom());
    }
}
