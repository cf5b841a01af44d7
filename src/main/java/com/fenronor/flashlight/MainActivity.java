/*
 * Hosts the flashlight screen: it sets up the flash before the layout is built, then wires the
 * buttons and the seek bar to FlashController and the drawer and exit prompt to AppHelper. The
 * toggle, strobe and SOS buttons call the controller directly. The screen-light button opens
 * ScreenActivity once system-settings write access is granted. Lifecycle callbacks forward pause,
 * resume and destroy to the ad view and the controller, and the MENU and BACK keys drive the
 * drawer and the exit prompt.
 */
package com.fenronor.flashlight;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    FlashController flashController;
    AppHelper helper;
    SeekBar sb;
    Button screenBtn, playBtn, sosBtn;
    ImageButton toggleFlashBtn;

    private AdView adView;

    private void initUi() {
        findViews();
        setListeners();
    }

    private void findViews() {

        adView = findViewById(R.id.adView);

        screenBtn = findViewById(R.id.bScreen);
        playBtn = findViewById(R.id.bPlay);
        sosBtn = findViewById(R.id.bSOS);
        toggleFlashBtn = findViewById(R.id.bToggle);
        sb = findViewById(R.id.sb);

    }


    private void setListeners() {
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int pgs, boolean fromTouch) {
                // Progress 0 maps to a 1 ms delay, so the strobe delay is never zero.
                flashController.blinkDelay = pgs + 1;
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sosBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flashController.startSos();
            }
        });

        screenBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // From M on, ScreenActivity writes the screen timeout and needs write-settings
                // access; without it, the system permission page for this package opens instead,
                // and the user must tap again after granting access.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(MainActivity.this)) {
                        helper.startScreen(ScreenActivity.class);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    helper.startScreen(ScreenActivity.class);
                }
            }
        });

        toggleFlashBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flashController.toggleFlash();
            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flashController.startStrobe();
            }
        });
    }

    void openUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // Each item makes one helper call; the drawer is then closed whatever was picked, and
        // returning true marks the selection as handled.
        int id = menuItem.getItemId();

        if (id == R.id.nav_share) {
            helper.shareApp();
        } else if (id == R.id.nav_rate) {
            helper.rateApp();
        } else if (id == R.id.nav_more) {
            helper.openMarketSearch();
        } else if (id == R.id.nav_contact) {
            try {
                helper.sendContactEmail();
            } catch (PackageManager.NameNotFoundException e) {
                // A failed package lookup is only printed, and no email chooser appears.
                e.printStackTrace();
            }
        } else if (id == R.id.nav_privacy) {
            openUrl(getString(R.string.privacyPolicyLink));
        } else if (id == R.id.nav_exit) {
            helper.showRateDialog();
        }

        helper.closeDrawer();

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The flash is set up before super.onCreate and the layout: from M on, checkFlashSupport
        // then torchOn lights the torch to match flashOn = true; below M, initCamera opens the
        // camera and lights it.
        flashController = new FlashController(MainActivity.this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flashController.checkFlashSupport();
            flashController.torchOn();
        } else {
            flashController.initCamera();
        }

        super.onCreate(savedInstanceState);

        helper = new AppHelper(MainActivity.this);
        // Must precede setContentView because it requests a window feature.
        helper.setFullscreen();

        setContentView(R.layout.activity_main);

        initUi();

        // Both calls find views by id, so they come after setContentView.
        helper.loadAd();
        helper.setupNavDrawer();
    }

// On Activity Events
// ===================================================================================================

    @Override
    protected void onDestroy() {
        adView.destroy();

        // Clearing both flags makes any background loop exit; below M the camera is then released.
        flashController.strobeRunning = false;
        flashController.sosRunning = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            flashController.releaseCamera();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The toolbar's action bar takes MENU before onKeyDown sees it
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
            return onKeyDown(event.getKeyCode(), event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU toggles the drawer; BACK closes an open drawer first and otherwise shows the exit
        // prompt, and returning true stops the default back handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                helper.toggleDrawer();
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (helper.isDrawerOpen())
                    helper.closeDrawer();
                else
                    helper.showRateDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Below M this frees the camera when the light is off and no pattern is running.
        flashController.pauseTorch();
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        flashController.resumeTorch();
        adView.resume();
        super.onResume();
    }

}
