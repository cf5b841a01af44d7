/*
 * Exercises the toggle, strobe and SOS buttons against the shadow torch state. The strobe and SOS
 * run as background tasks, so pulses() samples Device.torchOn() every 5 ms in real time and turns
 * each on-then-off run into a letter. stopTasks() clears the strobeRunning and sosRunning flags
 * after each test, whether it passed or failed.
 */
package com.fenronor.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TorchTest {

    MainActivity activity;

    @Before
    public void launch() {
        activity = Device.launch(true).get();
    }

    @After
    public void stopTasks() {
        activity.flashController.strobeRunning = false;
        activity.flashController.sosRunning = false;
    }

    void click(int id) {
        // One second of looper time lets the click's posted work and view changes finish before
        // checks.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The torch's light pulses seen over the given time, while the background task runs: 'S' short, 'L' long. */
    String pulses(long millis) throws InterruptedException {
        StringBuilder pulses = new StringBuilder();
        // -1 means the torch is seen off; otherwise this holds the time it was first seen on.
        long onSince = -1;
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(5)) {
            long now = System.currentTimeMillis();
            boolean on = Device.torchOn();
            if (on && onSince < 0) {
                onSince = now;
            } else if (!on && onSince >= 0) {
                // A run under 200 ms is short: 120 ms gives 'S', 400 ms gives 'L'. A pulse still
                // lit when the time runs out is not counted.
                pulses.append(now - onSince < 200 ? 'S' : 'L');
                onSince = -1;
            }
        }
        return pulses.toString();
    }

    /** The toggle stops the running task: the torch stays off and the speed bar hides. */
    void toggleStops() throws InterruptedException {
        click(R.id.bToggle);
        // The 500 ms wait lets a blink in flight end before an empty pulse string is expected.
        Thread.sleep(500);
        assertEquals("", pulses(500));
        assertFalse(Device.torchOn());
        assertEquals(View.GONE, activity.findViewById(R.id.sb).getVisibility());
    }

    @Test
    public void toggleSwitchesTheTorchAndTheDarkOverlay() {
        View darkBack = activity.findViewById(R.id.darkBack);
        click(R.id.bToggle);
        assertFalse(Device.torchOn());
        assertEquals(1f, darkBack.getAlpha(), 0f);
        click(R.id.bToggle);
        assertTrue(Device.torchOn());
        assertEquals(0f, darkBack.getAlpha(), 0f);
    }

    @Test
    public void strobeBlinksAtTheSpeedBarsDelayUntilTheToggle() throws InterruptedException {
        SeekBar sb = activity.findViewById(R.id.sb);
        click(R.id.bPlay);
        assertEquals(View.VISIBLE, sb.getVisibility());
        assertFalse(pulses(500).isEmpty());
        // Progress 49 maps to a blinkDelay of 50.
        sb.setProgress(49);
        assertEquals(50, activity.flashController.blinkDelay);
        toggleStops();
    }

    @Test
    public void sosPlaysShortLongShortUntilTheToggle() throws InterruptedException {
        click(R.id.bSOS);
        // 4.5 seconds of samples must hold a full three short, three long, three short sequence
        // somewhere.
        assertTrue(pulses(4500).contains("SSSLLLSSS"));
        toggleStops();
    }
}
