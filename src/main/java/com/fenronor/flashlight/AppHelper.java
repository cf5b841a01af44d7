/*
 * Runs the UI chores shared by the app's screens for one wrapped activity: fullscreen setup,
 * toolbar and navigation drawer wiring, ad loading, toasts, and intents for sharing, rating, store
 * search, contact email and opening other screens. The drawer, toolbar, nav view and ad methods
 * look their views up by id on the wrapped activity, so they need its content view set first. The
 * exit prompt in showRateDialog keeps rate and share flags in a private preferences file, so each
 * button disappears once it has been used.
 */
package com.fenronor.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

public class AppHelper {

    /**
     * Set only by showRateDialog and then used by that dialog's button callbacks.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Every view lookup and intent goes through this activity; setupNavDrawer casts it both to
     * AppCompatActivity and to the navigation listener.
     */
    Activity activity;


    public AppHelper(Activity a) {
        activity = a;
    }

    /**
     * Appends versionName in parentheses, e.g. name "App" with version "1.2" gives "App (1.2)"; if
     * the package lookup fails, the bare name is returned after the stack trace is printed.
     */
    private String getTitleWithVersion() {
        String title = activity.getResources().getString(R.string.app_name);
        PackageInfo pInfo = null;
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String version = pInfo.versionName;
            title += " ("+version+")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return title;
    }

    /**
     * Uses the START edge, the same edge that openDrawer and isDrawerOpen work with.
     */
    protected void closeDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
    }

    /**
     * Plain explicit intent with no extras or flags.
     */
    protected void startScreen(Class<?> screenActivity) {
        Intent intent = new Intent(activity, screenActivity);
        activity.startActivity(intent);
    }

    protected void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Subject is the app name, versionName and versionCode, e.g. "App 1.2 (5)"; the lookup
     * exception goes to the caller.
     */
    protected void sendContactEmail() throws PackageManager.NameNotFoundException {
        PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

        String version = pInfo.versionName;
        int versionCode = pInfo.versionCode;
        String name = activity.getResources().getString(R.string.app_name) + " ";

        String emailTitle = activity.getResources().getString(R.string.contact_us);
        String emailAddress = "support@mail.example";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ emailAddress });
        intent.putExtra(Intent.EXTRA_SUBJECT, name + version + " ("+versionCode+")");
        activity.startActivity(Intent.createChooser(intent, emailTitle));
    }

    /**
     * Must run after setContentView: makes the toolbar the support action bar, ties a drawer
     * toggle to it and routes nav item clicks to the activity itself.
     */
    public void setupNavDrawer() {

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((AppCompatActivity)activity).setSupportActionBar(toolbar);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                activity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Aligns the toggle's indicator with the drawer's current open or closed state.
        toggle.syncState();

        final NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // The wrapped activity must implement this listener interface, or the cast throws
        // ClassCastException.
        navigationView.setNavigationItemSelectedListener((NavigationView.OnNavigationItemSelectedListener) activity);

        //Get the menu from the navigationView & Find the desired MenuItem
        Menu menu = navigationView.getMenu();
        // The nav_settings item shows the app name with its version instead of a fixed label.
        MenuItem nav_about = menu.findItem(R.id.nav_settings);
        nav_about.setTitle(getTitleWithVersion());
    }

    protected boolean isDrawerOpen() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        return drawer.isDrawerOpen(Gravity.START);
    }

    /**
     * Sends a default request to the view with id adView; MainActivity forwards pause, resume and
     * destroy to that view.
     */
    protected void loadAd() {
        AdView adView = activity.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    protected void openMarketSearch() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:Sample-Studio")));
    }

    /**
     * Opens the drawer only when it is not already open.
     */
    protected void openDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(Gravity.START))
            drawer.openDrawer(Gravity.START);
    }

    /**
     * Targets this app's own store details page by its package name.
     */
    protected void rateApp() {
        final String appPackageName = activity.getPackageName();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    }

    /**
     * requestWindowFeature only works before content is added, so callers run this before
     * setContentView.
     */
    protected void setFullscreen() {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        String name = activity.getResources().getString(R.string.app_name);
        // The body is a newline followed by a store link built from the package name.
        String shareBody = "\n"+"http://play.google.com/store/apps/details?id="+activity.getPackageName();

        String shareTitle = activity.getResources().getString(R.string.send) + " " + activity.getResources().getString(R.string.app_name) + " " + activity.getResources().getString(R.string.to_friend);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, name);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        activity.startActivity(Intent.createChooser(sharingIntent, shareTitle));
    }

    /**
     * Builds the exit prompt: Rate appears only if RATE is false, Share only if SHARED is false,
     * and Later always appears; every button finishes the activity.
     */
    protected void showRateDialog() {

        final String btnShare = activity.getString(R.string.share);
        final String btnRate = activity.getString(R.string.rate);
        final String alertTitle = activity.getString(R.string.alert_title);
        final String alertMsg = activity.getString(R.string.alert_message);
        final String btnLater = activity.getString(R.string.later);

        // Read on each call, so flags saved by an earlier choice take effect right away.
        prefs = activity.getSharedPreferences("PREFS", Activity.MODE_PRIVATE);

        // get editor to edit in file
        prefsEditor = prefs.edit();

        // whether the user already rated or shared the app
        boolean isRated = prefs.getBoolean("RATE", false);
        boolean isShared = prefs.getBoolean("SHARED", false);

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        // Rate opens the store page, saves RATE asynchronously with apply, then finishes.
        if(!isRated) alert.setPositiveButton(btnRate,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                rateApp();
                prefsEditor.putBoolean("RATE", true);
                prefsEditor.apply();
                activity.finish();
            }
        });

        // Share saves SHARED with a synchronous commit before finishing.
        if(!isShared) alert.setNeutralButton(btnShare,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                shareApp();
                prefsEditor.putBoolean("SHARED", true);
                prefsEditor.commit();
                activity.finish();
            }
        });

        alert.setNegativeButton(btnLater,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                activity.finish();
            }
        });

        alert.setTitle(alertTitle);
        alert.setMessage(alertMsg);

        // Example: RATE true and SHARED false shows only Share and Later; if both are true, no
        // dialog is shown and the activity finishes at once.
        if(isShared && isRated ) activity.finish();
        else alert.show();

    }

    /**
     * Flips the drawer with one call, so a single MENU key press can both open and close it.
     */
    protected void toggleDrawer() {
        boolean isOpen = isDrawerOpen();

        if(!isOpen)
            openDrawer();
        else
            closeDrawer();
    }

}
