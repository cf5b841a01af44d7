/*
 * Test helper that plays the device for every test class here. It sets the flash feature and
 * registers camera "0" with default characteristics before MainActivity is built. Tests read back
 * the torch mode the app set through the same shadow camera service.
 */
package com.fenronor.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

/** Plays the device: a back camera "0", with or without a flash, and launches MainActivity as the launcher does. */
class Device {

    /**
     * Reaches the shadow of the application's camera service, which records cameras added by tests
     * and torch modes set by the app.
     */
    static ShadowCameraManager camera() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE));
    }

    static ActivityController<MainActivity> launch(boolean flash) {
        Context context = RuntimeEnvironment.getApplication();
        // setup() drives the activity through create, start and resume, so the flash flag and the
        // camera must exist before it runs.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        camera().addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Reads the torch mode recorded for camera "0", the only camera registered.
     */
    static boolean torchOn() {
        return camera().getTorchMode("0");
    }
}
