/*
 * Runs the app's main screen: a navigation drawer with a toolbar whose menu items open fragments
 * inside home_layout. onCreate chooses which drawer items to show from connectivity, the stored
 * user ID and the vendor flag, then installs its own drawer listener. Cart and filter badges are
 * redrawn from preferences each time invalidateOptionsMenu runs, which the count interfaces
 * trigger. When the payment callback reports success, the static payment_type picks one of three
 * server confirmations, which then open the download or wallet screen. The static nested
 * DownloadFileFromURL task saves a file to external storage and depends on the static mainActivity
 * and context that onCreate sets.
 */
package com.galvedex.mshop.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.razorpay.PaymentResultListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.galvedex.mshop.Interface.AddorRemoveCartCount;
import com.galvedex.mshop.Interface.AddorRemoveFilterCount;
import com.galvedex.mshop.Interface.CallbackAlertDialog;
import com.galvedex.mshop.Interface.ReloadFragment;
import com.galvedex.mshop.R;
import com.galvedex.mshop.fragment.CartFragment;
import com.galvedex.mshop.fragment.ContactUsFragment;
import com.galvedex.mshop.fragment.DesignUploadFragment;
import com.galvedex.mshop.fragment.DownloadDesignFragment;
import com.galvedex.mshop.fragment.FilterFragment;
import com.galvedex.mshop.fragment.MainHomeFragment;
import com.galvedex.mshop.fragment.ManageDesignFragment;
import com.galvedex.mshop.fragment.MySellFragment;
import com.galvedex.mshop.fragment.PaymentHistoryFragment;
import com.galvedex.mshop.fragment.PrivacyPolicyFragment;
import com.galvedex.mshop.fragment.ProfileFragment;
import com.galvedex.mshop.fragment.SearchFragment;
import com.galvedex.mshop.fragment.TermsConditionFragment;
import com.galvedex.mshop.fragment.WalletFragment;
import com.galvedex.mshop.fragment.WithdrawalsFragment;
import com.galvedex.mshop.network.PostInterface;
import com.galvedex.mshop.util.CircleTransform;
import com.galvedex.mshop.util.Converter;
import com.galvedex.mshop.util.Prefs;
import com.galvedex.mshop.util.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import static com.galvedex.mshop.network.HttpParam.SUCCESS_CODE;
import static com.galvedex.mshop.network.HttpParam.UNAUTH_CODE;

public class MainActivity extends AppCompatActivity implements AddorRemoveCartCount, PaymentResultListener, AddorRemoveFilterCount {
    /**
     * Used only by the onPaymentError log; the other log calls pass the literal "TAG".
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Closed after each drawer item that opens a screen; the logout item leaves it open behind its
     * dialog.
     */
    public DrawerLayout drawer;
    private AppBarConfiguration mAppBarConfiguration;
    /**
     * Time in milliseconds of the last back press. It starts at zero, so the first press can never
     * count as the second half of a double press.
     */
    private long backPressedTime;
    /**
     * Application context stored by onCreate; DownloadFileFromURL.onPostExecute reads it for its
     * toast, so it is null until an instance of this activity has been created.
     */
    private static Context context;
    /**
     * Set in onCreate and used by DownloadFileFromURL as the owner of its progress dialog, so a
     * download must start only after onCreate has run.
     */
    private static MainActivity mainActivity;
    private Toolbar toolbar;
    /**
     * Read by onBackPressed. While true, a single back press only shows a toast. This class never
     * writes it.
     */
    public static boolean main_home_page = false;
    private FilterFragment filterFragment;
    private DownloadManager manager;
    /**
     * Selects the branch in onPaymentSuccess: "cart", "single_product" or "wallet". Any other
     * value matches no case. A null value throws inside that method's try block, and the exception
     * is only printed.
     */
    public static String payment_type = null;
    /**
     * Created in onCreate. The menu, payment and header methods all read it, so they rely on
     * onCreate having run first.
     */
    private Prefs myPrefs;
    private FloatingActionButton fab_call, fab_wa;
    /**
     * Drawer header avatar. It is set in onCreate and set again by changeProfileImage using the
     * same rule.
     */
    ImageView headerImage;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setSupportActionBar must run before getSupportActionBar; otherwise getSupportActionBar
        // has no toolbar to return and the next two calls would fail.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Built before the menu branches below, because each of them reads stored user data from
        // it.
        myPrefs = new Prefs(getApplicationContext());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        context = getApplicationContext();

