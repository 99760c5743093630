package com.galvedex.mshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.galvedex.mshop.activity.ContactDetailActivity;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.activity.SplashActivity;
import com.galvedex.mshop.util.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher's routing and the update dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void forgetVersion() {
        Utility.appVersionOnPlayStore = 0;
    }

    @Test
    public void launcherOpensLoginOrHomeByStoredUser() {
        Utility.appVersionOnPlayStore = 0;
        Robolectric.buildActivity(SplashActivity.class).setup();
        Ui.next(ContactDetailActivity.class);
        assertEquals(BuildConfig.VERSION_CODE, Utility.appVersionOnPlayStore);
        Ui.login(LoginTest.BUYER);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Ui.next(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateDialogWhenServerVersionIsAbove() {
        Utility.appVersionOnPlayStore = BuildConfig.VERSION_CODE + 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.app_update_req), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent store = Ui.waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, store.getDataString());
    }
}
