package com.fenronor.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchSwitchesTheTorchOn() {
        MainActivity activity = Device.launch(true).get();
        assertTrue(Device.torchOn());
        assertEquals(0f, activity.findViewById(R.id.darkBack).getAlpha(), 0f);
    }

    @Test
    public void launchWithoutFlashShowsTheDialog() {
        Device.launch(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Your device doesn't support flash light!", message.getText().toString());
    }

    @Test
    public void pauseAndResumeKeepTheStrobeAndDestroyStopsIt() {
        ActivityController<MainActivity> controller = Device.launch(true);
        MainActivity activity = controller.get();
        activity.findViewById(R.id.bPlay).performClick();
        controller.pause().resume();
        assertTrue(activity.flashController.strobeRunning);
        controller.pause().stop().destroy();
        assertFalse(activity.flashController.strobeRunning);
    }
}
