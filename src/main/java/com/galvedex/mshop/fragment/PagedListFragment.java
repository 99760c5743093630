/*
 * Base for screens that show a server list page by page in a RecyclerView. onCreateView clears the
 * shared rows list, builds the subclass adapter and requests offset 0. A scroll listener then
 * requests the offset equal to rows.size() once the last item is on screen. Each reply is parsed
 * with org.json, mapped element by element to rowClass with Gson, appended to rows and shown
 * through notifyDataSetChanged. The loading flag blocks further scroll requests from the moment
 * one is sent until a reply with success arrives.
 */
package com.galvedex.mshop.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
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
 * The screens that list the user's rows (wallet history, sales, designs) in pages of 20 rows;
 * scrolling to the end asks for the next page. Each screen names its call, its rows and its
 * adapter.
 */
public abstract class PagedListFragment<T> extends Fragment {

    /**
     * Shared with subclasses, which hand it to their adapters. It is final and only cleared or
     * appended to, so adapters keep seeing the same list.
     */
    protected final ArrayList<T> rows = new ArrayList<>();
    /**
     * The class Gson maps each data element to, for example ManageProduct.class.
     */
    private final Class<T> rowClass;
    private final String emptyMessage;
    private RecyclerView.Adapter<?> adapter;
    private Prefs myPrefs;
    private LinearLayoutManager mLayoutManager;
    private RelativeLayout progressBar;
    private View root;

    //pagination variables
    private boolean loading = true;
    /**
     * Values from the latest scroll check, used only inside onScrolled.
     */
    private int pastVisibleItems, visibleItemCount, totalItemCount;

    PagedListFragment(Class<T> rowClass, String emptyMessage) {
        this.rowClass = rowClass;
        this.emptyMessage = emptyMessage;
    }

    /**
     * Called once per onCreateView, after rows is cleared. The adapter must read rows for appended
     * pages to appear.
     */
    abstract RecyclerView.Adapter<?> createAdapter();

    /**
     * Returns the call for one page. skipCount is the offset as a decimal string, for example "40"
     * for the third page of 20.
     */
    abstract Call<String> page(PostInterface api, String token, String userId, String skipCount);

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_paged_list, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        MainActivity.main_home_page = false;
        myPrefs = new Prefs(getContext());
        progressBar = root.findViewById(R.id.progress_bar);
        ((TextView) root.findViewById(R.id.empty_msg)).setText(emptyMessage);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_list);

        // The fragment instance, and rows with it, can outlive its view, for example when it
        // returns from the back stack. Without clearing, the first page would be appended a second
        // time.
        rows.clear();
        mLayoutManager = new LinearLayoutManager(getContext());
        adapter = createAdapter();
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // Requested before the scroll listener is attached.
        loadPage(0);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Skips the zero-distance callbacks RecyclerView sends after layout, so only a
                // real downward scroll can load more.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    // Fires when the visible count plus the first visible position reaches the
                    // total, meaning the last item is on screen. For example, 8 visible from
                    // position 12 of 20 rows gives 20 >= 20.
                    if (loading && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        // Cleared before the request so further scroll events are ignored. Only a
                        // reply with success sets it again; after an error or failure it stays
                        // false and scrolling requests no more pages.
                        loading = false;
                        // The offset is the number of rows already loaded, for example 40 after
                        // two full pages.
                        loadPage(rows.size());
                    }
                }
            }
        });

        // Required for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The activity's menu must contain cart, search, filter and reset items, since findItem
        // returns null for an id it lacks.
        menu.findItem(R.id.cart).setVisible(true);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.filter).setVisible(false);
        menu.findItem(R.id.reset).setVisible(false);
    }

    // requests up to 20 rows from offset skip_count and appends them
    private void loadPage(int skip_count) {
        // Shown for every page, including scroll-triggered ones, and hidden again in both
        // callbacks.
        progressBar.setVisibility(View.VISIBLE);
        PostInterface api = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(PostInterface.class);
        // The subclass chooses the endpoint, and the offset is turned into a string here.
        Call<String> call = page(api, Utility.getHash(getActivity()).replace("\n", ""), myPrefs.getUserID(getContext()), String.valueOf(skip_count));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Hidden before any check, so every reply, including one with an error code,
                // clears the spinner.
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject responseObject = new JSONObject(response.body());
                            // Any other success value appends nothing and does not reset loading,
                            // so after a scroll-triggered request such a reply stops further ones.
                            if (Integer.parseInt(responseObject.getString("success")) == SUCCESS_CODE) {
                                JSONArray jsonArray = responseObject.getJSONArray("data");
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    rows.add(gson.fromJson(jsonArray.get(i).toString(), rowClass));
                                }
                                // Rebinds the whole list after the new rows are appended at its
                                // end.
                                adapter.notifyDataSetChanged();
                                // Re-enabled only after a page is appended, so further scrolling
                                // can request the next one.
                                loading = true;
                            }
                        } catch (JSONException e) {
                            // Malformed JSON appends nothing, but the empty message below is still
                            // updated.
                            e.printStackTrace();
                        }
                        // An empty first page says there are no rows.
                        root.findViewById(R.id.empty_msg).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                } else if (response.raw().code() == UNAUTH_CODE) {
                    Log.e("TAG", "Unauthorized access");
                    Toast.makeText(getContext(), "Unauthorized access", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                // A transport failure leaves loading unchanged and only shows this toast.
                Toast.makeText(getContext(), "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