        mainActivity = this;
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The service lookup uses the activity context; the static context field above keeps only
        // the application context.
        manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        final Menu nav_Menu = navigationView.getMenu();

        // The drawer header is the view at index 0; the name, contact and avatar views are looked
        // up inside it.
        View hView = navigationView.getHeaderView(0);
        TextView nav_user = (TextView) hView.findViewById(R.id.header_user_name);
        TextView nav_user_mailID = (TextView) hView.findViewById(R.id.header_user_mail_id);
        headerImage = hView.findViewById(R.id.header_image_profile);

        // Offline branch: every listed item, including home and logout, is hidden, and the header
        // shows fixed text and the logo. These visibility choices are made only here, so a later
        // change in connectivity or login has no effect until the activity is created again.
        if (!isNetworkAvailable(getApplicationContext())) {
            nav_Menu.findItem(R.id.home).setVisible(false);
            nav_Menu.findItem(R.id.create_or_login_account).setVisible(false);
            nav_Menu.findItem(R.id.profile).setVisible(false);
            nav_Menu.findItem(R.id.wallet).setVisible(false);
            nav_Menu.findItem(R.id.my_sell).setVisible(false);
            nav_Menu.findItem(R.id.withdrawals).setVisible(false);
            nav_Menu.findItem(R.id.designDownload).setVisible(false);
            nav_Menu.findItem(R.id.designUpload).setVisible(false);
            nav_Menu.findItem(R.id.manageDesign).setVisible(false);
            nav_Menu.findItem(R.id.payment_history).setVisible(false);
            nav_Menu.findItem(R.id.contactUs).setVisible(false);
            nav_Menu.findItem(R.id.privacyPolicy).setVisible(false);
            nav_Menu.findItem(R.id.termsCondition).setVisible(false);
            nav_Menu.findItem(R.id.logout).setVisible(false);

            headerImage.setImageResource(R.drawable.galvedex_final_logo);
            nav_user.setText("www.shop.example");
            nav_user_mailID.setText("+91 0000 000 000");

        } else {

            // A user counts as signed in when the stored ID parses to 1 or more. For example, "0"
            // or "-1" falls to the guest branch. Integer.parseInt throws on a non-numeric stored
            // value.
            if (Integer.parseInt(myPrefs.getUserID(getApplicationContext())) >= 1 && isNetworkAvailable(getApplicationContext())) {

                // A vendor flag of 0 hides the four seller items; any other value shows them.
                if (myPrefs.getIsVendor(getApplicationContext()) == 0) {
                    nav_Menu.findItem(R.id.designUpload).setVisible(false);
                    nav_Menu.findItem(R.id.manageDesign).setVisible(false);
                    nav_Menu.findItem(R.id.my_sell).setVisible(false);
                    nav_Menu.findItem(R.id.withdrawals).setVisible(false);
                } else {
                    nav_Menu.findItem(R.id.designUpload).setVisible(true);
                    nav_Menu.findItem(R.id.manageDesign).setVisible(true);
                    nav_Menu.findItem(R.id.my_sell).setVisible(true);
                    nav_Menu.findItem(R.id.withdrawals).setVisible(true);
                }
                nav_Menu.findItem(R.id.create_or_login_account).setVisible(false);
                // The header name is first name, a space, then last name.
                nav_user.setText(myPrefs.getFname(getApplicationContext()) + " " + myPrefs.getLname(getApplicationContext()));
                nav_user_mailID.setText(myPrefs.getMobileNo(getApplicationContext()));


                // An empty stored URL shows the bundled logo. Otherwise Picasso skips both its
                // memory and network caches, so each load fetches the image again, cropped to a
                // circle, with the logo shown while loading and on error.
                if (myPrefs.getImgUrl(getApplicationContext()).equalsIgnoreCase("")) {
                    headerImage.setImageResource(R.drawable.galvedex_final_logo);
                } else {
                    Picasso.with(this)
                            .load(myPrefs.getImgUrl(getApplicationContext()))
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .placeholder(R.drawable.logo)
                            .error(R.drawable.logo)
                            .transform(new CircleTransform())
                            .into(headerImage);
                }

            } else {
                // Guest branch: the login item is shown and account items are hidden. Home,
                // contact, privacy and terms stay visible.
                nav_Menu.findItem(R.id.create_or_login_account).setVisible(true);
                nav_Menu.findItem(R.id.profile).setVisible(false);
                nav_Menu.findItem(R.id.wallet).setVisible(false);
                nav_Menu.findItem(R.id.my_sell).setVisible(false);
                nav_Menu.findItem(R.id.withdrawals).setVisible(false);
                nav_Menu.findItem(R.id.designDownload).setVisible(false);
                nav_Menu.findItem(R.id.designUpload).setVisible(false);
                nav_Menu.findItem(R.id.manageDesign).setVisible(false);
                nav_Menu.findItem(R.id.logout).setVisible(false);
                nav_Menu.findItem(R.id.payment_history).setVisible(false);

                nav_user.setText("www.shop.example");
                nav_user_mailID.setText("+91 0000 000 000");
            }
        }

