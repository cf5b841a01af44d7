/*
 * Prints the toolbar title, the three button labels, every drawer item title and the torch state,
 * then renders the screen to a PNG file. It asserts nothing and is meant to be read by a person;
 * it fails only if a lookup, a cast or the file write fails.
 */
package com.fenronor.flashlight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's start on its host: launches MainActivity on a device with a flash camera, prints the screen and saves it as target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Device.launch(true).get();
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        for (int id : new int[]{R.id.bPlay, R.id.bSOS, R.id.bScreen})
            System.out.println("Button: " + ((Button) activity.findViewById(id)).getText());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            System.out.println("Drawer: " + menu.getItem(i).getTitle());
        System.out.println("Torch on: " + Device.torchOn());

        View screen = activity.getWindow().getDecorView();
        // Under NATIVE graphics mode, draw() rasterizes real pixels into a bitmap of the decor's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/screen.png");
    }
}
