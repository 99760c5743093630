/*
 * Shows one product's details and lets a logged-in user add it to the cart or buy it. When the
 * view is created, it requests the product whose id is stored in Prefs. The reply fills the name,
 * price and description, an auto-scrolling image pager and a list of label/value spec rows, and
 * can also show a vendor profile block. Add to Cart and Buy Now need a positive stored user id;
 * otherwise a login dialog appears. Both network methods run asynchronously, their callbacks write
 * into views and lists set up in onCreateView, and each callback path hides the progress overlay.
 */
package com.galvedex.mshop.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.galvedex.mshop.Interface.AddorRemoveCartCount;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.ContactDetailActivity;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.adapter.ProductFilterAdapter;
import com.galvedex.mshop.adapter.ViewPagerThumb;
import com.galvedex.mshop.beans.ProductDetailFilter;
import com.galvedex.mshop.beans.ProductImages;
import com.galvedex.mshop.network.PostInterface;
import com.galvedex.mshop.util.AutoScrollViewPager;
import com.galvedex.mshop.util.CircleTransform;
import com.galvedex.mshop.util.Prefs;
import com.galvedex.mshop.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import static com.galvedex.mshop.network.HttpParam.SUCCESS_CODE;
import static com.galvedex.mshop.network.HttpParam.UNAUTH_CODE;

/**
 * Must be hosted by an Activity that is an AppCompatActivity with a support action bar, and that
 * implements AddorRemoveCartCount, because the code casts the host to each of these.
 */
public class ProductDetailFragment extends Fragment {

    /**
     * Source of the stored user id, product id and cart count. It is created in onCreateView, so
     * no network method may run before that.
     */
    private Prefs myPrefs;
    private Context context;
    private Float product_price;
    /**
     * The inflated layout is kept so the details callback can look up the vendor profile views
     * after onCreateView has returned.
     */
    private View root;

    /**
     * Overlay shown while a request is in flight and hidden on every response, error and failure
     * path.
     */
    private RelativeLayout progressbar;
    private Timer timer;

    //Cart Icon
    private int cartCount = 0;
    //UI Elements
    private ViewPagerThumb adapter;
    /**
     * Both buttons run addToCart only when the stored user id parses to an integer greater than
     * zero.
     */
    private Button btnAddToCart, btnBuyNow;
    private TextView productName, productPrice, productDescription;
    /**
     * Spec list shown under the description. It is filled only once the details response arrives.
     */
    private ListView listView;
    private ProductFilterAdapter productFilterAdapter;

    //Product Items List
    private ArrayList<ProductDetailFilter> productDetailFilters;

    /**
     * Scratch reference reused for each row being built; each row is a new object added to
     * productDetailFilters.
     */
    private ProductDetailFilter productDetailFilter;
    //Image List
    private ArrayList<String> imageUrls;

    private int currentPos = 0;

