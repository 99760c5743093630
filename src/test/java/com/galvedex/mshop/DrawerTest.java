/*
 * Tests MainActivity's navigation drawer under Robolectric: which items are visible for a vendor,
 * a buyer and an offline start, which screen or web page each item opens, the logout dialog, and
 * the double Back exit on home. The tests get a signed-in MainActivity from Ui.login with a vendor
 * or buyer number. The helpers read the drawer's visible ids, pick an item and wait for its screen
 * to settle, and dig the WebView out of a page's view tree.
 */
package com.galvedex.mshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.galvedex.mshop.activity.ContactDetailActivity;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.activity.SplashActivity;
import com.galvedex.mshop.fragment.DownloadDesignFragment;
import com.galvedex.mshop.fragment.MainHomeFragment;
import com.galvedex.mshop.fragment.ManageDesignFragment;
import com.galvedex.mshop.fragment.MySellFragment;
import com.galvedex.mshop.fragment.PaymentHistoryFragment;
import com.galvedex.mshop.fragment.ProfileFragment;
import com.galvedex.mshop.fragment.WalletFragment;
import com.galvedex.mshop.fragment.WithdrawalsFragment;
import com.galvedex.mshop.network.HttpParam;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The drawer's items for guest, buyer, vendor and offline, its screens, logout, Back. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Reads only the top-level menu items, in menu order, so the assertions check both which items
     * are shown and their order.
     */
    static List<Integer> visibleItems(MainActivity main) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) ids.add(menu.getItem(i).getItemId());
        return ids;
    }

    /**
     * Picks the item as a tap would. The wait on a condition that is already true lets the
     * fragment switch run before the fragment in home_layout is read.
     */
    private static Fragment choose(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Ui.waitFor(() -> true);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.home_layout);
        // the screen's reply comes before the next choice: a late one fails (WalletFragment:103)
        View busy = shown.getView().findViewById(R.id.progress_bar);
        // A screen with no progress_bar passes at once on null; otherwise this waits until the bar
        // is no longer visible.
        Ui.waitFor(() -> busy == null || busy.getVisibility() != View.VISIBLE);
        return shown;
    }

    /**
     * Depth-first search that returns the first WebView found in the tree. A view that is not a
     * ViewGroup ends the loop at once, and null means no WebView was found.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void vendorSeesSellerItemsBuyerDoesNot() {
        // The vendor's list has four items more than the buyer's: my_sell, withdrawals,
        // designUpload and manageDesign, making 13 against 9.
        assertEquals(Arrays.asList(R.id.home, R.id.profile, R.id.wallet, R.id.my_sell, R.id.withdrawals,
                R.id.designDownload, R.id.designUpload, R.id.manageDesign, R.id.payment_history, R.id.contactUs,
                R.id.privacyPolicy, R.id.termsCondition, R.id.logout), visibleItems(Ui.login(Ui.VENDOR_MOBILE)));
        assertEquals(Arrays.asList(R.id.home, R.id.profile, R.id.wallet, R.id.designDownload, R.id.payment_history,
                R.id.contactUs, R.id.privacyPolicy, R.id.termsCondition, R.id.logout),
                visibleItems(Ui.login(LoginTest.BUYER)));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = Ui.login(Ui.VENDOR_MOBILE);
        // Each row pairs a drawer id with the fragment class it must open. getClass is compared
        // exactly, so a subclass of the expected fragment fails the check.
        Object[][] screens = {{R.id.wallet, WalletFragment.class}, {R.id.profile, ProfileFragment.class},
                {R.id.my_sell, MySellFragment.class}, {R.id.withdrawals, WithdrawalsFragment.class},
                {R.id.designDownload, DownloadDesignFragment.class}, {R.id.manageDesign, ManageDesignFragment.class},
                {R.id.payment_history, PaymentHistoryFragment.class}, {R.id.home, MainHomeFragment.class}};
        for (Object[] screen : screens) assertEquals(screen[1], choose(main, (Integer) screen[0]).getClass());
        // Page items are checked by the URL their WebView last loaded. For example, designUpload
        // must load HttpParam.DESIGN_UPLOAD_URL, which DesignUploadFragment passes to
        // WebPageFragment.
        Object[][] pages = {{R.id.contactUs, HttpParam.CONTACT_US_URL}, {R.id.privacyPolicy, HttpParam.PRIVACY},
                {R.id.termsCondition, HttpParam.TERMS}, {R.id.designUpload, HttpParam.DESIGN_UPLOAD_URL}};
        for (Object[] page : pages) {
            WebView web = webView(choose(main, (Integer) page[0]).getView());
            assertEquals(page[1], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void logoutAsksThenClearsTheUser() {
        MainActivity main = Ui.login(LoginTest.BUYER);
        choose(main, R.id.logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(dialog).getMessage());
        // The negative button only closes the dialog: main keeps running, so logout needs the
        // positive answer.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        choose(main, R.id.logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.next(ContactDetailActivity.class);
        assertTrue(main.isFinishing());
        // A fresh launch also leads to the contact screen rather than MainActivity, showing that
        // the stored user was cleared and not just the activity closed.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Ui.next(ContactDetailActivity.class);
    }

    @Test
    public void offlineDrawerHidesEveryItem() {
        // A stored user id with no active network starts MainActivity offline. Every drawer item
        // is then hidden, and the header shows the site name instead of a user name.
        Ui.prefs().setUserID(Ui.app(), "2");
        ConnectivityManager cm = (ConnectivityManager) Ui.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Collections.emptyList(), visibleItems(main));
        assertEquals("www.shop.example", LoginTest.header(main, R.id.header_user_name));
    }

    @Test
    public void backTwiceOnHomeExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.waitFor(() -> true);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.home_layout) instanceof MainHomeFragment);
        // The first Back on the home screen only shows the toast; the second finishes the
        // activity.
        main.onBackPressed();
        assertEquals("Double press to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
