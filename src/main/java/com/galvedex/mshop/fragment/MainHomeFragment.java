/*
 * Builds the home screen: an auto-scrolling banner pager, a vertical list of categories each
 * carrying its subcategories, and two floating buttons that chat with or call
 * Utility.mobileNumber. Each view creation first resets filter state (checked filters, filter
 * count, FilterFragment.pass_from_filter) and sets static navigation flags read elsewhere. It then
 * fires two independent asynchronous requests: loadJSON fills banners and categories, and
 * getCartItems stores the cart size and redraws the toolbar. The call button goes through the
 * runtime CALL_PHONE permission, whose result returns in onRequestPermissionsResult.
 */
package com.galvedex.mshop.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.adapter.HomeHeadingAdapter;
import com.galvedex.mshop.adapter.ViewPagerAdapter;
import com.galvedex.mshop.beans.Banner;
import com.galvedex.mshop.beans.Category;
import com.galvedex.mshop.network.PostInterface;
import com.galvedex.mshop.util.AutoScrollViewPager;
import com.galvedex.mshop.util.Prefs;
import com.galvedex.mshop.util.Utility;

import java.util.ArrayList;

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
 * Registered as click listener for both floating buttons; onClick tells them apart by view id.
 */
public class MainHomeFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from the cart response. It is static so other classes can set it without this instance.
     */
    static int cart_item_count;
    /**
     * Static and reset to false on every home view creation.
     */
    static boolean passFromCategory = false;
    public static boolean passedFromHome = false;
    /**
     * Static; set to true whenever the home view is built.
     */
    public static boolean searchedFromHome = false;
    private View root;
    private ArrayList<Category> categories;
    /**
     * Banner image URLs; the pager adapter is bound to this list before it is filled.
     */
    private ArrayList<String> banners;
    private ViewPagerAdapter adapter;
    private RelativeLayout progressBar;
    private Context context;
    private FloatingActionButton fab_wa;
    private FloatingActionButton fab_call;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the call-permission reply.
     */
    private int PHONE_CALL_PERMISSION_REQ_CODE = 3;
    private Prefs myPrefs;

    public MainHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_main_home, container, false);
        context = getContext();
        passFromCategory = false;
        myPrefs = new Prefs(getContext());
        fab_wa = (FloatingActionButton) root.findViewById(R.id.fab_wa);
        fab_call = (FloatingActionButton) root.findViewById(R.id.fab_call);
        fab_wa.setOnClickListener(this);
        fab_call.setOnClickListener(this);
        // Clearing the checked filters and the count means filter selections made earlier do not
        // carry over after returning home.
        myPrefs.setCheckedFilters(getContext(), "");
        myPrefs.setFilterItemCount(getContext(), 0);
        progressBar = (RelativeLayout) root.findViewById(R.id.progress_bar);
        // Resets the static flag that FilterFragment's Apply sets.
        FilterFragment.pass_from_filter=false;
        searchedFromHome=true;
        // show action bar
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.show();
        // Static flag; FullScreenImageFragment sets it back to false.
        MainActivity.main_home_page=true;
        categories = new ArrayList<>();
        banners = new ArrayList<>();
        AutoScrollViewPager pager = (AutoScrollViewPager) root.findViewById(R.id.home_view_pager);
        // The adapter starts with an empty list; loadJSON appends banner URLs and notifies it.
        pager.setAdapter(adapter = new ViewPagerAdapter(getContext(), banners));
        pager.startAutoScroll();
        pager.setInterval(3000);
        pager.setCycle(true);
        pager.setStopScrollWhenTouch(true);
        loadJSON();
        setHasOptionsMenu(true);
        // Runs alongside loadJSON; the two replies may arrive in either order.
        getCartItems(getContext());
        return root;
    }

    /*
     * get cart Item
     * */
    private void getCartItems(Context context) {
        // A new Retrofit instance per request, with the scalars converter so the body comes back
        // as a raw String.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface postInterface = retrofit.create(PostInterface.class);
        // Stores the cart size both in the static field and in Prefs, then redraws the cart badge.
        // A non-success reply writes 0 to Prefs only and leaves the static value unchanged.
        Call<String> responseCall = postInterface.getCartProductList(Utility.getHash(getActivity()), new Prefs(context).getUserID(context), new Prefs(context).getUserID(context));
        responseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jO_cart_items = new JSONObject(response.body());
                            JSONArray jA_Cart_items;
                            Gson gson = new Gson();
                            if (Integer.parseInt(jO_cart_items.getString("success")) == SUCCESS_CODE) {
                                jA_Cart_items = jO_cart_items.getJSONArray("data");
                                // For example, a data array of 4 items gives a badge count of 4.
                                cart_item_count = jA_Cart_items.length();
                                new Prefs(context).setCartItemCount(context, jA_Cart_items.length());
                            } else {
                                new Prefs(context).setCartItemCount(context, 0);
                            }
                            ((AppCompatActivity) context).invalidateOptionsMenu();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                } else {
                    // Other non-2xx codes are ignored, and the badge keeps its previous value.
                    if (response.raw().code() == UNAUTH_CODE) {
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(context, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only logged; unlike loadJSON, no message is shown to the user.
                Log.e("TAG", "onFailure: " + t.getMessage());

            }
        });

    }

    /*
     * implement search, cart , reset, filter view in toolbar
     * */
    public void onPrepareOptionsMenu(Menu menu) {
        // On home, cart and search are shown and filter and reset are hidden, the reverse of
        // FilterFragment's choice for reset.
        menu.findItem(R.id.cart).setVisible(true);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.filter).setVisible(false);
        menu.findItem(R.id.reset).setVisible(false);
    }

    private void loadJSON() {
        // Hidden again after parsing, on a JSON error, on an HTTP error and on a network failure;
        // a 2xx reply with a null body leaves it visible.
        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface postInterface = retrofit.create(PostInterface.class);
        Call<String> responseCall = postInterface.getHome(Utility.getHash(getActivity()).replace("\n", ""), "1");
        responseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                /*
                 * data set into category model
                 * */
                    if (response.body() != null) {
                        try {
                            JSONObject jO_data_all = new JSONObject(response.body());
                            // The expected shape is data.banners.data for banners and
                            // data.categories.data for categories.
                            JSONObject jO_data = (JSONObject) jO_data_all.get("data");
                            JSONObject jO_banners_first = (JSONObject) jO_data.get("banners");
                            Gson gson = new Gson();
                            JSONArray jA_banner = (JSONArray) jO_banners_first.get("data");
                            for (int i = 0; i < jA_banner.length(); i++) {
                                Banner banner = gson.fromJson(jA_banner.get(i).toString(), Banner.class);
                                banners.add(banner.getImage());
                            }

                            // Notified before categories are parsed, so banners still show if
                            // category parsing later throws.
                            adapter.notifyDataSetChanged();
                            JSONObject jO_category_key = (JSONObject) jO_data.get("categories");
                            JSONArray jA_Categories = (JSONArray) jO_category_key.get("data");
                            for (int i = 0; i < jA_Categories.length(); i++) {
                                JSONObject jO_category = jA_Categories.getJSONObject(i);
                                Category category = gson.fromJson(jO_category.toString(), Category.class);
                                JSONArray jA_subCategories = (JSONArray) jO_category.get("sub");
                                for (int j = 0; j < jA_subCategories.length(); j++) {
                                    // Each "sub" entry becomes a Category attached to its parent
                                    // with addCategory, giving a two-level list.
                                    Category subCategory = gson.fromJson(jA_subCategories.getJSONObject(j).toString(), Category.class);
                                    category.addCategory(subCategory);
                                }

                                categories.add(category);
                            }
                            // The list is wired only after every category is parsed, with a new
                            // HomeHeadingAdapter for each response.
                            RecyclerView myrv = (RecyclerView) root.findViewById(R.id.my_recycler_view);
                            myrv.setHasFixedSize(false);
                            HomeHeadingAdapter myAdapter = new HomeHeadingAdapter(getContext(), categories);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                            myrv.setLayoutManager(linearLayoutManager);
                            myrv.setAdapter(myAdapter);
                            progressBar.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            // A parse error hides the spinner but leaves whatever banners were
                            // already added.
                            progressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (response.raw().code() == UNAUTH_CODE) {
                        progressBar.setVisibility(View.GONE);
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(context, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure only hides the spinner, with no message.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener; the call case is last, so it needs no break.
        switch (view.getId()) {
            case R.id.fab_wa:
                openWhatsApp(Utility.mobileNumber);
                break;
            case R.id.fab_call:
                requestCallPermission();
        }
    }

    private void requestCallPermission() {
        // Without CALL_PHONE already granted, the request goes out and the call happens only after
        // the user grants it.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions is used so that the reply reaches this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, PHONE_CALL_PERMISSION_REQ_CODE);
        } else {
            makeCall();
        }
    }

    private void openWhatsApp(String mobileNumber) {

        PackageManager packageManager = getActivity().getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which serves
            // as the installed check and leads to the toast.
            packageManager.getPackageInfo("com.whatsapp",  PackageManager.GET_META_DATA);
            // Spaces and plus signs are removed, so "+12 345 678" becomes "12345678";
            // stripSeparators then drops any remaining separators before the id suffix is added.
            String whatsAppNumber = mobileNumber.replace(" ", "").replace("+","");
            Intent whatsAppchatIntent = new Intent(Intent.ACTION_MAIN);
            whatsAppchatIntent.setPackage("com.whatsapp");
            // The component names the chat activity directly, so the chat opens without a chooser.
            whatsAppchatIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            whatsAppchatIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(whatsAppNumber) + "@s.whatsapp.net");
            getActivity().startActivity(whatsAppchatIntent);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getActivity(), "Whatsapp not installed.", Toast.LENGTH_SHORT).show();
            Log.e(getString(R.string.app_name), "ERROR_OPEN_MESSANGER" + e.toString());
        }


    }

    private void makeCall() {
        // ACTION_CALL dials at once instead of opening the dialer, which is why CALL_PHONE must be
        // granted first.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + Utility.mobileNumber));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PHONE_CALL_PERMISSION_REQ_CODE) {
            // An empty grantResults array, as when the request is interrupted, is treated the same
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makeCall();
                Log.i(getString(R.string.app_name), "Permission granted");
            } else {
                Log.e(getString(R.string.app_name), "Permission denied");
            }
        }
    }
}
