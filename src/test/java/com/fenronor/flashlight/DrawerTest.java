/*
 * Drives MainActivity's navigation drawer and its exit rate dialog through key presses and menu
 * picks, then checks the intents started and the preferences stored. Each test starts from a fresh
 * launch with a flash. press() and pick() advance the main looper over drawn frames, so the drawer
 * animation ends before its open state is read. The rate dialog's choices store "RATE" and
 * "SHARED" flags in "PREFS", and later launches read those flags to decide what to offer.
 */
package com.fenronor.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Set once per test by launch(); relaunch() replaces only activity, so drawer, navView and
     * menu keep pointing at the first activity's views.
     */
    MainActivity activity;
    DrawerLayout drawer;
    View navView;
    Menu menu;

    @Before
    public void launch() {
        activity = Device.launch(true).get();
        drawer = activity.findViewById(R.id.drawer_layout);
        navView = activity.findViewById(R.id.nav_view);
        menu = ((NavigationView) navView).getMenu();
    }

    /** Runs a second of frames, so that the drawer slides. */
    void frames() {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out by setup(), since a bitmap needs a positive width and
        // height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty draws, each followed by 20 ms of looper time, give 50 × 20 = 1000 ms of animation.
        for (int i = 0; i < 50; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Sends a full down-up pair to the decor view, as a hardware key would, then lets the
     * resulting animation settle.
     */
    void press(int keyCode) {
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames();
    }

    /**
     * Opens the drawer with the menu key, picks an item, checks that the drawer closed again, and
     * takes the next started intent from the shadow, or null when the item started none.
     */
    Intent pick(int itemId) {
        press(KeyEvent.KEYCODE_MENU);
        assertTrue(drawer.isDrawerOpen(navView));
        menu.performIdentifierAction(itemId, 0);
        frames();
        assertFalse(drawer.isDrawerOpen(navView));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuKeyOpensTheDrawerAndItsItemsStartTheirIntents() {
        // The settings item's title carries the version name, here 1.0.
        assertEquals("Flashlight (1.0)", menu.findItem(R.id.nav_settings).getTitle().toString());

        Intent share = pick(R.id.nav_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real share intent as its EXTRA_INTENT, whose text ends in the
        // store link.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.fenronor.flashlight"));

        assertEquals("market://details?id=com.fenronor.flashlight", pick(R.id.nav_rate).getDataString());
        assertEquals("market://search?q=pub:Sample-Studio", pick(R.id.nav_more).getDataString());

        Intent contact = pick(R.id.nav_contact);
        // Contact also goes through a chooser; the mail subject joins the app name, version name
        // 1.0 and version code 1.
        Intent mail = contact.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Flashlight 1.0 (1)", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent privacy = pick(R.id.nav_privacy);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.example.com/privacy", privacy.getDataString());
    }

    /**
     * Same file name and mode the app uses for its "RATE" and "SHARED" flags, opened from the
     * current activity.
     */
    SharedPreferences prefs() {
        return activity.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
    }

    AlertDialog rateDialog() {
        // The shadow keeps the latest dialog even after it is dismissed, which the last test
        // relies on.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the click posted to the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void relaunch() {
        // Builds a new MainActivity in the same application, so the stored preferences and the
        // registered camera carry over.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void backClosesTheDrawerElseTheRateDialogFinishes() {
        // Back with the drawer open only closes it: no dialog exists yet.
        press(KeyEvent.KEYCODE_MENU);
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(drawer.isDrawerOpen(navView));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back on a closed drawer shows the rate dialog; its negative button finishes without
        // storing either flag.
        press(KeyEvent.KEYCODE_BACK);
        click(rateDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(prefs().contains("RATE") || prefs().contains("SHARED"));

        relaunch();
        press(KeyEvent.KEYCODE_BACK);
        // The positive button opens the store page, finishes the activity and stores "RATE".
        click(rateDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.fenronor.flashlight", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
        assertTrue(prefs().getBoolean("RATE", false));
    }

    @Test
    public void exitOffersWhatIsNotRememberedAndFinishesAtOnceWhenBothAre() {
        // commit() writes synchronously, so the flag is present before the exit item reads it.
        prefs().edit().putBoolean("RATE", true).commit();
        assertNull(pick(R.id.nav_exit));
        AlertDialog dialog = rateDialog();
        // With "RATE" stored, the rate button is hidden and only the other choices remain.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
        assertTrue(prefs().getBoolean("SHARED", false));

        relaunch();
        // With both flags stored, back finishes at once; the latest dialog is still the one from
        // before the relaunch, so no new dialog was made.
        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
