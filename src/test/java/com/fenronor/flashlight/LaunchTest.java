/*
 * Checks MainActivity at launch and across lifecycle steps: the torch coming on when a flash
 * exists, the dialog shown without one, the strobe flag across pause, resume and destroy, and a
 * resume on API 22 after the camera feature is removed. The SDK level is faked by writing
 * Build.VERSION.SDK_INT through reflection and set back to 35 in a finally block, since that
 * static field would otherwise stay changed for later tests.
 */
package com.fenronor.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchSwitchesTheTorchOn() {
        MainActivity activity = Device.launch(true).get();
        assertTrue(Device.torchOn());
        // Alpha 0 on darkBack goes with the torch being on; TorchTest sees it turn to 1 when the
        // toggle switches the torch off.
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
        // bPlay starts the strobe; pausing and resuming must leave strobeRunning set, while stop
        // and destroy clear it.
        activity.findViewById(R.id.bPlay).performClick();
        controller.pause().resume();
        assertTrue(activity.flashController.strobeRunning);
        controller.pause().stop().destroy();
        assertFalse(activity.flashController.strobeRunning);
    }

    @Test
    public void legacyResumeWithoutCameraToastsAndTheToggleStillWorks() {
        ActivityController<MainActivity> controller = Device.launch(true);
        MainActivity activity = controller.get();
        // The first toggle click turns the torch off before the camera feature is removed.
        activity.findViewById(R.id.bToggle).performClick();
        // Without FEATURE_CAMERA and with SDK_INT 22, the resume is expected to find no camera and
        // show the "No camera" toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            controller.pause().resume();
            assertEquals("No camera", ShadowToast.getTextOfLatestToast());
            // A toggle click after that must still be handled and leave flashOn false.
            activity.findViewById(R.id.bToggle).performClick();
            assertFalse(activity.flashController.flashOn);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