        navigationView.showContextMenu();

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_wallet, R.id.nav_profile, R.id.nav_download_design, R.id.nav_manage_design, R.id.nav_upload_design,
                R.id.nav_my_sell, R.id.nav_withdrawals)
                .setDrawerLayout(drawer)
                .build();
        // NavigationUI installs its own drawer-item listener here. The listener set below replaces
        // it, so drawer clicks go to the switch and not to the graph.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);
        // The first MainHomeFragment goes on the back stack, so one Back press can remove it.
        getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new MainHomeFragment()).addToBackStack(null).commit();

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Each screen case first pops the top back-stack entry, then adds the new fragment
                // with its own entry, so the stack stays one entry deep. Example: the start stack
                // is [home]; choosing wallet pops home and adds wallet, giving [wallet]; choosing
                // profile then gives [profile].
                switch (menuItem.getItemId()) {
                    case R.id.contactUs:
                        getSupportFragmentManager().popBackStackImmediate();
                        getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new ContactUsFragment()).addToBackStack(null).commit();
                        drawer.closeDrawers();
                        break;
                    case R.id.create_or_login_account:
                        getSupportFragmentManager().popBackStackImmediate();
                        // Sign-in runs as a separate activity. The pop still happens first, so the
                        // entry beneath is removed before it starts.
                        startActivity(new Intent(MainActivity.this, ContactDetailActivity.class));
                        drawer.closeDrawers();
                        break;
                    case R.id.designDownload:
                        getSupportFragmentManager().popBackStackImmediate();
                        // replace removes every fragment in home_layout, the first MainHomeFragment
                        // included. The add cases leave earlier fragments underneath.
                        getSupportFragmentManager().beginTransaction().replace(R.id.home_layout, new DownloadDesignFragment()).addToBackStack(null).commit();
                        drawer.closeDrawers();
                        break;
                    case R.id.designUpload:
                        getSupportFragmentManager().popBackStackImmediate();
                        getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new DesignUploadFragment()).addToBackStack(null).commit();
                        drawer.closeDrawers();
                        break;
                    case R.id.home:
                        getSupportFragmentManager().popBackStackImmediate();
                        getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new MainHomeFragment()).addToBackStack(null).commit();
                        drawer.closeDrawers();
                        break;
                    case R.id.logout:
                        // Logout only opens the confirmation dialog; the preferences are cleared
                        // later, by its Yes button.
                        logoutDialog(MainActivity.this);
                        break;
                    case R.id.manageDesign:
                        getSupportFragmentManager().popBackStackImmediate();
                        getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new ManageDesignFragment()).addToBackStack(null).commit();
                        drawer.closeDrawers();
                        break;
                    case R.id.my_sell:
                        getSupportFragmentManager().popBackStackImmediate();
                        getSupportFragmentManager().beginTransaction().replace(R.id.home_layout, new MySellFragment()).addToBackStack(null).commit();
                        drawer.closeDrawers();
                        break;
                    case R.id.payment_history:
                        getSupportFragmentManager().popBackStackImmediate();
                        getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new PaymentHistoryFragment()).addToBackStack(null).commit();
                        drawer.closeDrawers();
                        break;
                    case R.id.privacyPolicy:
                        getSupportFragmentManager().popBackStackImmediate();
                        getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new PrivacyPolicyFragment()).addToBackStack(null).commit();
                        drawer.closeDrawers();
                        break;
                    case R.id.profile:
                        getSupportFragmentManager().popBackStackImmediate();
                        getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new ProfileFragment()).addToBackStack(null).commit();
                        drawer.closeDrawers();
                        break;
                    case R.id.termsCondition:
                        getSupportFragmentManager().popBackStackImmediate();
                        getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new TermsConditionFragment()).addToBackStack(null).commit();
                        drawer.closeDrawers();
                        break;
                    case R.id.wallet:
                        getSupportFragmentManager().popBackStackImmediate();
                        getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new WalletFragment()).addToBackStack(null).commit();
                        drawer.closeDrawers();
                        break;
                    case R.id.withdrawals:
                        getSupportFragmentManager().popBackStackImmediate();
                        getSupportFragmentManager().beginTransaction().replace(R.id.home_layout, new WithdrawalsFragment()).addToBackStack(null).commit();
                        drawer.closeDrawers();
                        break;
                    default:
                        // Any other item id reaches here. It still returns true, so the item is
                        // shown as selected.
                        Toast.makeText(getApplicationContext(), "File not found ! ! !", Toast.LENGTH_SHORT).show();
                        break;
                }
                return true;
            }
        });

        // Runs last, so the update dialog appears over a fully built screen.
        checkAppUpdates();
    }

    private void checkAppUpdates() {
        // The dialog appears only when the store version is strictly greater. For example, 12
        // against an installed 11 shows it, and 11 against 11 does not.
        if (Utility.appVersionOnPlayStore > Utility.getVersionCode(this)) {
            showAppUpdateDialog();
        }
    }

    private void showAppUpdateDialog() {
        // Only the neutral button's callback acts; the positive and negative callbacks are empty.
        Utility.showAlertDialog(this, getString(R.string.app_update_req), null, null,
                getString(R.string.app_update_req_button_text), new CallbackAlertDialog() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface alertDialog) {

                    }

                    @Override
                    public void onNegativeButtonClick(DialogInterface alertDialog) {

                    }

                    @Override
                    public void onNeutralButtonClick(DialogInterface alertDialog) {
                        alertDialog.dismiss();
                        final String appPackageName = getPackageName();
                        try {
                            // The market scheme opens the store app. If no activity handles it,
                            // ActivityNotFoundException is caught and the store's web page is
                            // opened instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                });
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network, or when one exists but is not yet
        // connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Listeners are attached after show() because getButton returns null until the dialog has been
     * shown. Setting them directly on the buttons replaces the dialog's own click handling, so the
     * dialog no longer closes itself; the No button dismisses it explicitly.
     */
    public void logoutDialog(Activity activity) {

        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle("Logout!")
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton("Yes", null)
                .setNegativeButton("No", null)
                .show();

        Button yesButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes synchronously, so the preferences are already empty when the
                // next screen starts reading them. This clears every key in the "galvedex" file, not
                // only the login fields.
                getApplicationContext().getSharedPreferences("galvedex", Context.MODE_PRIVATE).edit().clear().commit();
                Intent setIntent = new Intent(MainActivity.this, ContactDetailActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the task, so back
                // cannot return to signed-in screens. finish() then ends this one.
                setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(setIntent);
                finish();
            }
        });

        Button noButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // On a top-level destination navigateUp opens the drawer; otherwise it goes up in the
        // graph. If it cannot navigate, the default handling runs.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.cart) {
            // The same pop-then-add pattern as the drawer, so the cart replaces the current top
            // screen.
            getSupportFragmentManager().popBackStackImmediate();
            getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new CartFragment()).addToBackStack(null).commit();
        } else if (item.getItemId() == R.id.search) {
            // While searchedFromHome is set (the home or profile page was opened after the last
            // product detail), the subcategory filter is first reset to "0".
            if (MainHomeFragment.searchedFromHome)
                myPrefs.setSubCategoryId(getApplicationContext(), "0");
            // The pop and add come after the subcategory reset, so the new search screen reads the
            // reset value.
            getSupportFragmentManager().popBackStackImmediate();
            getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new SearchFragment()).addToBackStack(null).commit();
        } else if (item.getItemId() == R.id.filter) {
        } else if (item.getItemId() == R.id.reset) {
            // Resets the shared static counter first. commit() is asynchronous, so the new
            // FilterFragment is built only after the two preference resets below, and it sees the
            // cleared values.
            Prefs.count = 0;
            getSupportFragmentManager().popBackStackImmediate();
            getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new FilterFragment()).addToBackStack("filter").commit();
            myPrefs.setFilterItemCount(getApplicationContext(), 0);
            myPrefs.setCheckedFilters(getApplicationContext(), "");
        }
        // Every branch falls through to the default handling, so the returned value comes from the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each badge icon is drawn from a layout filled with the stored count. Because
        // invalidateOptionsMenu re-runs this method, each count change is shown that way.
        getMenuInflater().inflate(R.menu.cart, menu);
        menu.findItem(R.id.cart).setIcon(Converter.convertLayoutToImage(this, R.layout.layout_cart_badge_icon, myPrefs.getCartItemCount(getApplicationContext()), R.drawable.ic_cart, R.id.cart_count, R.id.cart_icon_badge, R.id.cartCounterValuePanel));
        menu.findItem(R.id.filter).setIcon(Converter.convertLayoutToImage(this, R.layout.layout_filter_badge_icon, myPrefs.getFilterItemCount(getApplicationContext()), R.drawable.ic_filter, R.id.filter_count, R.id.filter_icon_badge, R.id.filterCounterValuePanel));
        return true;
    }

    @Override
    public void onBackPressed() {
        // Badges are redrawn on every back press, since the screen underneath may show different
        // counts.
        invalidateOptionsMenu();
        // Double-press check. With a press at 1000 ms, a second press at 1150 ms gives 1200 >
        // 1150, so the app exits. A second press at 1300 ms counts as a new single press.
        if (backPressedTime + 200 > System.currentTimeMillis()) {
            super.onBackPressed();
            finish();
        } else {
            if (main_home_page) {
                Toast.makeText(getBaseContext(), "Double press to exit.", Toast.LENGTH_LONG).show();
            } else {
                // Pops the platform fragment manager, then the default back handling pops the
                // support back stack, or finishes the activity when that stack is empty.
                getFragmentManager().popBackStack();
                super.onBackPressed();
            }
        }
        // Updated after every press, including the one that exits.
        backPressedTime = System.currentTimeMillis();
    }

    @Override
    public void onChangeCartItemsCounts() {
        // Rebuilds the menu, so onCreateOptionsMenu redraws the cart badge from the stored count.
        invalidateOptionsMenu();
    }

    @Override
    public void onChangeCartItemsCount() {
    }

    @Override
    public void onChangeFilterItemsCount() {
        // Rebuilds the menu so the filter badge shows the newly stored count.
        invalidateOptionsMenu();
    }

    public void getPaidOrderData(String razorpay_payment_id) {
        // A new Retrofit instance is built on each call. The scalars converter returns the body as
        // a raw String, which is then parsed by hand as JSON.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface postInterface = retrofit.create(PostInterface.class);
        // Every newline is removed from the hash before sending it. User and order IDs come from
        // preferences, so they must have been stored before the payment started.
        Call<String> rupeeCall = postInterface.paidOrder(Utility.getHash(this).replace("\n", ""), myPrefs.getUserID(getApplicationContext()), myPrefs.getOrderID(getApplicationContext()), razorpay_payment_id);
        rupeeCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = jsonObject.getString("success");
                            // Success needs both the numeric success code and a msg equal,
                            // ignoring case, to the exact text with its leading and trailing
                            // spaces. Only then is the download screen opened in place of the
                            // current top screen.
                            if (Integer.parseInt(success) == SUCCESS_CODE) {
                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                String msg = dataJsonObject.getString("msg");
                                if (msg.equalsIgnoreCase(" Payment done successfully ")) {
                                    Toast.makeText(getApplicationContext(), "Payment done successfully : " + razorpay_payment_id, Toast.LENGTH_LONG).show();
                                    getSupportFragmentManager().popBackStackImmediate();
                                    getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new DownloadDesignFragment()).addToBackStack(null).commit();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "No data found !", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                } else {
                    // Non-2xx responses: the unauthorized code shows a toast; any other code is
                    // only logged.
                    if (response.raw().code() == UNAUTH_CODE) {
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(MainActivity.this, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    } else
                        Log.i("onEmptyResponse", "Returned empty response");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as getPaidOrderData, but through the single-order endpoint.
     */
    public void getPaidSingleOrderData(String razorpay_payment_id) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface postInterface = retrofit.create(PostInterface.class);
        Call<String> rupeeCall = postInterface.paidSingleOrder(Utility.getHash(this).replace("\n", ""), myPrefs.getUserID(getApplicationContext()), myPrefs.getOrderID(getApplicationContext()), razorpay_payment_id);
        rupeeCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = jsonObject.getString("success");
                            if (Integer.parseInt(success) == SUCCESS_CODE) {
                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                String msg = dataJsonObject.getString("msg");
                                if (msg.equalsIgnoreCase(" Payment done successfully ")) {
                                    Toast.makeText(getApplicationContext(), "Payment done successfully : " + razorpay_payment_id, Toast.LENGTH_LONG).show();
                                    getSupportFragmentManager().popBackStackImmediate();
                                    getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new DownloadDesignFragment()).addToBackStack(null).commit();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "No data found !", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                } else {
                    if (response.raw().code() == UNAUTH_CODE) {
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(MainActivity.this, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    } else
                        Log.i("onEmptyResponse", "Returned empty response");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as getPaidOrderData, but through the wallet endpoint; on success it shows a wallet
     * message and opens WalletFragment.
     */
    public void getPaidWalletData(String razorpay_payment_id) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface postInterface = retrofit.create(PostInterface.class);
        Call<String> rupeeCall = postInterface.paidWallet(Utility.getHash(this).replace("\n", ""), myPrefs.getUserID(getApplicationContext()), myPrefs.getOrderID(getApplicationContext()), razorpay_payment_id);
        rupeeCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String success = jsonObject.getString("success");
                            if (Integer.parseInt(success) == SUCCESS_CODE) {
                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                String msg = dataJsonObject.getString("msg");
                                if (msg.equalsIgnoreCase(" Payment done successfully ")) {
                                    Toast.makeText(getApplicationContext(), "Amount added Successful in Wallet  : " + razorpay_payment_id, Toast.LENGTH_LONG).show();
                                    getSupportFragmentManager().popBackStackImmediate();
                                    getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new WalletFragment()).addToBackStack(null).commit();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "No data found !", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                } else {
                    if (response.raw().code() == UNAUTH_CODE) {
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(MainActivity.this, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    } else
                        Log.i("onEmptyResponse", "Returned empty response");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {

        try {
            // The server call inside each case is asynchronous, so the reload call after it runs
            // before the server has answered.
            switch (payment_type) {
                case "cart":
                    // For a cart payment, the stored cart count is zeroed and the badge redrawn
                    // before the server confirms the payment.
                    myPrefs.setCartItemCount(getApplicationContext(), 0);
                    invalidateOptionsMenu();
                    getPaidOrderData(razorpayPaymentId);
                    ((ReloadFragment) getApplicationContext()).reloadDownloadFragment();
                    break;
                case "single_product":
                    getPaidSingleOrderData(razorpayPaymentId);
                    ((ReloadFragment) getApplicationContext()).reloadDownloadFragment();
                    break;
                case "wallet":
                    getPaidWalletData(razorpayPaymentId);
                    ((ReloadFragment) getApplicationContext()).reloadWalletFragment();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPaymentError(int code, String response) {
        try {
            // Shows the payment SDK's error code and response text together in one toast.
            Toast.makeText(getApplicationContext(), "Payment failed: " + code + " " + response, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }

    @Override
    public void changeProfileImage() {

        if (myPrefs.getImgUrl(getApplicationContext()).equalsIgnoreCase("")) {
            headerImage.setImageResource(R.drawable.galvedex_final_logo);
        } else {
            Picasso.with(this)
                    .load(myPrefs.getImgUrl(getApplicationContext()))
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.logo)
                    .error(R.drawable.logo)
                    .transform(new CircleTransform())
                    .into(headerImage);
        }
    }


    /**
     * Static nested task, so it holds no implicit reference to an activity and reaches the UI only
     * through the static fields. The file URL is passed as the first execute argument.
     */
    public static class DownloadFileFromURL extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * Empty until doInBackground builds the target path; reset to empty on any exception and
         * returned as the task result.
         */
        String pathFile = "";
        String fileName = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the download. The bar ranges from 0 to 100.
            // Cancelling the dialog only closes it; the task keeps running.
            pd = new ProgressDialog(mainActivity, R.style.MyAlertDialogStyle);
            pd.setTitle("Downloading...");
            pd.setMessage("Please wait.");
            pd.setMax(100);
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setCancelable(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            // Takes the text after the last '/'. For example, "a/b/c.zip" gives "c.zip". A string
            // with no '/' is used whole, because lastIndexOf returns -1 and the substring starts
            // at 0.
            fileName = String.valueOf(f_url[0]).substring(String.valueOf(f_url[0]).lastIndexOf('/') + 1);
            try {
                File root = Environment.getExternalStorageDirectory();
                // Files go into a "Galvedex" folder on external storage. An existing file of the
                // same name is overwritten.
                File dir = new File(root, "Galvedex");
                if (!dir.exists())
                    dir.mkdirs();

                pathFile = dir + "/" + fileName;

                URL url = new URL(f_url[0]);
                // This connection only supplies the content length; the bytes are read through the
                // separate stream opened by url.openStream().
                URLConnection conection = url.openConnection();
                conection.connect();
                // getting file length
                int lengthOfFile = conection.getContentLength();


                // input stream to read file
                InputStream input = new BufferedInputStream(url.openStream());
                // Output stream to write file
                FileOutputStream output = new FileOutputStream(pathFile);

                // The file is copied in chunks of up to 1024 bytes.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is bytes read times 100, divided by the length. With a 2048-byte
                    // file it reports 50, then 100. total is a long, so total * 100 cannot
                    // overflow int on large files.
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }


                // Flushed and closed only on the success path, after the loop has hit end of
                // stream.
                output.flush();
                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
                pathFile = "";
            }
            // The path is empty after a failure.
            return pathFile;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Progress travels as a String, so it is parsed back to an int for the bar.
            pd.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String strFile) {
            // The dialog is dismissed on every outcome. The toast reports failure when the
            // returned path is empty, because doInBackground clears it on any exception.
            if (pd != null) {
                pd.dismiss();
            }
            Toast.makeText(context, strFile.isEmpty() ? "Download failed" : context.getString(R.string.download_complete_msg), Toast.LENGTH_LONG).show();
        }
    }

}
