package com.galvedex.mshop;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galvedex.mshop.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void indianMobileLogsInExistingUser() {
        MainActivity main = Ui.login(Ui.VENDOR_MOBILE);
        TextView name = main.findViewById(R.id.header_user_name);
        assertEquals("Asha Patel", name.getText().toString());
    }

    @Test
    public void newUserCreatesAccount() {
        MainActivity main = Ui.newUser();
        TextView name = main.findViewById(R.id.header_user_name);
        assertEquals("Test User", name.getText().toString());
    }
}
