/*
 * Runs a product search for the entered text and shows the results in a two-column grid that loads
 * more pages as the user scrolls. The search button clears the shared products list and calls
 * getSearch at offset 0. The scroll listener calls it again with the current list size once the
 * last item is visible. The loading flag makes sure only one page request is in flight at a time.
 * getSearch appends each parsed Product to the same list the ProductAdapter was built with, and
 * the adapter also reads it through getProductList.
 */
package com.galvedex.mshop.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galvedex.mshop.Interface.AddorRemoveCartCount;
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
 * Implements ProductAdapter.Listener so that the adapter can reach the live product list.
 */
public class SearchFragment extends Fragment implements ProductAdapter.Listener {

    private Context context;
    /** Shown while a search or page request waits for its reply. */
    private ProgressDialog progressDoalog;
    private Button btnSearch;
    private EditText textSearchStr;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ProductAdapter adapter;
    private ArrayList<Product> products;
    /**
     * Starts true so the first scroll to the bottom may ask for a page; it is cleared when a page
     * request starts and set again when data arrives or the request fails.
     */
    private boolean loading = true;
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    private View root;
    private Prefs myPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_search, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        myPrefs = new Prefs(getContext());
        MainActivity.main_home_page = false;
        context = getContext();
        products = new ArrayList<>();
        btnSearch = root.findViewById(R.id.btn_search);
        textSearchStr = root.findViewById(R.id.txt_search_name);
        recyclerView = root.findViewById(R.id.recycler_view_search);
        // The adapter is given the products list itself, so clearing or appending to it must be
        // followed by a notify call for the grid to match.
        adapter = new ProductAdapter(getActivity(), products);
        adapter.setListener(this);
        recyclerView.setHasFixedSize(false);
        // A two-column grid; it extends LinearLayoutManager, which is why the cast in the scroll
        // listener holds.
        layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View currentFocusedView = getActivity().getCurrentFocus();
                // When nothing has focus, a fresh unattached View gives getWindowToken an object
                // to be called on, so the keyboard hide call still runs.
                if (currentFocusedView == null) currentFocusedView = new View(getActivity());
                inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
                // Empty text, or text made only of spaces, shows a toast and sends nothing.
                if (!textSearchStr.getText().toString().trim().equalsIgnoreCase("")) {
                    progressDoalog = new ProgressDialog(getContext(), R.style.MyAlertDialogStyle);
                    progressDoalog.setMessage("Please wait...");  progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDoalog.show();
                    // A new search starts from an empty list; offset 0 asks for its first page, and
                    // later pages are appended.
                    products.clear();
                    adapter.notifyDataSetChanged();
                    getSearch(textSearchStr.getText().toString().trim(), 0);
                } else {
                    Toast.makeText(context, "Please enter valid value in search box.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, so scrolling up never triggers a page load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if (loading) {
                        // Fires once the last item is on screen. For example, 4 visible children
                        // starting at position 16 with 20 items gives 20 >= 20. loading is cleared
                        // so later scroll events start no second request, and it returns to true
                        // when a data array arrives or the request fails.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            loading = false;
                            progressDoalog = new ProgressDialog(getContext(), R.style.MyAlertDialogStyle);
                            progressDoalog.setMessage("Please wait...");  progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDoalog.show();
                            // The offset sent is the count of products already loaded: 40 after two
                            // pages of 20.
                            getSearch(textSearchStr.getText().toString().trim(), products.size());
                        }
                    }
                }
            }
        });
        setHasOptionsMenu(true);
        myPrefs.getCartItemCount(getContext());
        ((AddorRemoveCartCount) getContext()).onChangeCartItemsCounts();
        return root;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Cart and search stay visible here, while filter and reset are hidden.
        menu.findItem(R.id.cart).setVisible(true);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.filter).setVisible(false);
        menu.findItem(R.id.reset).setVisible(false);
    }

    private void getSearch(String strSearchText, int startFrom) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop-api.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface service = retrofit.create(PostInterface.class);
        // The request sends the text, the offset as a string, the sub-category and temporary
        // vendor IDs from Prefs, and a fixed page size of "20".
        Call<String> call = service.getSearchedProduct(Utility.getHash(getActivity()).replace("\n", ""), strSearchText, startFrom + "", myPrefs.getSubCategoryId(getContext()), "20", myPrefs.getTempVendorId(getContext()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The field holds whichever dialog was created last, which is the one shown for
                // this request.
                progressDoalog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (Integer.parseInt(jsonObject.getString("success")) == SUCCESS_CODE) {
                                // A JSON null in data prints as "null" and is skipped; in that
                                // case loading stays false, so scrolling asks for no further page
                                // until a later reply brings an array.
                                if (!jsonObject.get("data").toString().equalsIgnoreCase("null")) {
                                    JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                                    Gson gson = new Gson();
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        Product product = gson.fromJson(jsonArray.get(j).toString(), Product.class);
                                        products.add(product);
                                    }
                                    // The grid is notified once after the whole page has been
                                    // appended, not once per item.
                                    adapter.notifyDataSetChanged();
                                    loading = true;
                                }
                            } else {
                                // Any success code other than SUCCESS_CODE only shows this toast;
                                // the list keeps what it already had.
                                Toast.makeText(context, "No Data Found!!!", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Among non-2xx replies, only UNAUTH_CODE is reported; any other status shows
                    // nothing.
                    if (response.raw().code() == UNAUTH_CODE) {
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(context, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                progressDoalog.dismiss();
                // A failed page may be asked for again by scrolling.
                loading = true;
                Toast.makeText(context, "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public ArrayList<Product> getProductList() {
        // Returns the live list rather than a copy, so the adapter sees each page as soon as it is
        // appended.
        return products;
    }

}
