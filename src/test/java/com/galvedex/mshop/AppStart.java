package com.galvedex.mshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galvedex.mshop.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): launches the launcher under Robolectric, follows it to the screen it
 * opens and prints that screen. Left out of the test run; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Ui.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Ui.waitFor(() -> true);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : Ui.texts(screen.getWindow().getDecorView())) System.out.println("  " + text);
    }
}
