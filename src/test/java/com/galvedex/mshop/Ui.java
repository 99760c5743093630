package com.galvedex.mshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvedex.mshop.activity.ContactDetailActivity;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.util.Prefs;
import com.galvedex.mshop.util.Utility;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Test helpers: wait for the server's replies by polling the main looper, follow the app from one
 * activity to the next, log a user in through the app's own screens, and read the screen.
 */
public final class Ui {
    /** The vendor of the server stand-in's catalogue (stubs/server/catalogue.txt). */
    public static final String VENDOR_MOBILE = "9876543210";
    private static long lastMobile = System.currentTimeMillis() % 1000000000L;

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Prefs prefs() {
        return new Prefs(app());
    }

    /** Waits for the app to start an activity, then starts it as Android would. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("opened " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks for a code for the mobile number (+91) and opens the code screen. */
    public static com.galvedex.mshop.activity.CodeConfirmActivity askCode(String mobile) {
        ContactDetailActivity contact = Robolectric.buildActivity(ContactDetailActivity.class).setup().get();
        type(contact, R.id.txtContactNumber, mobile);
        click(contact, R.id.btnGetCode);
        return next(com.galvedex.mshop.activity.CodeConfirmActivity.class);
    }

    /** The code the server sent, as the app stored it. */
    public static String sentCode() {
        return waitFor(() -> Utility.decodeText(prefs().getLastOtp(app())).isEmpty() ? null
                : Utility.decodeText(prefs().getLastOtp(app())));
    }

    /** Logs the user of this mobile number in (+91, code screen) and opens the home screen. */
    public static MainActivity login(String mobile) {
        com.galvedex.mshop.activity.CodeConfirmActivity code = askCode(mobile);
        type(code, R.id.txtCodeConfirm, sentCode());
        click(code, R.id.btnOtpConfirmLoginOrCreate);
        return next(MainActivity.class);
    }

    /** A new mobile number for each call, so that every test has a user of its own. */
    public static String newMobile() {
        return String.valueOf(7000000000L + ++lastMobile % 1000000000L);
    }

    /** Creates a new user through the app's screens (mobile, code, names and password). */
    public static MainActivity newUser() {
        com.galvedex.mshop.activity.CodeConfirmActivity code = askCode(newMobile());
        type(code, R.id.txtCodeConfirm, sentCode());
        click(code, R.id.btnOtpConfirmLoginOrCreate);
        Activity create = next(com.galvedex.mshop.activity.CreateAccountActivity.class);
        type(create, R.id.txtFirstName, "Test");
        type(create, R.id.txtLastName, "User");
        type(create, R.id.txtPassword, "secret1");
        type(create, R.id.txtConfirmPassword, "secret1");
        click(create, R.id.btnCreateAccount);
        return next(MainActivity.class);
    }

    /** Runs the main looper until the supplier gives a non-null, non-false value (10 s at most). */
    public static <T> T waitFor(Supplier<T> until) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = until.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
