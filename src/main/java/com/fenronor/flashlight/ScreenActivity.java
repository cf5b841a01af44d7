/*
 * Shows a full-screen light page that closes on any tap; while it is in front, it sets a one-hour
 * screen timeout and full window brightness, and it restores the saved timeout on pause.
 */
package com.fenronor.flashlight;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class ScreenActivity extends Activity {

    FlashController flashController;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper helper = new AppHelper(ScreenActivity.this);
        helper.setFullscreen();

        setContentView(R.layout.activity_screen);
        View view = findViewById(R.id.activity_screen);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        flashController.restoreScreenTimeout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new controller is created on each resume, and onPause calls restoreScreenTimeout on
        // that same instance, which holds the value saved by extendScreenTimeout.
        flashController = new FlashController(ScreenActivity.this);
        flashController.extendScreenTimeout();
        flashController.maxBrightness();
    }

}
