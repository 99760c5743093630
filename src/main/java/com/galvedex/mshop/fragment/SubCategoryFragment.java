/*
 * Loads the stored subcategory's products 20 at a time into a two-column grid. getProducts builds
 * its request through the overridable productsCall, using the count of products already loaded as
 * the offset. It appends the parsed products to the shared list and refreshes the adapter. The
 * scroll listener calls getProducts again when the end of the grid is visible, gated by loading.
 * That flag is cleared when a scroll-triggered request starts and set again only when a page
 * brings at least one product, so an empty page ends paging. SubCategoryByVendorsFragment
 * overrides productsCall to page a vendor's products instead.
 */
package com.galvedex.mshop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.adapter.ProductAdapter;
import com.galvedex.mshop.beans.Product;
import com.galvedex.mshop.network.PostInterface;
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
 * Products of the subcategory stored in Prefs, in a two-column grid that asks for the next 20
 * when the user scrolls to the end. After FilterFragment's apply, only products of the checked
 * filters are asked for.
 */
public class SubCategoryFragment extends Fragment implements ProductAdapter.Listener {

    /**
     * Protected so that subclasses can read Prefs in their own productsCall.
     */
    protected Prefs myPrefs;
    private Context context;
    private RecyclerView.LayoutManager layoutManager;
    private ProductAdapter adapter;
    private ArrayList<Product> products;
    private RelativeLayout progressBar;
    /**
     * True at the start so the first scroll to the end can ask for page two. It stays false while
     * a scroll-triggered request is pending and after an empty page.
     */
    private boolean loading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sub_category, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        MainActivity.main_home_page = false;
        context = getContext();
        myPrefs = new Prefs(context);
        products = new ArrayList<>();
        progressBar = (RelativeLayout) root.findViewById(R.id.progress_bar);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view_sub_category);
        adapter = new ProductAdapter(getActivity(), products);
        adapter.setListener(this);
        recyclerView.setHasFixedSize(false);
        // GridLayoutManager extends LinearLayoutManager, so the cast in the scroll listener holds.
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down with the last product on screen asks once for the next page;
                // loading turns true again only when a page with products arrives.
                if (dy > 0 && loading && layoutManager.getChildCount()
                        + ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() >= layoutManager.getItemCount()) {
                    // Example: 6 children shown, first visible position 14, item count 20. Since 6
                    // + 14 >= 20, the next page is requested with start_from "20". While the list
                    // is still empty the sum is 0 + -1, so no request fires.
                    loading = false;
                    getProducts();
                }
            }
        });
        // The first page goes out at offset 0 because the list is still empty.
        getProducts();
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Cart, search and filter are shown; reset is hidden.
        menu.findItem(R.id.cart).setVisible(true);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.filter).setVisible(true);
        menu.findItem(R.id.reset).setVisible(false);
    }

    /**
     * MainActivity leaves the filter item to this screen: it opens the filters of the stored
     * subcategory.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter) {
            // FilterFragment is added over this screen in home_layout and put on the back stack,
            // so back removes it and shows this grid again.
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new FilterFragment()).addToBackStack(null).commit();
            // Returning true consumes the click so it is not handled further.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The request for the page of 20 that starts at start_from.
     */
    protected Call<String> productsCall(PostInterface service, String token, String startFrom) {
        // The subcategory id is read from Prefs on each page request.
        String cid = myPrefs.getSubCategoryId(context);
        // The static flag on FilterFragment switches to the filtered request. That request takes
        // the checked filters from Prefs with the same offset and page size.
        if (FilterFragment.pass_from_filter)
            return service.getProductsFilter(token, cid, startFrom, "20", myPrefs.getCheckedFilters(context));
        return service.getProducts(token, cid, startFrom, "20");
    }

    /**
     * The offset sent is the count of products already loaded, so pages are appended.
     */
    private void getProducts() {
        progressBar.setVisibility(View.VISIBLE);
        // A new Retrofit client is built for each page. The scalars converter delivers the body as
        // a String for JSONObject.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // The offset is the count of products loaded so far, sent as a string. For example, after
        // two full pages it is "40".
        Call<String> call = productsCall(retrofit.create(PostInterface.class), Utility.getHash(getActivity()).replace("\n", ""), products.size() + "");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // success 0 or a JSON null "data" adds nothing and leaves loading false.
                        if (Integer.parseInt(jsonObject.getString("success")) == SUCCESS_CODE && !jsonObject.isNull("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            Gson gson = new Gson();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                // Each array element is turned back into JSON text and mapped to a
                                // Product with Gson.
                                products.add(gson.fromJson(jsonArray.get(j).toString(), Product.class));
                            }
                            adapter.notifyDataSetChanged();
                            // A page with zero products leaves loading false, so further scrolling
                            // sends no more requests.
                            loading = jsonArray.length() > 0;
                        }
                        // Runs after any parsed reply, including one that is not a success, and
                        // shows the toast whenever nothing has been loaded at all.
                        if (products.isEmpty())
                            Toast.makeText(context, "No products found", Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.raw().code() == UNAUTH_CODE) {
                    Log.e("TAG", "Unauthorized access");
                    Toast.makeText(context, "Unauthorized access", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed page leaves loading false when scrolling triggered it, so this grid
                // asks for no more pages.
                progressBar.setVisibility(View.GONE);
                Log.i("INFO", "ERROR:  " + t.getMessage());
                Toast.makeText(context, "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public ArrayList<Product> getProductList() {
        return products;
    }
}
