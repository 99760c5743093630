package com.galvedex.mshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.galvedex.mshop.activity.CodeConfirmActivity;
import com.galvedex.mshop.activity.ContactDetailActivity;
import com.galvedex.mshop.activity.CreateAccountActivity;
import com.galvedex.mshop.activity.EmailDetailActivity;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.activity.SplashActivity;
import com.google.android.material.navigation.NavigationView;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Login by +91 mobile, by another country's e-mail, resend, create account, skip. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String BUYER = "9123456780";

    static String header(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static ContactDetailActivity contact(int countryCode, String mobile) {
        ContactDetailActivity contact = Robolectric.buildActivity(ContactDetailActivity.class).setup().get();
        ((CountryCodePicker) contact.findViewById(R.id.spinnerCountryCode)).setCountryForPhoneCode(countryCode);
        Ui.type(contact, R.id.txtContactNumber, mobile);
        return contact;
    }

    /** Runs the main looper for a second, for replies that should open nothing. */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        Ui.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void indianMobileLogsInExistingUser() {
        MainActivity main = Ui.login(Ui.VENDOR_MOBILE);
        assertEquals("Asha Patel", header(main, R.id.header_user_name));
        assertEquals(Ui.VENDOR_MOBILE, header(main, R.id.header_user_mail_id));
    }

    @Test
    public void wrongCodeIsRefusedAndStoresNoUser() {
        CodeConfirmActivity code = Ui.askCode(Ui.VENDOR_MOBILE);
        Ui.sentCode();
        Ui.type(code, R.id.txtCodeConfirm, "12");
        Ui.click(code, R.id.btnOtpConfirmLoginOrCreate);
        assertEquals("Please enter valid code", error(code, R.id.txtCodeConfirm));
        // another country, a known mobile: the code screen comes straight after the profile lookup
        Ui.click(contact(44, BUYER), R.id.btnGetCode);
        code = Ui.next(CodeConfirmActivity.class);
        Ui.sentCode();
        Ui.type(code, R.id.txtCodeConfirm, "12");
        Ui.click(code, R.id.btnOtpConfirmLoginOrCreate);
        assertEquals("Please enter valid code", error(code, R.id.txtCodeConfirm));
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Robolectric.buildActivity(SplashActivity.class).setup();
        Ui.next(ContactDetailActivity.class);
    }

    @Test
    public void mobileNumberMustBeANumber() {
        ContactDetailActivity contact = contact(91, "98765 43210");
        Ui.click(contact, R.id.btnGetCode);
        assertEquals("Enter valid mobile number", error(contact, R.id.txtContactNumber));
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void otherCountryLogsInThroughEmail() {
        String mobile = Ui.newMobile();
        Ui.click(contact(44, mobile), R.id.btnGetCode);
        EmailDetailActivity email = Ui.next(EmailDetailActivity.class);
        Ui.type(email, R.id.txt_email_id, "bad-address");
        Ui.click(email, R.id.btnLoginOrCreate);
        assertEquals("Enter valid mail id.", error(email, R.id.txt_email_id));
        Ui.type(email, R.id.txt_email_id, "u" + mobile + "@Mail.Shop.example ");
        Ui.click(email, R.id.btnLoginOrCreate);
        CodeConfirmActivity code = Ui.next(CodeConfirmActivity.class);
        Ui.type(code, R.id.txtCodeConfirm, Ui.sentCode());
        Ui.click(code, R.id.btnOtpConfirmLoginOrCreate);
        MainActivity main = createAccount(Ui.next(CreateAccountActivity.class));
        assertEquals("Test User", header(main, R.id.header_user_name));
        // the account is the e-mail's: its next login finds it by the mobile and skips the e-mail screen
        int toasts = ShadowToast.shownToastCount();
        Ui.click(contact(44, mobile), R.id.btnGetCode);
        code = Ui.next(CodeConfirmActivity.class);
        Ui.waitFor(() -> ShadowToast.shownToastCount() > toasts); // the new code's "OTP sent"
        Ui.type(code, R.id.txtCodeConfirm, Ui.sentCode());
        Ui.click(code, R.id.btnOtpConfirmLoginOrCreate);
        assertEquals("Test User", header(Ui.next(MainActivity.class), R.id.header_user_name));
    }

    @Test
    public void codeCanBeResentOnlyOnce() {
        CodeConfirmActivity code = Ui.askCode(BUYER);
        Ui.sentCode();
        int toasts = ShadowToast.shownToastCount();
        Ui.click(code, R.id.txt_resend_code);
        Ui.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("OTP sent successfully", ShadowToast.getTextOfLatestToast());
        Ui.click(code, R.id.txt_resend_code);
        assertEquals("You can resend code only once.", ShadowToast.getTextOfLatestToast());
        Ui.type(code, R.id.txtCodeConfirm, Ui.sentCode());
        Ui.click(code, R.id.btnOtpConfirmLoginOrCreate);
        assertEquals("Ravi Kumar", header(Ui.next(MainActivity.class), R.id.header_user_name));
    }

    @Test
    public void newUserCreatesAccount() {
        String mobile = Ui.newMobile();
        CodeConfirmActivity code = Ui.askCode(mobile);
        Ui.type(code, R.id.txtCodeConfirm, Ui.sentCode());
        Ui.click(code, R.id.btnOtpConfirmLoginOrCreate);
        Activity create = Ui.next(CreateAccountActivity.class);
        Ui.type(create, R.id.txtPassword, "secret1");
        Ui.type(create, R.id.txtConfirmPassword, "secret2");
        Ui.click(create, R.id.btnCreateAccount);
        assertEquals("Not match password", error(create, R.id.txtConfirmPassword));
        Ui.type(create, R.id.txtConfirmPassword, "secret1");
        Ui.click(create, R.id.btnCreateAccount);
        assertEquals("First name required.", error(create, R.id.txtFirstName));
        MainActivity main = createAccount(create);
        assertEquals("Test User", header(main, R.id.header_user_name));
        assertEquals(mobile, header(main, R.id.header_user_mail_id));
        Ui.waitFor(() -> "Registration successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Test User", header(Ui.login(mobile), R.id.header_user_name));
    }

    private static MainActivity createAccount(Activity create) {
        Ui.type(create, R.id.txtFirstName, "Test");
        Ui.type(create, R.id.txtLastName, "User");
        Ui.type(create, R.id.txtPassword, "secret1");
        Ui.type(create, R.id.txtConfirmPassword, "secret1");
        Ui.click(create, R.id.btnCreateAccount);
        return Ui.next(MainActivity.class);
    }

    @Test
    public void skipLoginOpensHomeAsGuest() {
        ContactDetailActivity contact = Robolectric.buildActivity(ContactDetailActivity.class).setup().get();
        Ui.click(contact, R.id.btnSkipLogin);
        MainActivity main = Ui.next(MainActivity.class);
        assertEquals(Arrays.asList(R.id.home, R.id.create_or_login_account, R.id.contactUs, R.id.privacyPolicy,
                R.id.termsCondition), DrawerTest.visibleItems(main));
        assertEquals("www.shop.example", header(main, R.id.header_user_name));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.create_or_login_account, 0);
        Ui.next(ContactDetailActivity.class);
    }
}
