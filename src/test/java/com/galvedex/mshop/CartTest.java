package com.galvedex.mshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvedex.mshop.activity.ContactDetailActivity;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.fragment.CartFragment;
import com.galvedex.mshop.fragment.CheckoutFragment;
import com.galvedex.mshop.fragment.CheckoutSingleProductFragment;
import com.galvedex.mshop.fragment.DownloadDesignFragment;
import com.galvedex.mshop.fragment.MainHomeFragment;
import com.galvedex.mshop.fragment.ProductDetailFragment;
import com.galvedex.mshop.fragment.SearchFragment;
import com.galvedex.mshop.fragment.WalletFragment;
import com.galvedex.mshop.util.Converter;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The cart, cart checkout, buy now and the payment result. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /** A guest: both buying buttons ask a guest to log in and change nothing. */
    @Test
    public void guestIsAskedToLogInBeforeBuying() {
        ContactDetailActivity contact = Robolectric.buildActivity(ContactDetailActivity.class).setup().get();
        Ui.click(contact, R.id.btnSkipLogin);
        MainActivity main = Ui.next(MainActivity.class);
        View detail = openProduct(main, "Red Rose");

        detail.findViewById(R.id.btn_product_detail_add_to_cart).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please Login or Create New Account to Purchase this Design", shadowOf(prompt).getMessage());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        detail.findViewById(R.id.btn_product_detail_buy_now).performClick();
        Ui.waitFor(() -> true);
        assertTrue(shown(main) instanceof ProductDetailFragment);
        assertEquals(0, Ui.prefs().getCartItemCount(Ui.app()));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.next(ContactDetailActivity.class);
    }

    /**
     * The cart and its badge: an empty cart refuses checkout; designs added from the detail page
     * are listed with their totals and counted on the badge; "buy more" opens the home page; a
     * delete updates list, totals and badge, and the last one empties the cart.
     */
    @Test
    public void cartListsTotalsDeletesAndKeepsTheBadge() {
        MainActivity main = Ui.newUser();
        toolbar(main, R.id.cart);
        Ui.waitFor(() -> shown(main) instanceof CartFragment && shown(main).getView() != null);
        shown(main).getView().findViewById(R.id.btn_cart_checkout).performClick();
        assertEquals("Please add products in cart.", ShadowToast.getTextOfLatestToast());
        View empty = shown(main).getView();
        Ui.waitFor(() -> empty.findViewById(R.id.empty_cart_msg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.cartView).getVisibility());

        addToCart(main, "Red Rose", 1);
        Ui.waitFor(() -> toast().equals(" Design Added Successfully in Cart."));
        Ui.waitFor(() -> badgeShows(main, 1));
        addToCart(main, "Rose Bud", 2);
        Ui.waitFor(() -> badgeShows(main, 2));

        View cart = openCart(main, "Total Designs : 2");
        assertEquals("Total Amount : 200.0", text(cart, R.id.text_cart_total_amount));
        RecyclerView list = cart.findViewById(R.id.recycler_view_cart_list);
        assertEquals("Red Rose", text(rows(list).get(0), R.id.row_cart_name));
        rows(list).get(0).findViewById(R.id.row_cart_delete).performClick();
        Ui.waitFor(() -> text(cart, R.id.text_cart_total_count).equals("Total Designs : 1"));
        assertEquals("Total Amount : 80.0", text(cart, R.id.text_cart_total_amount));
        assertEquals("Rose Bud", text(rows(list).get(0), R.id.row_cart_name));
        Ui.waitFor(() -> badgeShows(main, 1));

        cart.findViewById(R.id.btn_cart_buy_more).performClick();
        Ui.waitFor(() -> shown(main) instanceof MainHomeFragment);

        View again = openCart(main, "Total Designs : 1");
        RecyclerView rest = again.findViewById(R.id.recycler_view_cart_list);
        rows(rest).get(0).findViewById(R.id.row_cart_delete).performClick();
        Ui.waitFor(() -> again.findViewById(R.id.empty_cart_msg).getVisibility() == View.VISIBLE);
        Ui.waitFor(() -> badgeShows(main, 0));
    }

    /**
     * Cart checkout paid by the gateway, and the wallet rule: a row deleted on the checkout leaves the
     * others, each once; a wallet below the total disables the wallet choice; no choice is refused;
     * the gateway's failure is a toast; the paid case brings the design to My downloads and
     * empties the badge.
     */
    @Test
    public void cartCheckoutByGateway() {
        MainActivity main = Ui.newUser();
        addToCart(main, "Rose Bud", 1);
        addToCart(main, "Red Rose", 2);
        View checkout = openCheckout(main, "Total Amount : 200.0");
        RecyclerView list = checkout.findViewById(R.id.recycler_view_checkout_list);
        rows(list).get(0).findViewById(R.id.row_cart_delete).performClick();
        Ui.waitFor(() -> text(checkout, R.id.text_checkout_total_amount).equals("Total Amount : 120.0"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Red Rose", text(rows(list).get(0), R.id.row_cart_name));
        CheckBox wallet = checkout.findViewById(R.id.checkbox_checkout_from_wallet);
        assertFalse(wallet.isEnabled());
        assertEquals("Pay With Wallet ₹ 0.0", wallet.getText().toString());

        checkout.findViewById(R.id.btn_checkout_confirm_order).performClick();
        assertEquals("Please choose payment method.", ShadowToast.getTextOfLatestToast());
        checkout.findViewById(R.id.checkbox_checkout_from_bank).performClick();
        checkout.findViewById(R.id.btn_checkout_confirm_order).performClick();
        Ui.waitFor(() -> toast().startsWith("Payment failed"));
        assertEquals(12000, amount(shown(main))); // in paise

        main.onPaymentSuccess("pay_test_1");
        Ui.waitFor(() -> ShadowToast.showedToast("Payment done successfully : pay_test_1"));
        assertEquals(List.of("Red Rose"), downloads(main));
        Ui.waitFor(() -> badgeShows(main, 0));
    }

    /**
     * Cart checkout paid from the wallet, and the wallet rule at its edge: after a top-up through the wallet
     * screen (failure toast, then the paid case), a wallet that just covers the total may pay the
     * cart, and the design is then in My downloads.
     */
    @Test
    public void cartCheckoutFromToppedUpWallet() {
        MainActivity main = Ui.newUser();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.wallet, 0);
        View walletScreen = Ui.waitFor(() -> shown(main) instanceof WalletFragment ? shown(main).getView() : null);
        Ui.waitFor(() -> text(walletScreen, R.id.txt_wallet_amount).equals("₹ 0.00"));
        ((EditText) walletScreen.findViewById(R.id.edit_wallet_amount)).setText("80");
        walletScreen.findViewById(R.id.btn_add_money).performClick();
        Ui.waitFor(() -> toast().startsWith("Payment failed"));
        main.onPaymentSuccess("pay_test_1");
        Ui.waitFor(() -> shown(main) instanceof WalletFragment && shown(main).getView() != walletScreen
                && text(shown(main).getView(), R.id.txt_wallet_amount).equals("₹ 80.00"));

        addToCart(main, "Rose Bud", 1);
        View checkout = openCheckout(main, "Total Amount : 80.0");
        CheckBox wallet = checkout.findViewById(R.id.checkbox_checkout_from_wallet);
        assertTrue(wallet.isEnabled());
        wallet.performClick();
        assertFalse(((CheckBox) checkout.findViewById(R.id.checkbox_checkout_from_bank)).isChecked());
        checkout.findViewById(R.id.btn_checkout_confirm_order).performClick();
        confirmPurchaseDialog();
        assertEquals(List.of("Rose Bud"), downloads(main));
    }

    /** Buy now by the gateway: it shows the design, fails at the gateway, then is paid. */
    @Test
    public void buyNowByGateway() {
        MainActivity main = Ui.newUser();
        View checkout = buyNow(main, "Lace Edge");
        assertEquals("Total Amount : 99.5", text(checkout, R.id.text_checkout_single_product_total_amount));
        assertFalse(checkout.findViewById(R.id.checkbox_checkout_single_product_from_wallet).isEnabled());

        checkout.findViewById(R.id.btn_checkout_single_product_confirm_order).performClick();
        Ui.waitFor(() -> toast().startsWith("Payment failed"));
        assertEquals(9950, amount(shown(main))); // in paise
        main.onPaymentSuccess("pay_test_1");
        Ui.waitFor(() -> ShadowToast.showedToast("Payment done successfully : pay_test_1"));
        confirmPurchaseDialog();
        assertEquals(List.of("Lace Edge"), downloads(main));
    }

    /**
     * Buy now from the wallet, and the answer to a refused reply: the buyer (wallet 500) opens the cart
     * checkout (430, wallet allowed), then spends 150 from the wallet on a second device; the
     * first checkout's wallet payment is refused by the server and nothing is bought.
     */
    @Test
    public void walletPaymentBeyondTheBalanceIsRefused() {
        MainActivity first = Ui.login("9123456780");
        addToCart(first, "Rose Garland", 1);
        addToCart(first, "Scalloped Lace", 2);
        View cartCheckout = openCheckout(first, "Total Amount : 430.0");
        CheckBox cartWallet = cartCheckout.findViewById(R.id.checkbox_checkout_from_wallet);
        assertTrue(cartWallet.isEnabled());
        cartWallet.performClick();

        MainActivity second = Ui.login("9123456780");
        View single = buyNow(second, "White Lily");
        CheckBox wallet = single.findViewById(R.id.checkbox_checkout_single_product_from_wallet);
        assertEquals("Pay With Wallet ₹ 500.0", wallet.getText().toString());
        assertTrue(wallet.isEnabled());
        wallet.performClick();
        single.findViewById(R.id.btn_checkout_single_product_confirm_order).performClick();
        confirmPurchaseDialog();
        assertEquals(List.of("White Lily"), downloads(second));

        AlertDialog purchase = ShadowAlertDialog.getLatestAlertDialog();
        cartCheckout.findViewById(R.id.btn_checkout_confirm_order).performClick();
        Ui.waitFor(() -> toast().equals("No data found !"));
        assertEquals(purchase, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Total Amount : 430.0", text(openCart(first, "Total Designs : 2"), R.id.text_cart_total_amount));
    }

    /** Screens left before the server's reply: the reply still counts and crashes nothing. */
    @Test
    public void leavingBeforeTheReplyCrashesNothing() {
        MainActivity main = Ui.newUser();
        addToCart(main, "Rose Bud", 1);
        addToCart(main, "Red Rose", 2);
        View checkout = openCheckout(main, "Total Amount : 200.0");
        rows(checkout.findViewById(R.id.recycler_view_checkout_list)).get(1).findViewById(R.id.row_cart_delete).performClick();
        leave(main, CheckoutFragment.class);
        assertEquals(1, Ui.prefs().getCartItemCount(Ui.app()));
        Ui.waitFor(() -> badgeShows(main, 1));

        searchResult(main, "Lace Edge").performClick();
        leave(main, ProductDetailFragment.class);
        openProduct(main, "Lace Edge").findViewById(R.id.btn_product_detail_buy_now).performClick();
        leave(main, CheckoutSingleProductFragment.class);
    }

    // ---- helpers ----

    /** Leaves the screen just opened, then lets its server's reply arrive. */
    private static void leave(MainActivity main, Class<? extends Fragment> screen) {
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen.isInstance(shown(main)));
        main.onBackPressed();
        assertFalse(screen.isInstance(shown(main)));
        long end = System.currentTimeMillis() + 1500;
        Ui.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The amount the screen handed to the payment gateway. */
    private static long amount(Fragment checkout) {
        try {
            Field options = checkout.getClass().getDeclaredField("options");
            options.setAccessible(true);
            return ((Number) ((JSONObject) options.get(checkout)).get("amount")).longValue();
        } catch (ReflectiveOperationException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.home_layout);
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void toolbar(MainActivity main, int id) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        main.onOptionsItemSelected(toolbar.getMenu().findItem(id));
    }

    /** The bound rows of a list. */
    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** Searches the product by its name: its row in the results. */
    private static View searchResult(MainActivity main, String name) {
        toolbar(main, R.id.search);
        View search = Ui.waitFor(() -> shown(main) instanceof SearchFragment ? shown(main).getView() : null);
        ((EditText) search.findViewById(R.id.txt_search_name)).setText(name);
        search.findViewById(R.id.btn_search).performClick();
        RecyclerView results = search.findViewById(R.id.recycler_view_search);
        Ui.waitFor(() -> results.getAdapter().getItemCount() == 1);
        return rows(results).get(0);
    }

    /** Searches the product by its name and opens its detail page from the results. */
    private static View openProduct(MainActivity main, String name) {
        searchResult(main, name).performClick();
        View detail = Ui.waitFor(() -> shown(main) instanceof ProductDetailFragment ? shown(main).getView() : null);
        Ui.waitFor(() -> text(detail, R.id.product_detail_product_name).equals(name));
        return detail;
    }

    private static void addToCart(MainActivity main, String name, int count) {
        openProduct(main, name).findViewById(R.id.btn_product_detail_add_to_cart).performClick();
        Ui.waitFor(() -> Ui.prefs().getCartItemCount(Ui.app()) == count);
    }

    /** Opens the cart from the toolbar and waits for its count line. */
    private static View openCart(MainActivity main, String totalCount) {
        toolbar(main, R.id.cart);
        return Ui.waitFor(() -> shown(main) instanceof CartFragment
                && text(shown(main).getView(), R.id.text_cart_total_count).equals(totalCount) ? shown(main).getView() : null);
    }

    /** The cart's checkout screen, once its total is shown. */
    private static View openCheckout(MainActivity main, String total) {
        openCart(main, "Total Designs : " + Ui.prefs().getCartItemCount(Ui.app()))
                .findViewById(R.id.btn_cart_checkout).performClick();
        return Ui.waitFor(() -> shown(main) instanceof CheckoutFragment
                && text(shown(main).getView(), R.id.text_checkout_total_amount).equals(total) ? shown(main).getView() : null);
    }

    /** Buy now on the product's page, then its checkout screen once the product is shown. */
    private static View buyNow(MainActivity main, String name) {
        openProduct(main, name).findViewById(R.id.btn_product_detail_buy_now).performClick();
        return Ui.waitFor(() -> shown(main) instanceof CheckoutSingleProductFragment
                && text(shown(main).getView(), R.id.single_product_name).equals(name) ? shown(main).getView() : null);
    }

    private static void confirmPurchaseDialog() {
        AlertDialog dialog = Ui.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && "Purchase Successfully lets download.".equals(shadowOf(d).getTitle().toString()) ? d : null;
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The design names My downloads lists once it is the shown screen. */
    private static List<String> downloads(MainActivity main) {
        RecyclerView list = Ui.waitFor(() -> shown(main) instanceof DownloadDesignFragment
                && ((RecyclerView) shown(main).getView().findViewById(R.id.list_view_my_downloads)).getAdapter().getItemCount() > 0
                ? (RecyclerView) shown(main).getView().findViewById(R.id.list_view_my_downloads) : null);
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) names.add(text(row, R.id.text_item_download_name));
        return names;
    }

    /** Whether the stored count is this one and the toolbar's cart icon is the badge drawn for it. */
    private static boolean badgeShows(MainActivity main, int count) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        Bitmap shownIcon = ((BitmapDrawable) toolbar.getMenu().findItem(R.id.cart).getIcon()).getBitmap();
        return Ui.prefs().getCartItemCount(Ui.app()) == count && shownIcon.sameAs(badge(main, count));
    }

    private static Bitmap badge(MainActivity main, int count) {
        return ((BitmapDrawable) Converter.convertLayoutToImage(main, R.layout.layout_cart_badge_icon, count,
                R.drawable.ic_cart, R.id.cart_count, R.id.cart_icon_badge, R.id.cartCounterValuePanel)).getBitmap();
    }
}