    public ProductDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Kept for the network callbacks, which can run after the fragment is detached.
        context = getContext();
        // The third argument is false, so the fragment manager attaches the view and the inflater
        // does not.
        root = inflater.inflate(R.layout.fragment_product_detail, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        // Prefs and the cart count are read before productDetails is called, because that request
        // needs the stored product id.
        myPrefs = new Prefs(getContext());
        // Clears the shared MainActivity.main_home_page flag while this screen is built.
        MainActivity.main_home_page = false;

        //Cart Count
        cartCount = myPrefs.getCartItemCount(getContext());
        //Reset search-from-home flag
        MainHomeFragment.searchedFromHome = false;

        //Progressbar
        progressbar = root.findViewById(R.id.progress_bar);

        //UI Elements
        btnAddToCart = root.findViewById(R.id.btn_product_detail_add_to_cart);
        // The views are looked up before productDetails runs, because its callback writes into
        // them.
        btnBuyNow = root.findViewById(R.id.btn_product_detail_buy_now);
        productName = root.findViewById(R.id.product_detail_product_name);
        productPrice = root.findViewById(R.id.product_detail_product_price);
        productDescription = root.findViewById(R.id.product_detail_product_details);

        //Creating a new List
        productDetailFilters = new ArrayList<>();

        //ListView
        listView = root.findViewById(R.id.product_detail_design_specification_list_view);

        // Scrolls to the top so the screen opens at the image pager and not at a restored
        // position.
        ScrollView myScrollView = root.findViewById(R.id.scroll_view);
        myScrollView.smoothScrollTo(0, 0);

        // Without this call, onPrepareOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true);
        //Creating a new List
        imageUrls = new ArrayList<>();
        //ProductDetails

        productDetails();
        //View Pager
        AutoScrollViewPager viewPager = root.findViewById(R.id.view_pager_product_detail);
        // The adapter is built over the still empty imageUrls list. The details callback adds the
        // image URLs and then notifies this adapter.
        adapter = new ViewPagerThumb(getContext(), imageUrls);
        viewPager.setAdapter(adapter);
        viewPager.startAutoScroll();
        // Slides advance every 3000 ms, wrap from the last image back to the first, and stop once
        // the user touches the pager.
        viewPager.setInterval(3000);
        viewPager.setCycle(true);
        viewPager.setStopScrollWhenTouch(true);


        // Resets the stored filter count to zero each time this screen is created.
        myPrefs.setFilterItemCount(getContext(), 0);

        //Set UI Elements Listener
        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored id must parse as an integer, and a value of zero or less counts as
                // not logged in.
                if (Integer.parseInt(myPrefs.getUserID(getContext())) > 0) {
                    addToCart();
                    // Asks the host to rebuild the options menu, which runs onPrepareOptionsMenu
                    // again.
                    getActivity().invalidateOptionsMenu();
                } else {
                    showLoginDialog();
                }

            }
        });

        btnBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login test as Add to Cart.
                if (Integer.parseInt(myPrefs.getUserID(getContext())) > 0) {
                    addToCart();
                    // The checkout fragment is added right after the cart request is enqueued,
                    // without waiting for its reply. It is pushed onto the back stack so Back
                    // returns here.
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new CheckoutSingleProductFragment()).addToBackStack(null).commit();
                } else {
                    showLoginDialog();
                }

            }
        });


        return root;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Every one of these ids must be in the host's menu, or findItem returns null. Cart and
        // search are shown; filter and reset are hidden on this screen.
        menu.findItem(R.id.cart).setVisible(true);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.filter).setVisible(false);
        menu.findItem(R.id.reset).setVisible(false);
    }

    /**
     * Shows a login prompt when the user tries to buy without a positive stored user id.
     */
    void showLoginDialog() {
        // Built with the app's AlertDialogTheme style on the fragment's current context.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        alertDialogBuilder.setTitle("Alert!");

        // set dialog message
        alertDialogBuilder
                .setMessage("Please Login or Create New Account to Purchase this Design")
                .setCancelable(false)
                .setPositiveButton("Login/Create Account", new DialogInterface.OnClickListener() {
                    // Opens ContactDetailActivity as the login or sign-up route. This fragment
                    // stays underneath.
                    public void onClick(DialogInterface dialog, int id) {

                        startActivity(new Intent(getContext(), ContactDetailActivity.class));


                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog, and the product stays unpurchased.
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    //Get ProductDetails
    private void productDetails() {

        // The overlay stays visible until one of the callback branches hides it.
        progressbar.setVisibility(View.VISIBLE);

        // The scalars converter hands the body over as a raw String, which is then parsed by hand
        // with org.json.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        PostInterface api = retrofit.create(PostInterface.class);

        // Strips every newline from the hash before sending it with the stored product id.
        Call<String> call = api.getProductDetails(Utility.getHash(getActivity()).replace("\n", ""), myPrefs.getProductId(getContext()));

        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // There are three outcomes: an HTTP success with a body is parsed, an HTTP success
                // with a null body only hides the overlay, and an HTTP error toasts only for
                // UNAUTH_CODE.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response.body());
                            // The success flag comes as a string and must parse as an integer. Any
                            // JSON error in this block is only logged, after which the overlay is
                            // hidden.
                            int responseCode = Integer.parseInt(jsonObject.getString("success"));

                            if (responseCode == SUCCESS_CODE) {
                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                Gson gson = new Gson();
                                // Only the first element of data is used.
                                final JSONObject jsonData = dataArray.getJSONObject(0);
                                productName.setText(jsonData.getString("name"));
                                // Shows the price after the Indian rupee sign; for example "499"
                                // becomes "₹ 499".
                                productPrice.setText("\u20B9" + " " + jsonData.getString("price"));
                                product_price = Float.parseFloat(jsonData.getString("price"));
                                // The details field may contain HTML markup, which Html.fromHtml
                                // renders as styled text.
                                productDescription.setText(Html.fromHtml(jsonData.getString("details")));
                                JSONArray jsonImageArray = (JSONArray) jsonData.get("images");
                                Gson gsonImage = new Gson();

                                // Each image entry is mapped to ProductImages, and only its main
                                // URL goes into the pager list, in array order.
                                for (int i = 0; i < jsonImageArray.length(); i++) {
                                    ProductImages productImages = gsonImage.fromJson(jsonImageArray.get(i).toString(), ProductImages.class);
                                    imageUrls.add(productImages.getMain());

                                }

                                //Create First Entry into ListView
                                productDetailFilter = new ProductDetailFilter();
                                // Design Code is always the first row, and its value is the
                                // product id.
                                productDetailFilter.setKeys("Design Code");
                                productDetailFilter.setValues(jsonData.getString("product_id"));
                                productDetailFilters.add(productDetailFilter);


                                // Walks every top-level key of the product. Only stitch, heights
                                // and width, matched without regard to case, add rows, in the
                                // order keys() yields them.
                                Iterator i = jsonData.keys();


                                while (i.hasNext()) {
                                    String key = i.next() + "";

                                    //Stitch
                                    if (key.equalsIgnoreCase("stitch")) {
                                        String value = jsonData.getString(key);
                                        // getString turns a JSON null into the string "null", so
                                        // this skips null, empty and "0" values. For example,
                                        // stitch "0" adds no row, while stitch "Semi" with
                                        // stitch_text "Stitch" adds the row Stitch → Semi.
                                        if (!(jsonData.getString(key)).equals("null") && !(jsonData.getString(key)).equals("") && !(jsonData.getString(key)).equalsIgnoreCase("0")) {
                                            productDetailFilter = new ProductDetailFilter();
                                            productDetailFilter.setKeys(jsonData.getString("stitch_text"));
                                            productDetailFilter.setValues(jsonData.getString(key + ""));
                                            productDetailFilters.add(productDetailFilter);
                                        }

                                    }
                                    //Height
                                    else if (key.equalsIgnoreCase("heights")) {
                                        String value = jsonData.getString(key);
                                        // Same rule for heights: the label comes from heights_text
                                        // and the value from heights.
                                        if (!(jsonData.getString(key)).equals("null") && !(jsonData.getString(key)).equals("") && !(jsonData.getString(key)).equalsIgnoreCase("0")) {
                                            productDetailFilter = new ProductDetailFilter();
                                            productDetailFilter.setKeys(jsonData.getString("heights_text"));
                                            productDetailFilter.setValues(jsonData.getString(key + ""));
                                            productDetailFilters.add(productDetailFilter);
                                        }

                                    }

                                    //Width
                                    else if (key.equalsIgnoreCase("width")) {

                                        String value = jsonData.getString(key);
                                        // Same rule for width, labelled by width_text. A width of
                                        // "0" is skipped, and "42" with width_text "Width" gives
                                        // Width → 42.
                                        if (!(jsonData.getString(key)).equals("null") && !(jsonData.getString(key)).equals("") && !(jsonData.getString(key)).equalsIgnoreCase("0")) {
                                            productDetailFilter = new ProductDetailFilter();
                                            productDetailFilter.setKeys(jsonData.getString("width_text"));
                                            productDetailFilter.setValues(jsonData.getString(key + ""));
                                            productDetailFilters.add(productDetailFilter);
                                        }

                                    }

                                }


                                //Add JsonObject Values
                                JSONObject jsonFilters = jsonData.getJSONObject("filters");
                                // Each entry in filters becomes a row whose label is its key as
                                // sent, using the same null, empty and "0" skip rule.
                                i = jsonFilters.keys();
                                while (i.hasNext()) {
                                    String key = i.next() + "";
                                    if (!(jsonFilters.getString(key)).equals("null") && !(jsonFilters.getString(key)).equals("") && !(jsonFilters.getString(key)).equalsIgnoreCase("0")) {
                                        productDetailFilter = new ProductDetailFilter();
                                        productDetailFilter.setKeys(key);
                                        productDetailFilter.setValues(jsonFilters.getString(key + ""));
                                        productDetailFilters.add(productDetailFilter);
                                    }


                                }

                                //Show Profile

                                if (((jsonData.getString("profile_show")).equalsIgnoreCase("1")) && !(jsonData.getString("vendor_name")).equalsIgnoreCase("null") && !(jsonData.getString("vendor_name")).equalsIgnoreCase("")) {
                                    // The profile block appears only when profile_show is "1" and
                                    // vendor_name is neither empty nor "null". Otherwise it keeps
                                    // its layout visibility.
                                    LinearLayout layoutProfile = root.findViewById(R.id.layout_product_detail_user_profile);
                                    ImageView imageProfile = root.findViewById(R.id.image_product_detail_user_profile);
                                    TextView textProfile = root.findViewById(R.id.text_product_detail_user_profile_name);
                                    Button btnViewProfile = root.findViewById(R.id.btn_product_detail_user_profile_view);

                                    // These views come from root, which was kept for this
                                    // callback.
                                    layoutProfile.setVisibility(View.VISIBLE);
                                    textProfile.setText(jsonData.getString("vendor_name"));
                                    // An empty image path falls back to the bundled user icon, so
                                    // Picasso is never given an empty path. Both branches size and
                                    // crop the image to a circle the same way.
                                    if (!(jsonData.getString("profile_image")).equals("")) {
                                        Picasso.with(context).load(jsonData.getString("profile_image")).
                                                placeholder(R.drawable.ic_user)
                                                .error(R.drawable.ic_user)
                                                .resizeDimen(R.dimen.image_view_height_width, R.dimen.image_view_height_width)
                                                .centerInside()
                                                .transform(new CircleTransform())
                                                .into(imageProfile);
                                    } else {
                                        // Same sizing and circular crop, but loaded from the
                                        // drawable resource.
                                        Picasso.with(context).load(R.drawable.ic_user).
                                                placeholder(R.drawable.ic_user)
                                                .error(R.drawable.ic_user)
                                                .resizeDimen(R.dimen.image_view_height_width, R.dimen.image_view_height_width)
                                                .centerInside()
                                                .transform(new CircleTransform())
                                                .into(imageProfile);
                                    }

                                    // The listener keeps jsonData, so the vendor id is read from
                                    // this response when the button is tapped.
                                    btnViewProfile.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // The vendor id is written to Prefs before the vendor
                                            // fragment is added. It is pushed onto the back stack
                                            // so Back returns here.
                                            try {
                                                //Set Vendor Id in Prefs
                                                myPrefs.setTempVendorId(context, jsonData.getString("vendor_id"));

                                                //Open subCategory Fragment
                                                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new SubCategoryByVendorsFragment()).addToBackStack(null).commit();

                                            } catch (JSONException e) {
                                                // A missing vendor_id is only logged, and no
                                                // navigation happens.
                                                e.printStackTrace();
                                            }
                                        }
                                    });


                                }


                                //Notify Adapter
                                adapter.notifyDataSetChanged();

                                //ProductFilterAdapter
                                productFilterAdapter = new ProductFilterAdapter((Activity) context, productDetailFilters);

                                //Set Adapter to ListView
                                listView.setAdapter(productFilterAdapter);
                                //List View Height Adjust Function called
                                Utility.setListViewHeightBasedOnChildren(listView);


                                // The overlay is hidden only after the pager and the spec list
                                // have been filled.
                                progressbar.setVisibility(View.GONE);
                            } else {
                                // A success flag other than SUCCESS_CODE shows a no-data toast and
                                // leaves the views empty.
                                progressbar.setVisibility(View.GONE);
                                Toast.makeText(context, "No data found !", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e1) {
                            // A malformed reply leaves any partly filled views as they are and
                            // only hides the overlay.
                            e1.printStackTrace();
                            progressbar.setVisibility(View.GONE);
                        }
                    } else {
                        // A success status with no body fails quietly.
                        progressbar.setVisibility(View.GONE);
                    }
                } else {
                    // Only UNAUTH_CODE gets a message; other HTTP errors just hide the overlay.
                    if (response.raw().code() == UNAUTH_CODE) {
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(context, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    } else {
                        progressbar.setVisibility(View.GONE);
                    }
                }
            }

            // Any transport failure is reported as a lost connection, whatever the throwable is.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Uses the context saved in onCreateView rather than getContext.
                progressbar.setVisibility(View.GONE);
                Toast.makeText(context, "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Add product to cart
    private void addToCart() {

        // Posts the current product to the user's cart and refreshes the cart badge from the
        // reply.
        progressbar.setVisibility(View.VISIBLE);

        // A new Retrofit client is built on every call, configured the same way as in
        // productDetails.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        // Retrofit creates the PostInterface implementation that performs the cart request.
        PostInterface api = retrofit.create(PostInterface.class);

        // Same hash handling as productDetails. getUserID is passed as both user_id and the cart
        // token (unique_id).
        Call<String> call = api.addProductToCart(Utility.getHash(getActivity()).replace("\n", ""), myPrefs.getUserID(getContext()),
                myPrefs.getUserID(getContext()), myPrefs.getProductId(getContext()));
        // The reply is handled like the details reply: success flag first, then the data array.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only a successful HTTP status with a body reaches the cart-count update.
                if (response.isSuccessful()) {
                    // A null body only hides the overlay.
                    if (response.body() != null) {

                        // Any JSON error is only logged, and the overlay is hidden.
                        try {
                            // The raw String body is parsed by hand, as in productDetails.
                            final JSONObject jsonObject = new JSONObject(response.body());
                            // The success flag must parse as an integer.
                            int responseCode = Integer.parseInt(jsonObject.getString("success"));

                            // A flag other than SUCCESS_CODE shows the no-data toast further down.
                            if (responseCode == SUCCESS_CODE) {

                                // The new cart count is the length of data. For example, three
                                // entries give a count of 3, which is written to the
                                // MainHomeFragment static field and to Prefs, and then the host is
                                // told to redraw its badge.
                                JSONArray messageArray = (JSONArray) jsonObject.get("data");

                                //Update Cart Count
                                MainHomeFragment.cart_item_count = messageArray.length();
                                // The count is stored in Prefs before the host is notified, so the
                                // host reads the new value.
                                myPrefs.setCartItemCount(context, messageArray.length());
                                ((AddorRemoveCartCount) context).onChangeCartItemsCounts();

                                // The toast appears only after the count has been updated.
                                Toast.makeText(context, " Design Added Successfully in Cart.", Toast.LENGTH_LONG).show();
                                // The overlay is hidden last on success.
                                progressbar.setVisibility(View.GONE);
                            } else {
                                // A non-success flag does not change the stored cart count.
                                progressbar.setVisibility(View.GONE);
                                // The message is the same no-data toast used by productDetails.
                                Toast.makeText(context, "No data found !", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e1) {
                            // The failure is only logged, and the stored count stays the same.
                            e1.printStackTrace();
                            // The overlay is still hidden on a JSON error.
                            progressbar.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty body changes nothing except the overlay.
                        progressbar.setVisibility(View.GONE);
                    }
                } else {
                    // HTTP errors are handled as in productDetails.
                    if (response.raw().code() == UNAUTH_CODE) {
                        // The overlay is hidden before the toast.
                        progressbar.setVisibility(View.GONE);
                        // The toast appears only for UNAUTH_CODE.
                        Toast.makeText(context, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    } else {
                        // Other HTTP errors produce no message.
                        progressbar.setVisibility(View.GONE);
                    }
                }
            }

            // A transport failure leaves the cart count unchanged.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The overlay is hidden first.
                progressbar.setVisibility(View.GONE);
                // The toast uses the context saved in onCreateView.
                Toast.makeText(context, "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
