/*
 * Robolectric tests that drive MainActivity through the shop catalogue: home banners and category
 * rows, the contact buttons, subcategory lists, product grids, the filter screen, product detail,
 * search and paging. Each test logs in through Ui and reaches screens only by clicking views, then
 * compares visible texts with the seed data the server replies with. The private helpers find the
 * fragment currently in R.id.home_layout, wait until its list has an adapter or rows, and lay
 * views out at a fixed size so rows can be read by position. Toolbar badges are judged from the
 * icon bitmap's pixels rather than from text.
 */
package com.galvedex.mshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.fragment.CategoryFragment;
import com.galvedex.mshop.fragment.DownloadDesignFragment;
import com.galvedex.mshop.fragment.FilterFragment;
import com.galvedex.mshop.fragment.FullScreenImageFragment;
import com.galvedex.mshop.fragment.ProductDetailFragment;
import com.galvedex.mshop.fragment.SearchFragment;
import com.galvedex.mshop.fragment.SubCategoryByVendorsFragment;
import com.galvedex.mshop.fragment.SubCategoryFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home page, categories, filter, product detail and search, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Mobile number most tests log in with; the cart test uses a new user instead so its cart
     * starts empty.
     */
    private static final String BUYER = "9123456780";

    @Test
    public void homeShowsBannersCategoryRowsAndContactButtons() {
        MainActivity main = Ui.login(BUYER);
        RecyclerView rows = homeRows(main);
        View home = screen(main);
        // The banner pager holds two pages.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.home_view_pager)).getAdapter().getCount());
        // Each home row contributes its title, its More label and then its subcategory tiles, so
        // two categories of two subcategories each give these eight texts.
        assertEquals(Arrays.asList("Flowers", "More", "Roses", "Lilies", "Borders", "More", "Lace Borders",
                "Geometric Borders"), Ui.texts(rows));

        home.findViewById(R.id.fab_wa).performClick();
        // With no such package installed the click only shows a toast and starts nothing.
        assertEquals("Whatsapp not installed.", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing the package in the shadow package manager changes the outcome of the same
        // click: it now starts the chat activity.
        shadowOf(main.getPackageManager()).installPackage(whatsApp);
        home.findViewById(R.id.fab_wa).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
        assertEquals("910000000000@s.whatsapp.net", chat.getStringExtra("jid"));

        // Without the phone permission the app asks for it instead of calling.
        home.findViewById(R.id.fab_call).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(main).getNextStartedActivity().getAction()));
        // Granting the permission on the application's shadow makes the next click place the call
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.fab_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+91 00000 00000", call.getDataString());
    }

    /** The home page shows the cart badge of the cart the server holds, also right after a login. */
    @Test
    public void cartBadgeFollowsTheServersCart() {
        // A new user starts with an empty cart, so the badge is absent before anything is added.
        MainActivity main = Ui.newUser();
        String mobile = Ui.prefs().getMobileNo(Ui.app());
        assertFalse(badge(main, R.id.cart));
        // First tile of the first row, then its first product, then add to cart.
        openTile(main, 0, 0);
        tapProduct(main, 0);
        screen(main).findViewById(R.id.btn_product_detail_add_to_cart).performClick();
        // The badge appears only once the server's reply is handled, so this waits for it.
        Ui.waitFor(() -> badge(main, R.id.cart));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.logout, 0);
        // Logout asks for confirmation; the positive button performs it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.next(com.galvedex.mshop.activity.ContactDetailActivity.class);
        // Logging in again with the same mobile from the prefs must show the cart the server kept.
        MainActivity again = Ui.login(mobile);
        homeRows(again);
        Ui.waitFor(() -> badge(again, R.id.cart));
    }

    @Test
    public void categoryMoreListsSubcategoriesAndTheirProducts() {
        MainActivity main = Ui.login(BUYER);
        // The wait dialog shows until the server's reply.
        homeRows(main).getChildAt(1).findViewById(R.id.btnMore).performClick();
        // Running the pending transaction creates the fragment, which shows the wait dialog before
        // this reads the latest dialog.
        main.getSupportFragmentManager().executePendingTransactions();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // The category screen's root view is the ListView itself.
        ListView subs = Ui.waitFor(() -> ((ListView) screen(main)).getAdapter() != null ? (ListView) screen(main) : null);
        // Without layout the ListView has no child rows to read.
        lay(subs);
        assertFalse(wait.isShowing());
        assertEquals(Arrays.asList("Lace Borders", "Geometric Borders"), Ui.texts(subs));

        subs.performItemClick(subs.getChildAt(0), 0, 0);
        RecyclerView grid = grid(main, SubCategoryFragment.class);
        // Three texts per product (name, a number with a leading space, price), so six texts mean
        // two products.
        assertEquals(Arrays.asList("Lace Edge", " 5", "\u20B9 99.50", "Scalloped Lace", " 6", "\u20B9 180.00"), Ui.texts(grid));

        // Geometric Borders holds only a design still under review.
        main.onBackPressed();
        Ui.waitFor(() -> screenIs(main, CategoryFragment.class));
        subs.performItemClick(subs.getChildAt(1), 1, 1);
        Ui.waitFor(() -> "No products found".equals(ShadowToast.getTextOfLatestToast()));
        // The grid helper waits for at least one row, so an empty list is checked through its
        // adapter directly.
        assertEquals(0, ((RecyclerView) screen(main).findViewById(R.id.recycler_view_sub_category)).getAdapter().getItemCount());
    }

    @Test
    public void filterAppliesCancelsAndResets() {
        MainActivity main = Ui.login(BUYER);
        openTile(main, 0, 0);
        // Three Roses products before any filter.
        assertEquals(3, grid(main, SubCategoryFragment.class).getAdapter().getItemCount());
        assertFalse(badge(main, R.id.filter));

        openFilter(main);
        // Two filter groups; the first group's values show by default.
        assertEquals(Arrays.asList("Hoop Size", "Colours"), Ui.texts(groups(main)));
        assertEquals(Arrays.asList("4x4", "5x7"), Ui.texts(values(main)));
        chooseGroup(main, 1);
        assertEquals(Arrays.asList("Single Colour", "Multi Colour"), Ui.texts(values(main)));
        // Checks Single Colour, which leaves only Rose Bud.
        toggle(main, 0);
        screen(main).findViewById(R.id.btn_filter_apply).performClick();
        assertEquals(Arrays.asList("Rose Bud"), names(grid(main, SubCategoryFragment.class)));
        assertTrue(badge(main, R.id.filter));

        // Cancel leaves the filtered list as it was; the checked value is still checked.
        openFilter(main);
        chooseGroup(main, 1);
        assertTrue(checkbox(main, 0).isChecked());
        screen(main).findViewById(R.id.btn_cancel).performClick();
        assertEquals(Arrays.asList("Rose Bud"), names(grid(main, SubCategoryFragment.class)));

        openFilter(main);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Reset is offered in the toolbar while the filter screen shows.
        assertTrue(toolbar.getMenu().findItem(R.id.reset).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.reset, 0);
        chooseGroup(main, 1);
        // After reset the value is unchecked again even though the list was filtered before.
        assertFalse(checkbox(main, 0).isChecked());
        screen(main).findViewById(R.id.btn_filter_apply).performClick();
        assertEquals(Arrays.asList("Red Rose", "Rose Bud", "Rose Garland"), names(grid(main, SubCategoryFragment.class)));
        assertFalse(badge(main, R.id.filter));

        // Back from the list returns to the filter screen as it was.
        main.onBackPressed();
        Ui.waitFor(() -> screenIs(main, FilterFragment.class));
        assertEquals(Arrays.asList("Hoop Size", "Colours"), Ui.texts(groups(main)));

        // Built again after another screen took its place, it shows the first group's values.
        chooseGroup(main, 1);
        screen(main).findViewById(R.id.btn_filter_apply).performClick();
        grid(main, SubCategoryFragment.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.designDownload, 0);
        Ui.waitFor(() -> screenIs(main, DownloadDesignFragment.class));
        main.onBackPressed();
        groups(main);
        assertEquals(Arrays.asList("4x4", "5x7"), Ui.texts(values(main)));
    }

    /** Checking appends a value's id to the stored filters, unchecking removes it; the count follows. */
    @Test
    public void checkedFiltersAreAppendedRemovedAndCounted() {
        MainActivity main = Ui.login(BUYER);
        openTile(main, 0, 0);
        openFilter(main);
        // Both hoop sizes are checked: stored ids become "101,102".
        toggle(main, 0);
        toggle(main, 1);
        chooseGroup(main, 1);
        // Single Colour's id 10 is part of the stored "101,102" as text, but not one of its ids.
        assertFalse(checkbox(main, 0).isChecked());
        toggle(main, 0);
        chooseGroup(main, 0);
        // Switching groups and back keeps both checks.
        assertTrue(checkbox(main, 0).isChecked() && checkbox(main, 1).isChecked());
        // Unchecking 5x7 removes its id; 4x4 and Single Colour remain, hence a count of 2 below.
        toggle(main, 1);
        assertFalse(checkbox(main, 1).isChecked());
        screen(main).findViewById(R.id.btn_filter_apply).performClick();
        // 4x4 (Red Rose, Rose Bud) or Single Colour (Rose Bud); 5x7 (Rose Garland) no longer.
        assertEquals(Arrays.asList("Red Rose", "Rose Bud"), names(grid(main, SubCategoryFragment.class)));
        // The badge's digit draws nothing under Robolectric (no font metrics): read the count it shows.
        assertEquals(2, Ui.prefs().getFilterItemCount(Ui.app()));
        assertTrue(badge(main, R.id.filter));
    }

    /** Another subcategory, from the category list or from the home page, starts unfiltered. */
    @Test
    public void filtersDoNotCarryOverToAnotherSubcategory() {
        MainActivity main = Ui.login(BUYER);
        // Row 0's More; its first subcategory is Roses.
        ListView subs = more(main, 0);
        subs.performItemClick(subs.getChildAt(0), 0, 0);
        applyFirstValue(main);
        // Three back presses unwind the filtered grid, the filter screen and the unfiltered grid,
        // landing on the category list.
        main.onBackPressed();
        main.onBackPressed();
        main.onBackPressed();
        Ui.waitFor(() -> screenIs(main, CategoryFragment.class));
        subs.performItemClick(subs.getChildAt(1), 1, 1);
        // Lilies holds only White Lily, and it shows unfiltered although Roses was filtered.
        assertEquals(Arrays.asList("White Lily"), names(grid(main, SubCategoryFragment.class)));
        assertFalse(badge(main, R.id.filter));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.home, 0);
        openTile(main, 0, 0);
        applyFirstValue(main);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.home, 0);
        // Tile 1 of row 0 is Lilies, reached from the home page this time.
        openTile(main, 0, 1);
        assertEquals(Arrays.asList("White Lily"), names(grid(main, SubCategoryFragment.class)));
        assertFalse(badge(main, R.id.filter));
    }

    @Test
    public void productDetailShowsTheDesignItsImagesAndItsVendor() {
        MainActivity main = Ui.login(BUYER);
        openTile(main, 0, 0);
        tapProduct(main, 0);
        View detail = screen(main);
        // Lays out the detail screen so the specification list has rows.
        lay(detail);
        assertEquals("Red Rose", text(detail, R.id.product_detail_product_name));
        assertEquals("\u20B9 120.00", text(detail, R.id.product_detail_product_price));
        assertEquals("A full-bloom red rose for 4x4 hoops.", text(detail, R.id.product_detail_product_details).trim());
        // The specification list alternates label and value.
        assertEquals(Arrays.asList("Design Code", "1", "Stitches", "5400", "Height (mm)", "100", "Width (mm)", "100",
                "Hoop Size", "4x4", "Colours", "Multi Colour"),
                Ui.texts(detail.findViewById(R.id.product_detail_design_specification_list_view)));
        assertEquals("Asha Patel", text(detail, R.id.text_product_detail_user_profile_name));
        ViewPager images = detail.findViewById(R.id.view_pager_product_detail);
        assertEquals(2, images.getAdapter().getCount());

        // Tapping an image opens the full-screen pager with the same two images.
        images.getChildAt(0).performClick();
        Ui.waitFor(() -> screenIs(main, FullScreenImageFragment.class)
                && ((ViewPager) screen(main)).getAdapter().getCount() == 2);
        main.onBackPressed();
        Ui.waitFor(() -> screenIs(main, ProductDetailFragment.class));

        // The vendor button opens that vendor's products across subcategories; that screen hides
        // the filter item.
        detail.findViewById(R.id.btn_product_detail_user_profile_view).performClick();
        assertEquals(Arrays.asList("Red Rose", "Rose Bud", "Rose Garland", "White Lily", "Lace Edge", "Scalloped Lace"),
                names(grid(main, SubCategoryByVendorsFragment.class)));
        assertFalse(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.filter).isVisible());
    }

    @Test
    public void searchRefusesEmptyTextAndListsMatches() {
        MainActivity main = Ui.login(BUYER);
        View search = openSearch(main);
        RecyclerView results = search.findViewById(R.id.recycler_view_search);

        // Empty text gives a toast and leaves the results empty.
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("Please enter valid value in search box.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, results.getAdapter().getItemCount());

        search(search, "rose");
        Ui.waitFor(() -> results.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Red Rose", "Rose Bud", "Rose Garland"), names(results));

        // A new search shows its own matches only.
        search(search, "lily");
        // Waits for the new match, then checks the earlier rose results were replaced rather than
        // appended to.
        Ui.waitFor(() -> names(results).contains("White Lily"));
        assertEquals(Arrays.asList("White Lily"), names(results));

        search(search, "tulip");
        // A search with no match reports it only by toast.
        Ui.waitFor(() -> "No Data Found!!!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Scrolling to the end asks for the page starting after the rows already loaded: the seed data
     * has fewer than 20 products a list, so that page is empty and nothing is added twice; after
     * an empty page no further page is asked for.
     */
    @Test
    public void scrollingToTheEndAsksForTheNextPageOnly() {
        MainActivity main = Ui.login(BUYER);
        openTile(main, 0, 0);
        RecyclerView grid = grid(main, SubCategoryFragment.class);
        // The progress bar is the only sign of a page request in flight.
        View progress = screen(main).findViewById(R.id.progress_bar);
        // The short layout lets the scroll reach the end and ask for the next page.
        small(grid).scrollBy(0, 5000);
        // The bar shows at once, before the reply.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Hidden again once the empty page is handled; the rows stay the same three.
        Ui.waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Red Rose", "Rose Bud", "Rose Garland"), names(grid));

        small(grid).scrollBy(0, -5000);
        grid.scrollBy(0, 5000);
        // After an empty page, reaching the end again starts no request, so the bar stays hidden.
        assertEquals(View.GONE, progress.getVisibility());

        // The search results page by the same offsets; that reply shows nothing while waiting.
        View search = openSearch(main);
        RecyclerView results = search.findViewById(R.id.recycler_view_search);
        search(search, "rose");
        Ui.waitFor(() -> results.getAdapter().getItemCount() > 0);
        small(results).scrollBy(0, 5000);
        // The search reply shows no progress, so this waits a fixed 1.5 seconds of wall time
        // instead.
        long replied = System.currentTimeMillis() + 1500;
        Ui.waitFor(() -> System.currentTimeMillis() > replied);
        // names re-lays the list at full size before reading, so all loaded rows are counted.
        assertEquals(Arrays.asList("Red Rose", "Rose Bud", "Rose Garland"), names(results));
    }

    // ---- helpers ----

    private static View screen(MainActivity main) {
        // Null when the container holds no fragment or its view is not created yet.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.home_layout);
        return f == null ? null : f.getView();
    }

    private static boolean screenIs(MainActivity main, Class<? extends Fragment> type) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.home_layout);
        // Requires the view too, so callers can findViewById on screen() right after this is true.
        return type.isInstance(f) && f.getView() != null;
    }

    /**
     * ListView and RecyclerView create child rows only during layout; 1000 by 4000 is tall enough
     * for every seed row, so getChildAt reaches them all.
     */
    private static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 4000);
    }

    /** Lays the list out smaller than its rows, so that it can scroll. */
    private static RecyclerView small(RecyclerView list) {
        // 150 high is less than the rows need, so the list can scroll to its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 150);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The home page's category rows, laid out, once the server's reply is shown. */
    private static RecyclerView homeRows(MainActivity main) {
        // Returns null until the home fragment's view exists and its row list has an adapter.
        RecyclerView rows = Ui.waitFor(() -> {
            View home = screen(main);
            RecyclerView rv = home == null ? null : home.findViewById(R.id.my_recycler_view);
            return rv != null && rv.getAdapter() != null ? rv : null;
        });
        lay(rows);
        return rows;
    }

    /** Taps "More" on a home row: the category's subcategory list, laid out. */
    private static ListView more(MainActivity main, int row) {
        // Row index counts laid-out children of the home list; the wait that follows needs the
        // category screen and its adapter.
        homeRows(main).getChildAt(row).findViewById(R.id.btnMore).performClick();
        ListView subs = Ui.waitFor(() -> screenIs(main, CategoryFragment.class)
                && ((ListView) screen(main)).getAdapter() != null ? (ListView) screen(main) : null);
        lay(subs);
        return subs;
    }

    private static void openTile(MainActivity main, int row, int tile) {
        // Each home row holds a nested list of subcategory tiles.
        RecyclerView tiles = homeRows(main).getChildAt(row).findViewById(R.id.recycler_view_list);
        tiles.getChildAt(tile).performClick();
    }

    /** The product grid of the shown screen of that type once its first reply is shown, laid out. */
    private static RecyclerView grid(MainActivity main, Class<? extends Fragment> type) {
        // Non-null only for a grid with at least one row, so this never returns an empty list.
        RecyclerView grid = Ui.waitFor(() -> {
            if (!screenIs(main, type)) return null;
            RecyclerView rv = screen(main).findViewById(R.id.recycler_view_sub_category);
            return rv.getAdapter().getItemCount() > 0 ? rv : null;
        });
        lay(grid);
        return grid;
    }

    /**
     * Re-lays the grid first, undoing any short layout from small, so every loaded product is
     * read.
     */
    private static List<String> names(RecyclerView grid) {
        lay(grid);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(text(grid.getChildAt(i), R.id.text_sub_category_product_name));
        }
        return out;
    }

    private static void tapProduct(MainActivity main, int position) {
        grid(main, SubCategoryFragment.class).getChildAt(position).performClick();
        // The specification adapter being set shows the product's details have arrived.
        Ui.waitFor(() -> screenIs(main, ProductDetailFragment.class) && ((ListView) screen(main)
                .findViewById(R.id.product_detail_design_specification_list_view)).getAdapter() != null);
    }

    private static View openSearch(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search item is visible only after the home screen is ready, so this waits for it.
        Ui.waitFor(() -> toolbar.getMenu().findItem(R.id.search).isVisible());
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.search));
        Ui.waitFor(() -> screenIs(main, SearchFragment.class));
        return screen(main);
    }

    private static void search(View search, String text) {
        ((EditText) search.findViewById(R.id.txt_search_name)).setText(text);
        search.findViewById(R.id.btn_search).performClick();
    }

    private static void openFilter(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The filter item shows only on screens that offer filtering.
        Ui.waitFor(() -> toolbar.getMenu().findItem(R.id.filter).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.filter, 0);
        // Waits until the filter screen's group list is ready.
        groups(main);
    }

    /** Filters the shown Roses list by 4x4 (Red Rose, Rose Bud). */
    private static void applyFirstValue(MainActivity main) {
        openFilter(main);
        toggle(main, 0);
        screen(main).findViewById(R.id.btn_filter_apply).performClick();
        assertEquals(Arrays.asList("Red Rose", "Rose Bud"), names(grid(main, SubCategoryFragment.class)));
        assertTrue(badge(main, R.id.filter));
    }

    private static ListView groups(MainActivity main) {
        // Non-null only when the filter screen shows and its group list has an adapter.
        ListView groups = Ui.waitFor(() -> screenIs(main, FilterFragment.class) && ((ListView) screen(main)
                .findViewById(R.id.list_view_filter)).getAdapter() != null
                ? (ListView) screen(main).findViewById(R.id.list_view_filter) : null);
        // Lays out the whole filter screen so both the group list and the value list have rows.
        lay(screen(main));
        return groups;
    }

    private static ListView values(MainActivity main) {
        lay(screen(main));
        // Only meaningful while the filter screen shows; screen() is read without a wait.
        return screen(main).findViewById(R.id.list_view_filter_values);
    }

    private static void chooseGroup(MainActivity main, int position) {
        ListView groups = groups(main);
        // The position is passed as the item id as well.
        groups.performItemClick(groups.getChildAt(position), position, position);
    }

    private static android.widget.CheckBox checkbox(MainActivity main, int position) {
        // Each value row is itself a CheckBox.
        return (android.widget.CheckBox) values(main).getChildAt(position);
    }

    private static void toggle(MainActivity main, int position) {
        // A click flips the check and runs the app's listener, which updates the stored filters.
        checkbox(main, position).performClick();
    }

    /** Whether the toolbar item's icon shows its red count panel (drawn only for a count above 0). */
    private static boolean badge(MainActivity main, int item) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The icon is expected to be a BitmapDrawable; any other drawable fails the cast.
        Bitmap icon = ((BitmapDrawable) toolbar.getMenu().findItem(item).getIcon()).getBitmap();
        for (int x = 0; x < icon.getWidth(); x++) {
            for (int y = 0; y < icon.getHeight(); y++) {
                // Masking with 0xFFFFFF drops the alpha byte, so a pixel of the badge colour at
                // any opacity counts; the first match ends the scan.
                if ((icon.getPixel(x, y) & 0xFFFFFF) == 0xF44336) return true;
            }
        }
        return false;
    }
}
