/*
 * Drives the device flashlight along one of two paths, chosen by API level: below Android M it
 * opens the legacy Camera and switches its flash mode, and from M on it calls
 * CameraManager.setTorchMode on the first camera id. Steady toggling, strobe and SOS share the
 * flags flashOn, strobeRunning and sosRunning. Strobe and SOS are AsyncTask loops on a background
 * thread that keep running until the UI thread clears their flag. Setup must come first:
 * initCamera on the legacy path, checkFlashSupport on the torch path. The class also animates a
 * dark overlay to mirror the flash state, and can lengthen the screen timeout and force full
 * window brightness.
 */
package com.fenronor.flashlight;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;

public class FlashController {

    /**
     * helper is created by initCamera, not by the constructor.
     */
    Activity activity;
    private View darkOverlay;
    AppHelper helper;

    /**
     * Legacy path only; parameters is read once in initCamera and reused for every flash mode
     * change.
     */
    private Camera camera;
    Camera.Parameters parameters;

    /**
     * Filled by checkFlashSupport and used by torchOn and torchOff from API M on.
     */
    private CameraManager cameraManager;
    private String cameraId;

    /**
     * Starts true because MainActivity switches the light on during startup.
     */
    public Boolean flashOn = true;
    /**
     * volatile because the background loops read these flags while the UI thread clears them to
     * stop the loops.
     */
    volatile boolean strobeRunning = false, sosRunning = false;
    /**
     * Saved system screen-off timeout in ms; 30000 is written back if it was never read.
     */
    private int screenTimeout = 30000;
    /**
     * Lets the first resumeTorch, which comes right after onCreate has already lit the camera,
     * skip reopening it.
     */
    private boolean firstResume = true;
    /**
     * Shared on/off phase for both strobe loops; it carries over from one run to the next.
     */
    boolean toggleState = false;
    /**
     * Strobe half-period in ms; the seek bar sets it to progress + 1, so it never drops below 1.
     */
    long blinkDelay = 1;

    public FlashController(Activity activity) {
        this.activity = activity;
    }

    // Intentionally does nothing
    private void setTorch(final boolean on) {
    }

    /**
     * The flash follows firstLevel through applyFlash; setTorch receives the combined flag.
     */
    private void updateTorch(final boolean firstLevel, final boolean useSecondLevel) {
        applyFlash(firstLevel);
        setTorch(firstLevel && useSecondLevel);
    }

    private boolean hasCamera(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * The API check matches the setup MainActivity.onCreate performs, so calls reach the object
     * that was initialized.
     */
    private void applyFlash(boolean isOn) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (isOn)
                legacyOn();
            else
                legacyOff();
        } else {
            if (isOn)
                torchOn();
            else
                torchOff();
        }
    }

    /**
     * The strobe loop exits after its current sleep; the seek bar is hidden because it only sets
     * strobe speed.
     */
    private void stopStrobe() {
        strobeRunning = false;
        hideSeekBar();
    }

    /**
     * Catches any exception from Camera.open, e.g. when the camera is in use, so callers only need
     * a null check.
     */
    public static Camera openLegacyCamera() {
        Camera cam = null;
        try {
            cam = Camera.open();
        } catch (Exception e) {
            // Camera unavailable; null is returned
        }
        return cam;
    }

    // UI Control
    private void hideSeekBar() { activity.findViewById(R.id.sb).setVisibility(View.GONE); }
    private void showSeekBar() { activity.findViewById(R.id.sb).setVisibility(View.VISIBLE); }


// LEGACY SUPPORT
// ===================================================================================================

    public void initCamera() {

        // Shows a toast and leaves camera null when there is no camera feature; otherwise opens
        // the camera, reads its parameters and turns the torch on.
        helper = new AppHelper(activity);

        // Check device camera support
        if (!hasFlash()) {
            helper.showToast("No camera");
        }
        else {
            camera = openLegacyCamera();
        }

        // Covers both a missing camera and a failed open; legacyOn and legacyOff return early
        // while camera is null.
        if (camera == null) return;
        parameters = camera.getParameters();
        legacyOn();
    }


// ANIMATION + UI
// ===================================================================================================

    void showDarkOverlay(){

        // After the hide animation ends, alpha is pinned to 0; when the show animation starts,
        // alpha is set to 1.
        Animation showDelayedFast = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.show);
        Animation hideNowFast = AnimationUtils.loadAnimation(activity.getBaseContext(), R.anim.hide);

        darkOverlay = activity.findViewById(R.id.darkBack);

        hideNowFast.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
                darkOverlay.setAlpha(0);
            }
        });

        showDelayedFast.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation) {
                darkOverlay.setAlpha(1);
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {}
        });

        // With the light on the overlay fades out; with it off the overlay fades in and darkens
        // the screen.
        if(flashOn) darkOverlay.startAnimation(hideNowFast);
        else darkOverlay.startAnimation(showDelayedFast);
    }

