package com.eldero.bianli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

/**
 * The start: runs the app in its host, Robolectric, against the backend stand-in, and prints what the home
 * screen shows. Run it with: mvn -B -q test -Dtest=StartApp
 */
public class StartApp extends AppCase {

    @Test
    public void start() throws Exception {
        Activity logo = launch(PackageManager.PERMISSION_GRANTED);
        waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
        Activity main = next(logo);
        waitFor(() -> main.findViewById(R.id.home_guang).getVisibility() == View.VISIBLE
                && ((ViewGroup) main.findViewById(R.id.home_banner)).getChildCount() > 0);
        System.out.println("title: " + text(main, R.id.titlebar_text));
        System.out.println("banner pages: " + ((ViewGroup) main.findViewById(R.id.home_banner)).getChildCount());
        StringBuilder channels = new StringBuilder();
        for (int id : new int[] {R.id.home_b1, R.id.home_b2, R.id.home_b3, R.id.home_b4, R.id.home_b5}) {
            channels.append(text(main, id)).append(' ');
        }
        System.out.println("channels: " + channels.toString().trim());
        boolean loginBar = main.findViewById(R.id.main_login).getVisibility() == View.VISIBLE;
        System.out.println("login bar: " + (loginBar ? "shown" : "hidden"));
    }
}
