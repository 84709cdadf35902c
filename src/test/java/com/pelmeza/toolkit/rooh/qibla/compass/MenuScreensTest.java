/*
 * Robolectric tests of the floating menu buttons and the exit flow. They cover the theme picker
 * round trip, the help and share intents, the back button with the menu open, the exit dialog, and
 * the rating prompt timing. A location is stored before each test, so starting MainActivity needs
 * no locating. The theme tests start MainActivity and ThemeActivity separately and check what the
 * stored theme choice does to later starts.
 */
package com.pelmeza.toolkit.rooh.qibla.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import qibla.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @Before
    public void storeALocation() {
        // a stored location: no locating, and its loading dialog, at start
        TestApp.storeLocation(51.5074, -0.1278);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void themeResultRecoloursAndCancelDoesNot() {
        MainActivity activity = start();
        // Theme 1 colours the city label white.
        assertEquals(Color.WHITE, themeResult(activity, new Intent().putExtra("theme", 1)));
        // A cancel result leaves the colour from the earlier theme 1 result, so it stays white.
        assertEquals(Color.WHITE, themeResult(activity, new Intent().putExtra("cancel", true)));
    }

    /**
     * Clicks the theme button, checks that ThemeActivity was started for a result, feeds the given
     * result back, and returns the city label's colour.
     */
    private static int themeResult(MainActivity activity, Intent result) {
        activity.findViewById(R.id.fab_theme).performClick();
        Intent launched = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ThemeActivity.class.getName(), launched.getComponent().getClassName());
        shadowOf(activity).receiveResult(launched, Activity.RESULT_OK, result);
        return activity.<TextView>findViewById(R.id.city_name).getCurrentTextColor();
    }

    @Test
    public void themeChoicesAreStoredAndReturned() {
        ThemeActivity dark = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        dark.findViewById(R.id.theme_dark).performClick();
        assertTrue(dark.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dark).getResultCode());
        // The dark choice returns theme 1; a new MainActivity then starts with white text, so the
        // choice was stored.
        assertEquals(1, shadowOf(dark).getResultIntent().getIntExtra("theme", -1));
        assertEquals(Color.WHITE, start().<TextView>findViewById(R.id.city_name).getCurrentTextColor());

        ThemeActivity cancel = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        cancel.findViewById(R.id.theme_cancel).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        assertTrue(shadowOf(cancel).getResultIntent().getBooleanExtra("cancel", false));
        // Cancelling does not change the stored theme 1.
        assertEquals(1, SettingsStore.getTheme());
    }

    @Test
    public void helpAndShareFabsStartTheirScreens() {
        MainActivity activity = start();
        activity.findViewById(R.id.fab_help).performClick();
        assertEquals(HelpActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.fab_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text is this app's Play Store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.pelmeza.toolkit.rooh.qibla.compass",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesTheMenuThenAsksBeforeLeaving() {
        MainActivity activity = start();
        // The menu opens without animation; the 250 ms idle lets it finish before the check.
        activity.actionMenu.open(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(activity.actionMenu.isOpened());
        // The first back press only closes the menu and shows no dialog; the menu is closed only
        // after the second 250 ms idle.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(activity.actionMenu.isOpened());

        activity.onBackPressed();
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The exit dialog's banner container holds exactly one child.
        assertEquals(1, exit.getCustomView().<ViewGroup>findViewById(R.id.exit_banner).getChildCount());
        // The negative button dismisses the dialog and keeps the activity running.
        exit.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(exit.isShowing() || activity.isFinishing());

        activity.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingPromptShowsOnTheThirdStartOnly() {
        ShadowChoreographer.setPaused(true); // frames no longer move the clock on
        for (int startNo = 1; startNo <= 3; startNo++) {
            // Each start is created only. Idling to 299 ms after create shows no prompt; one more
            // millisecond shows it, but only on start 3. For example, if created is 1000, the
            // first idle runs the clock to 1299 and the second to 1300.
            long created = SystemClock.uptimeMillis();
            Robolectric.buildActivity(MainActivity.class).create();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 299 - SystemClock.uptimeMillis()));
            assertFalse(ratingShown());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals("start " + startNo, startNo == 3, ratingShown());
        }
    }

    private static boolean ratingShown() {
        // True only when the latest dialog is a showing RatingDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof RatingDialog && dialog.isShowing();
    }
}