// FlashLight
// ===================================================================================================

    public boolean hasFlash(){
        return hasCamera(activity);
    }

    /**
     * Torch-path setup: without a flash feature it shows a dialog whose OK finishes the activity
     * and exits the process, and returns without setting cameraManager or cameraId.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void checkFlashSupport() {
        // Check device flash light support
        if(!activity.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            AlertDialog alert = new AlertDialog.Builder(activity).create();
            alert.setTitle("Error !!");
            alert.setMessage("Your device doesn't support flash light!");
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                    activity.finish();
                    System.exit(0);
                }
            });
            alert.show();
            return;
        }

        // Get the camera service and the first camera id
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);

        try {
            // Index 0 of the camera list is used as the torch camera; on CameraAccessException
            // cameraId stays null.
            cameraId = cameraManager.getCameraIdList()[0];
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the strobe first so that only one loop drives the flash; flashOn is left unchanged.
     */
    public void startSos() {
        stopStrobe();
        sosRunning = true;
        new SosTask().execute();
    }

    /**
     * Below M the camera is released only when the light is off and no pattern is running, so a
     * lit torch keeps its camera while paused.
     */
    public void pauseTorch() {
        if(!strobeRunning && !sosRunning && !flashOn && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            releaseCamera();
        }
    }

    public void resumeTorch() {
        // Reopening through initCamera also lights the torch, so flashOn becomes true and the dark
        // overlay is cleared to match.
        if(!strobeRunning && !sosRunning && !flashOn && !firstResume && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initCamera();
            flashOn = true;
            darkOverlay.setAlpha(0);
        }
        firstResume = false;
    }

    public void startStrobe() {
        // Clearing sosRunning ends a running SOS loop at its next pulse.
        sosRunning = false;
        strobeRunning = true;
        showSeekBar();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            startTorchStrobe();
        else
            startLegacyStrobe();
    }

    public void startTorchStrobe() {
        // AsyncTask.execute runs tasks one after another on a single background thread, so a new
        // task starts only after any earlier strobe or SOS loop has returned.
        new StrobeTask().execute();
    }

    public void startLegacyStrobe() {
        new LegacyStrobeTask().execute();
    }

    /**
     * Nulling camera makes the legacy on and off calls no-ops until initCamera runs again.
     */
    public void releaseCamera() {
        if(camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void restoreScreenTimeout() {
        // Writes back the value saved by extendScreenTimeout; this needs system-settings write
        // access.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeout);
    }

    /**
     * Saves the current timeout, then sets 60 * 60000 = 3,600,000 ms, which is one hour; if the
     * read fails, the previously saved value (30000 by default) is kept for the restore.
     */
    public void extendScreenTimeout() {
        try {
            screenTimeout = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60 * 60000);
    }

    public void maxBrightness() {
        // Overrides brightness only for this window while it is shown; the system brightness
        // setting is not changed.
        WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        activity.getWindow().setAttributes(layout);
    }

    public void toggleFlash() {

        // Stops both patterns and then inverts the steady state; e.g. flashOn true becomes false,
        // the light goes off and the overlay fades in.
        stopStrobe();
        sosRunning = false;
        flashOn = !flashOn;
        applyFlash(flashOn);
        showDarkOverlay();
    }


    // ======================================
    // Turn off torch
    // ======================================
    @TargetApi(Build.VERSION_CODES.M)
    public void torchOff() {
        try {
            cameraManager.setTorchMode(cameraId, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void legacyOff() {
        if (camera == null) return;
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }


    // ======================================
    // Turn on torch
    // ======================================
    @TargetApi(Build.VERSION_CODES.M)
    public void torchOn() {
        try {
            cameraManager.setTorchMode(cameraId, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void legacyOn() {
            if (camera == null) return;
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
    }


    /**
     * Alternates torchOn and torchOff, sleeping blinkDelay ms after each switch; with blinkDelay
     * 1, one on/off cycle takes about 2 ms plus call time.
     */
    class StrobeTask extends AsyncTask<String, String, String> {

        @TargetApi(Build.VERSION_CODES.M)
        protected String doInBackground(String... sUrl) {
            while (strobeRunning) {
                if(toggleState)
                    torchOn();
                else
                    torchOff();

                toggleState = !toggleState;

                try {
                    Thread.sleep(blinkDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }
    }

    /**
     * Same loop as StrobeTask, but it switches the legacy Camera flash mode.
     */
    class LegacyStrobeTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... sUrl) {
            while (strobeRunning) {
                if(toggleState)
                    legacyOn();
                else
                    legacyOff();

                toggleState = !toggleState;

                try {
                    Thread.sleep(blinkDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }
    }

    /**
     * Repeats three short flashes, three long flashes and three short flashes until sosRunning is
     * cleared; the arrays hold on-times in ms.
     */
    class SosTask extends AsyncTask<String, String, String> {
        private final int[] shortPattern = new int[]{100, 100, 100};
        private final int[] longPattern = new int[]{300, 300, 300};

        private void pulse(boolean firstLevel, int duration) {
            // Checking the flag before each pulse makes SOS stop within one pulse, which is at
            // most 700 ms.
            if (!sosRunning) return;
            updateTorch(firstLevel, true);
            try {
                Thread.sleep(duration);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        protected String doInBackground(String... sUrl) {
            while (sosRunning) {
                runSosCycle();
            }
            return null;
        }

        /**
         * One cycle: short pattern 3×100 on + 2×100 gaps = 500, off 300, long pattern 3×300 +
         * 2×100 = 1100, off 300, short 500, off 700, for 3400 ms in total.
         */
        void runSosCycle() {
            playPattern(shortPattern);
            pulse(false, 300);
            playPattern(longPattern);
            pulse(false, 300);
            playPattern(shortPattern);
            pulse(false, 700);
        }

        void playPattern(int[] pattern) {
            for (int i = 0; i < pattern.length; i++) {
                // The i > 0 check puts gaps only between flashes, so three entries give three
                // flashes and two gaps.
                if (i > 0) pulse(false, 100);
                pulse(true, pattern[i]);
            }
        }
    }
}
