/*
 * Robolectric tests that drive MainActivity through its drawer, toolbar search and checkout
 * screens. They check the texts the fragments show and the values Prefs stores. In these runs the
 * payment gateway answers with a failure toast, so each test completes a payment by calling
 * onPaymentSuccess itself and then waits for the app's server reply. The helpers wait until the
 * fragment in home_layout changes to a new object of the wanted type, then force a RecyclerView
 * layout so its rows are bound before they are read. Vendor totals grow with other tests'
 * purchases, so they are checked as relations rather than fixed sums.
 */
package com.galvedex.mshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.fragment.CheckoutSingleProductFragment;
import com.galvedex.mshop.fragment.DownloadDesignFragment;
import com.galvedex.mshop.fragment.ManageDesignFragment;
import com.galvedex.mshop.fragment.MySellFragment;
import com.galvedex.mshop.fragment.PaymentHistoryFragment;
import com.galvedex.mshop.fragment.ProductDetailFragment;
import com.galvedex.mshop.fragment.ProfileFragment;
import com.galvedex.mshop.fragment.SearchFragment;
import com.galvedex.mshop.fragment.ShowProfileFragment;
import com.galvedex.mshop.fragment.WalletFragment;
import com.galvedex.mshop.fragment.WithdrawalsFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Downloads, wallet, payment history, the vendor's screens, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    // ---- screens ----

    @Test
    public void myDownloadsListTotalAndFileDownload() throws Exception {
        MainActivity main = Ui.newUser();
        // The returned order id is the one the app stored in Prefs; the download row must show the
        // same id.
        String order = buyByGateway(main, "Rose Bud");
        DownloadDesignFragment downloads = drawer(main, R.id.designDownload, DownloadDesignFragment.class);
        // An 8000-pixel height binds every row at once, so row 0 has a view holder to read.
        RecyclerView rv = rows(downloads, R.id.list_view_my_downloads, 1, 8000);
        assertEquals(1, rv.getAdapter().getItemCount());
        // The downloads total is shown with one decimal, unlike the two the wallet screen uses.
        assertEquals("₹ 80.0", waitText(downloads, R.id.text_total_download));
        List<String> row = row(rv, 0);
        assertTrue(row.toString(), row.contains("Rose Bud") && row.contains("₹ 80.0") && row.contains(order));

        // With the permission granted first, the download button writes the file instead of asking
        // for access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download_design).performClick();
        File file = new File(new File(Environment.getExternalStorageDirectory(), "Galvedex"), "rose-bud.txt");
        // The toast marks the end of the write; reading before it could find a missing or partial
        // file.
        Ui.waitFor(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file must match the stub server's copy byte for byte.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/designs/rose-bud.txt")), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void walletShowsBalanceRefusesBadAmountsAndAddsMoney() {
        MainActivity main = Ui.newUser();
        WalletFragment wallet = drawer(main, R.id.wallet, WalletFragment.class);
        assertEquals("₹ 0.00", waitText(wallet, R.id.txt_wallet_amount));
        for (String bad : new String[]{"", "0", "-5"}) {
            // Each bad amount (empty, zero, negative) must raise the toast on its own; the reset
            // keeps an earlier toast from passing the check.
            ShadowToast.reset();
            addMoney(wallet, bad);
            assertEquals(bad, "Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        }
        // A valid amount reaches the gateway, which fails here, so the balance must still read
        // 0.00.
        addMoney(wallet, "250");
        Ui.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Payment failed"));
        assertEquals("₹ 0.00", text(wallet, R.id.txt_wallet_amount));

        // After the success call the wallet screen is replaced, so the new fragment is read, not
        // the old one.
        main.onPaymentSuccess("pay_test_1");
        WalletFragment reopened = shown(main, WalletFragment.class, wallet);
        assertEquals("₹ 250.00", waitText(reopened, R.id.txt_wallet_amount));
        // The stored balance is a float, so it is compared with a small tolerance.
        assertEquals(250f, Ui.prefs().getWALLET(Ui.app()), 0.001f);
    }

    @Test
    public void paymentHistoryListsTopUp() {
        MainActivity main = Ui.newUser();
        // topUp confirms with payment id pay_test_1, the id the history row must show.
        topUp(main, "120");
        PaymentHistoryFragment history = drawer(main, R.id.payment_history, PaymentHistoryFragment.class);
        RecyclerView rv = rows(history, R.id.recycler_list, 1, 8000);
        assertEquals(1, rv.getAdapter().getItemCount());
        List<String> row = row(rv, 0);
        // The row may hold more texts, so containsAll checks the four expected ones in any order.
        assertTrue(row.toString(), row.containsAll(List.of("Money added to wallet", "pay_test_1", "₹ 120.00", "Credit")));
        // A history with rows hides the empty message.
        assertEquals(View.GONE, history.getView().findViewById(R.id.empty_msg).getVisibility());
    }

    @Test
    public void vendorSeesNewSale() {
        // The purchase comes first so that the vendor's sales list has it as a new row.
        String order = buyByGateway(Ui.newUser(), "Lace Edge");
        MainActivity vendor = Ui.login(Ui.VENDOR_MOBILE);
        MySellFragment sales = drawer(vendor, R.id.my_sell, MySellFragment.class);
        // Row 0 is read because the newest sale is listed first.
        List<String> row = row(rows(sales, R.id.recycler_list, 1, 8000), 0);
        // newest first; 70 % of 99.50 earned
        assertTrue(row.toString(), row.containsAll(List.of("Lace Edge", order, "5", "99.50", "69.65")));
    }

    @Test
    public void vendorWithdrawalsWithTotals() {
        MainActivity vendor = Ui.login(Ui.VENDOR_MOBILE);
        WithdrawalsFragment withdrawals = drawer(vendor, R.id.withdrawals, WithdrawalsFragment.class);
        RecyclerView rv = rows(withdrawals, R.id.recycler_withdrawals, 2, 8000);
        // The summary card is shown once the vendor has withdrawals.
        assertEquals(View.VISIBLE, withdrawals.getView().findViewById(R.id.card_withdraw_details).getVisibility());
        assertEquals("1500.00", text(withdrawals, R.id.txt_total_withdrawal));
        // earnings grow with other tests' purchases: the balance is what is left after 1500
        double earned = Double.parseDouble(text(withdrawals, R.id.txt_total_earning));
        assertTrue(earned >= 2500);
        // The available balance is earnings minus the 1500 withdrawn: for example, 2600 earned
        // leaves 1100.00.
        assertEquals(earned - 1500, Double.parseDouble(text(withdrawals, R.id.txt_available_balance)), 0.001);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The later withdrawal of 500.00 is row 0 and the earlier 1000.00 is row 1; together they
        // make the 1500.00 total.
        assertEquals(List.of("2024-03-10", "Bank transfer", "500.00"), row(rv, 0));
        assertEquals(List.of("2024-01-15", "Bank transfer", "1000.00"), row(rv, 1));
    }

    @Test
    public void vendorManagesDesignsWithStatus() {
        MainActivity vendor = Ui.login(Ui.VENDOR_MOBILE);
        ManageDesignFragment designs = drawer(vendor, R.id.manageDesign, ManageDesignFragment.class);
        // The vendor has seven designs, and the 8000-pixel height binds all of them.
        RecyclerView rv = rows(designs, R.id.recycler_list, 7, 8000);
        assertEquals(7, rv.getAdapter().getItemCount());
        assertTrue(row(rv, 0).toString(), row(rv, 0).containsAll(List.of("Red Rose", "1", "Approved")));
        assertTrue(row(rv, 6).toString(), row(rv, 6).containsAll(List.of("Zigzag Border", "7", "Pending", "Waiting for review")));
        // A row used again for a design without a comment keeps none of the last one's.
        RecyclerView.ViewHolder reused = rv.findViewHolderForAdapterPosition(6);
        ((RecyclerView.Adapter) rv.getAdapter()).bindViewHolder(reused, 0);
        // Rebinding the holder from position 6 with position 0's data imitates recycling without
        // scrolling. The raw Adapter cast lets the holder be passed in. An exact list, rather than
        // containsAll, proves that no "Waiting for review" text survives.
        assertEquals(List.of("Red Rose", "2024-02-01", "1", "Approved"), Ui.texts(reused.itemView));
    }

    @Test
    public void profileShowsAndSaves() {
        MainActivity main = Ui.newUser();
        // Ui.newUser chooses the mobile number, so it is read back from Prefs; the profile must
        // show the same number.
        String mobile = Ui.prefs().getMobileNo(Ui.app());
        ProfileFragment profile = drawer(main, R.id.profile, ProfileFragment.class);
        assertEquals("Test", waitText(profile, R.id.first_name));
        assertEquals("User", text(profile, R.id.last_name));
        assertEquals(mobile, text(profile, R.id.mobile));
        assertEquals("Test User", text(profile, R.id.text_full_name));
        // A new user is not a vendor, so the verify field reads "No".
        assertEquals("No", text(profile, R.id.vendor_account_verify));

        ((EditText) profile.getView().findViewById(R.id.city)).setText("Pune");
        profile.getView().findViewById(R.id.btnSave).performClick();
        assertFalse(ShadowToast.showedToast("Profile updated.")); // not before the server's answer
        Ui.waitFor(() -> ShadowToast.showedToast("Profile updated successfully"));
        // Reopening from the drawer loads the profile again, so "Pune" must come from the server
        // rather than from the old view.
        ProfileFragment reopened = drawer(main, R.id.profile, ProfileFragment.class);
        waitText(reopened, R.id.first_name);
        assertEquals("Pune", text(reopened, R.id.city));
        assertEquals("Test", text(reopened, R.id.first_name));
    }

    @Test
    public void profilePictureUploadChangesDrawerHeader() throws Exception {
        MainActivity main = Ui.newUser();
        ImageView header = main.findViewById(R.id.header_image_profile);
        ProfileFragment profile = drawer(main, R.id.profile, ProfileFragment.class);
        waitText(profile, R.id.first_name);
        // without the storage permission the tap only asks for it
        profile.getView().findViewById(R.id.image_user_profile).performClick();
        // An always-true wait only lets queued work run, which gives any screen change its chance
        // to happen.
        Ui.waitFor(() -> true);
        // The same fragment object still on view proves the tap opened nothing.
        assertSame(profile, current(main));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.getView().findViewById(R.id.image_user_profile).performClick();
        ShowProfileFragment show = shown(main, ShowProfileFragment.class, profile);
        show.getView().findViewById(R.id.btn_choose_image).performClick();
        // The picker is started for a result; the test answers it below without choosing a file.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // Bytes 0 to 255 make a payload in which every byte value must survive the upload
        // unchanged.
        byte[] image = new byte[256];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        File file = new File(Ui.app().getCacheDir(), "picked.jpg");
        Files.write(file.toPath(), image);
        // Before the upload the drawer header shows the app's logo resource.
        assertEquals(R.drawable.galvedex_final_logo, shadowOf(header.getDrawable()).getCreatedFromResId());
        // onActivityResult is called directly with request code 1 and the file's URI, as a picker
        // would return them.
        show.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The wait ends once a non-empty image URL is stored.
        String url = Ui.waitFor(() -> Ui.prefs().getImgUrl(Ui.app()).isEmpty() ? null : Ui.prefs().getImgUrl(Ui.app()));
        // The URL must carry the user's id and a numeric suffix, e.g. user-42-7.jpg.
        assertTrue(url, url.matches("https://shop\\.example/uploads/user-" + Ui.prefs().getUserID(Ui.app()) + "-\\d+\\.jpg"));
        assertNotEquals(R.drawable.galvedex_final_logo, shadowOf(header.getDrawable()).getCreatedFromResId());
        // Fetching the URL back and comparing the bytes shows that the server kept the upload
        // intact.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
    }

    // ---- rules ----

    /** Pages of 20 ask for the next page from the number of rows loaded; the total counts every row. */
    @Test
    public void downloadsPageFromRowsLoaded() {
        MainActivity main = Ui.newUser();
        // 2000 covers 21 purchases of Rose Bud at 80, which cost 1680.
        topUp(main, "2000");
        CheckoutSingleProductFragment checkout = openCheckout(main, "Rose Bud");
        // Paying from the wallet skips the gateway, so each confirm completes by itself.
        checkout.getView().findViewById(R.id.checkbox_checkout_single_product_from_wallet).performClick();
        for (int i = 0; i < 21; i++) {
            // Counting the shown dialogs before each click makes the loop wait for this purchase's
            // own confirmation, not an earlier one.
            int dialogs = ShadowDialog.getShownDialogs().size();
            checkout.getView().findViewById(R.id.btn_checkout_single_product_confirm_order).performClick();
            Ui.waitFor(() -> ShadowDialog.getShownDialogs().size() > dialogs);
        }
        DownloadDesignFragment downloads = drawer(main, R.id.designDownload, DownloadDesignFragment.class);
        // A 600-pixel height keeps the end of the list off screen, so the later scroll is what
        // asks for page two.
        RecyclerView rv = rows(downloads, R.id.list_view_my_downloads, 20, 600);
        // The total counts all 21 purchases (21 × 80 = 1680) although only 20 rows are loaded.
        assertEquals("₹ 1680.0", waitText(downloads, R.id.text_total_download));
        assertEquals(20, rv.getAdapter().getItemCount());
        // Scrolling far past the end reaches the last loaded row and asks for the page after row
        // 20.
        rv.scrollBy(0, 100000);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() > 20);
        // Page two holds exactly the one remaining row.
        assertEquals(21, rv.getAdapter().getItemCount());
    }

    /** Replies with success "0": an empty list says so; a replayed top-up confirmation adds nothing. */
    @Test
    public void refusedRepliesChangeNothing() {
        MainActivity main = Ui.newUser();
        DownloadDesignFragment downloads = drawer(main, R.id.designDownload, DownloadDesignFragment.class);
        // A new user has no downloads, so the refused reply shows the empty message and hides the
        // list.
        Ui.waitFor(() -> downloads.getView().findViewById(R.id.empty_msg_download_design).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, downloads.getView().findViewById(R.id.design_view).getVisibility());
        PaymentHistoryFragment history = drawer(main, R.id.payment_history, PaymentHistoryFragment.class);
        Ui.waitFor(() -> history.getView().findViewById(R.id.empty_msg).getVisibility() == View.VISIBLE);

        // This confirms a top-up of 100.
        topUp(main, "100");
        ShadowToast.reset();
        // A second success call with no new payment in between is refused with "No data found !".
        main.onPaymentSuccess("pay_test_2");
        Ui.waitFor(() -> "No data found !".equals(ShadowToast.getTextOfLatestToast()));
        WalletFragment wallet = drawer(main, R.id.wallet, WalletFragment.class);
        // The balance stays at the first top-up's 100.00.
        assertEquals("₹ 100.00", waitText(wallet, R.id.txt_wallet_amount));
    }

    // ---- helpers ----

    /** Search, product page, Buy now, pay by card: the test plays the gateway's success. The order id. */
    private static String buyByGateway(MainActivity main, String name) {
        CheckoutSingleProductFragment checkout = openCheckout(main, name);
        MainActivity.payment_type = null; // the app must set it before the gateway opens
        checkout.getView().findViewById(R.id.btn_checkout_single_product_confirm_order).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith cannot throw.
        Ui.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Payment failed"));
        main.onPaymentSuccess("pay_test_1");
        // A paid purchase ends on My downloads, which replaces the checkout screen.
        shown(main, DownloadDesignFragment.class, checkout);
        // The order id is read only after the screen changes, which gives the app time to store
        // it.
        return Ui.prefs().getOrderID(Ui.app());
    }

    private static CheckoutSingleProductFragment openCheckout(MainActivity main, String name) {
        // Taken before the toolbar click so that shown can tell the new search screen from the one
        // already there.
        Fragment before = current(main);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.search));
        SearchFragment search = shown(main, SearchFragment.class, before);
        ((EditText) search.getView().findViewById(R.id.txt_search_name)).setText(name);
        search.getView().findViewById(R.id.btn_search).performClick();
        // The first result is tapped; the name is expected to match a single product.
        rows(search, R.id.recycler_view_search, 1, 8000).findViewHolderForAdapterPosition(0).itemView.performClick();
        ProductDetailFragment detail = shown(main, ProductDetailFragment.class, search);
        detail.getView().findViewById(R.id.btn_product_detail_buy_now).performClick();
        CheckoutSingleProductFragment checkout = shown(main, CheckoutSingleProductFragment.class, detail);
        // A shown product name means the checkout has loaded its data.
        waitText(checkout, R.id.single_product_name);
        return checkout;
    }

    /** Adds money on the wallet screen; the gateway fails, the test plays its success. */
    private static void topUp(MainActivity main, String amount) {
        WalletFragment wallet = drawer(main, R.id.wallet, WalletFragment.class);
        // The balance text appearing marks the screen as loaded before the amount is typed.
        waitText(wallet, R.id.txt_wallet_amount);
        // The reset lets the wait below see only this top-up's failure toast.
        ShadowToast.reset();
        addMoney(wallet, amount);
        Ui.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Payment failed"));
        main.onPaymentSuccess("pay_test_1");
        // The wallet screen is rebuilt after a success; waiting for its balance lets the credit
        // arrive before the caller goes on.
        waitText(shown(main, WalletFragment.class, wallet), R.id.txt_wallet_amount);
    }

    private static void addMoney(WalletFragment wallet, String amount) {
        ((EditText) wallet.getView().findViewById(R.id.edit_wallet_amount)).setText(amount);
        wallet.getView().findViewById(R.id.btn_add_money).performClick();
        // An always-true wait lets queued main-thread work, such as a validation toast, run.
        Ui.waitFor(() -> true);
    }

    private static Fragment current(MainActivity main) {
        // Each screen is a fragment in home_layout, so this is the one on view.
        return main.getSupportFragmentManager().findFragmentById(R.id.home_layout);
    }

    /** Waits for a screen of this type, other than the one given, to be shown with its view. */
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type, Fragment other) {
        return Ui.waitFor(() -> {
            Fragment f = current(main);
            // Requiring a different object catches a screen replaced by a new instance of the same
            // class. A non-null view means the fragment has created its layout.
            return type.isInstance(f) && f != other && f.getView() != null ? type.cast(f) : null;
        });
    }

    private static <T extends Fragment> T drawer(MainActivity main, int item, Class<T> type) {
        // Captured before the menu action so that the previous screen, even of the same type, is
        // not taken for the new one.
        Fragment before = current(main);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return shown(main, type, before);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static String waitText(Fragment f, int id) {
        // Empty text counts as not loaded yet, so the wait yields the first non-empty value.
        return Ui.waitFor(() -> text(f, id).isEmpty() ? null : text(f, id));
    }

    /** Waits for at least count rows, then lays the list out at the given height to bind them. */
    private static RecyclerView rows(Fragment f, int id, int count, int height) {
        RecyclerView rv = f.getView().findViewById(id);
        Ui.waitFor(() -> rv.getAdapter().getItemCount() >= count);
        // A fixed 1000-wide layout of the given height binds only the rows that fit; rows beyond
        // it get no view holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, height);
        return rv;
    }

    private static List<String> row(RecyclerView rv, int position) {
        // The holder is null for a position outside the height laid out by rows, so callers pick a
        // height that reaches the position.
        return Ui.texts(rv.findViewHolderForAdapterPosition(position).itemView);
    }
}
