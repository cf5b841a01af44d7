/*
 * Checks where the screen-light button leads and how ScreenActivity behaves. clickScreen() sets
 * the WRITE_SETTINGS app op for this app's uid and package before launch. Depending on that op,
 * the click either starts ScreenActivity or opens the system page that grants the right. With
 * SDK_INT faked to 22, the button starts ScreenActivity directly. The last test seeds a 15-second
 * screen-off timeout, so it can see ScreenActivity raise it to an hour while shown and put it back
 * on pause.
 */
package com.fenronor.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * mode is an AppOpsManager MODE_ constant and is set before launch; returns the intent the
     * click started, or null when none was started.
     */
    Intent clickScreen(int mode) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, context.getApplicationInfo().uid, context.getPackageName(), mode);
        MainActivity activity = Device.launch(true).get();
        activity.findViewById(R.id.bScreen).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void screenButtonOpensTheScreenLightWhenAllowedToWriteSettings() {
        Intent intent = clickScreen(AppOpsManager.MODE_ALLOWED);
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), ScreenActivity.class), intent.getComponent());
    }

    @Test
    public void screenButtonOpensTheScreenLightBeforeAndroid6() {
        MainActivity activity = Device.launch(true).get();
        // SDK_INT changes only after launch, so only the click runs as API 22, and no app op is
        // set in this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            activity.findViewById(R.id.bScreen).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), ScreenActivity.class), intent.getComponent());
    }

    @Test
    public void screenButtonAsksForTheRightToWriteSettingsElse() {
        Intent intent = clickScreen(AppOpsManager.MODE_ERRORED);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        // The settings page is opened for this package through a package: URI.
        assertEquals("package:com.fenronor.flashlight", intent.getDataString());
    }

    @Test
    public void screenLightIsFullBrightnessForAnHourAndATapClosesIt() throws Exception {
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        // 15000 ms differs from an hour, so the restore on pause is visible.
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        ScreenActivity activity = controller.get();
        // A screenBrightness of 1 is full window brightness; 60 × 60000 = 3,600,000 ms is one
        // hour.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(60 * 60000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));

        controller.pause();
        assertEquals(15000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));

        // The click goes to the root view, activity_screen.
        activity.findViewById(R.id.activity_screen).performClick();
        assertTrue(activity.isFinishing());
    }
}
