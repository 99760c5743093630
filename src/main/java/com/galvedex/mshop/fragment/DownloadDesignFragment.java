/*
 * Lists the user's downloaded designs in a RecyclerView, 20 at a time, and shows the sum of their
 * prices. onCreateView refreshes the cart count and gives the adapter the shared downloads list.
 * It then starts two separate requests: myDownloads(0) for the first page and totalDownloads for
 * the price total. A scroll listener asks for the next page at offset downloads.size() once the
 * last item is in view, with the loading flag letting only one page request run at a time. Both
 * requests show and hide the same progress bar, and the adapter reads the list back through
 * getDownloadList.
 */
package com.galvedex.mshop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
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
import com.galvedex.mshop.Interface.AddorRemoveCartCount;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.activity.SplashActivity;
import com.galvedex.mshop.adapter.MyDownloadsAdapter;
import com.galvedex.mshop.beans.Download;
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

// this is my downloads fragment
public class DownloadDesignFragment extends Fragment implements MyDownloadsAdapter.Listener{

    private MyDownloadsAdapter adapter;
    private Prefs myPrefs;
    private Context context;
    private LinearLayoutManager mLayoutManager;
    /**
     * Shared with the adapter: myDownloads appends to it, getDownloadList hands out this same
     * list, and its size is the offset of the next page.
     */
    private ArrayList<Download> downloads;
    private RecyclerView recyclerViewMyDownloads;
    private RelativeLayout progressBar;
    private View root;

    /**
     * The sum of the prices of every download, built again from zero by each totalDownloads reply.
     */
    private float totalDownloadsPrice = 0;
    private TextView total_downloads;

    //pagination variables
    private boolean loading = true;
    /**
     * Read from the layout manager on each downward scroll to test whether the last item is in
     * view.
     */
    private int pastVisibleItems, visibleItemCount, totalItemCount;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the network callbacks, which can run after the fragment is detached.
        context = getContext();
        // Inflate the layout for this fragment
        SystemClock.sleep(500);
        SplashActivity splashActivity = new SplashActivity();
        // getCartItems is called on a new SplashActivity instance; the next statement then needs
        // the host to implement AddorRemoveCartCount, or the cast fails.
        splashActivity.getCartItems(getContext());

        ((AddorRemoveCartCount) getContext()).onChangeCartItemsCounts();
        root = inflater.inflate(R.layout.fragment_download_design, container, false);
        // One progress bar serves both myDownloads and totalDownloads, so whichever reply arrives
        // first hides it.
        progressBar = root.findViewById(R.id.progress_bar);

        myPrefs = new Prefs(getContext());
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        recyclerViewMyDownloads = root.findViewById(R.id.list_view_my_downloads);

        // Clears the static home-page flag of MainActivity, as ContactUsFragment also does.
        MainActivity.main_home_page = false;
        downloads = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getContext());
        // The adapter gets the same list instance that later pages are appended to.
        adapter = new MyDownloadsAdapter(getActivity(), downloads);
        /**
         * Set adapter listener
         */
        adapter.setListener(this);
        recyclerViewMyDownloads.setHasFixedSize(false);
        recyclerViewMyDownloads.setLayoutManager(mLayoutManager);
        recyclerViewMyDownloads.setAdapter(adapter);

        // Both requests start before total_downloads is looked up below; this works because
        // Retrofit runs their callbacks on the main thread, and they cannot run until onCreateView
        // has returned.
        myDownloads(0);
        totalDownloads();

        total_downloads = root.findViewById(R.id.text_total_download);
        //pagination for scrolling in recyclerview
        recyclerViewMyDownloads.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Upward scrolls, and passes with a dy of 0, never request a page.
                if(dy > 0){ //check for scroll down
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                    // The loading flag allows only one page request at a time. It is cleared when
                    // the last item comes into view and set again after a successful page or a
                    // failed request. If a page reports no success, it stays false and scrolling
                    // stops requesting pages.
                    if(loading){
                        // Example: with 20 items loaded, first visible position 14 and 6 items on
                        // screen, 6 + 14 = 20 >= 20, so the page at offset 20 is requested.
                        if((visibleItemCount+pastVisibleItems) >= totalItemCount){
                            loading = false;
                            myDownloads(downloads.size());
                        }
                    }
                }
            }
        });

        setHasOptionsMenu(true);
        return root;
    }

    //condition to hide and show the menu items
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null for an id that is missing from the host menu, so all four items
        // must exist there.
        menu.findItem(R.id.cart).setVisible(true);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.filter).setVisible(false);
        menu.findItem(R.id.reset).setVisible(false);
    }

    // function calling the my downloads api in background
    private void myDownloads(int limit_start) {
        // Shown for every page request, and each branch of the reply below hides it again.
        progressBar.setVisibility(View.VISIBLE);
        PostInterface api = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(PostInterface.class);

        // The page size is fixed at 20 and limit_start is the offset; both are sent as strings.
        Call<String> DownloadsResponseCall = api.getMyDownloads(Utility.getHash(getActivity()).replace("\n", ""), "" + myPrefs.getUserID(getActivity()), String.valueOf(limit_start),"20");
        DownloadsResponseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // request successful (status code 200, 201)
                    try {
                        if(response.body() != null) {

                            JSONObject responseObject = new JSONObject(response.body());

                            final int status = Integer.parseInt(responseObject.getString("success"));

                            // A response without success shows the empty message in place of
                            // the list when no downloads are loaded yet.
                            if (status == SUCCESS_CODE) {
                                JSONArray jsonArray = responseObject.getJSONArray("data");
                                Gson gson = new Gson();
                                Download downloadDetails;
                                // Each element is turned into a string so Gson can map it onto
                                // Download, and the items are appended after those already loaded.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    downloadDetails = gson.fromJson(jsonArray.get(i).toString(), Download.class);
                                    downloads.add(downloadDetails);

                                }
                                // loading is set again only after the list and the adapter are
                                // updated, so the next scroll can ask for the following page.
                                adapter.notifyDataSetChanged();
                                loading = true;
                                progressBar.setVisibility(View.GONE);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                if (downloads.isEmpty()) {
                                    // design_view is hidden and the empty message is shown in its
                                    // place.
                                    root.findViewById(R.id.design_view).setVisibility(View.GONE);

                                    root.findViewById(R.id.empty_msg_download_design).setVisibility(View.VISIBLE);
                                }
                            }
                        }else{
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    // Other HTTP error codes only hide the progress bar.
                    if(response.raw().code() == UNAUTH_CODE){
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(context, "Unauthorized access", Toast.LENGTH_SHORT).show();
                        return;

                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                loading = true;
                // Every failure shows this same message, not only a lost connection.
                Toast.makeText(context,"Internet connection not available",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Asks the server for all of the user's downloads and writes the sum of their prices into
     * total_downloads; unlike myDownloads, it does not check the success field.
     */
    private void totalDownloads() {
        progressBar.setVisibility(View.VISIBLE);
        PostInterface api = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(PostInterface.class);

        Call<String> downloadsAmountResponseCall = api.getDownloadsAmount(Utility.getHash(getActivity()).replace("\n", ""), "" + myPrefs.getUserID(getContext()));
        downloadsAmountResponseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // request successful (status code 200, 201)
                    try {
                        if(response.body() != null) {
                            JSONObject root = new JSONObject(response.body());

                            // A reply without a data array throws JSONException, which leaves the
                            // shown total as it was.
                            JSONArray jsonArray = root.getJSONArray("data");
                            Gson gson = new Gson();
                            Download downloadDetails;
                            // The reply holds every download, so the total starts again from 0,
                            // also when the view is created again.
                            totalDownloadsPrice = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {

                                downloadDetails = gson.fromJson(jsonArray.get(i).toString(), Download.class);
                                // For example, items priced 100 and 150 show "₹ 250.0", with float
                                // formatting adding ".0".
                                totalDownloadsPrice += downloadDetails.getPrice();

                            }
                            total_downloads.setText("₹ " +totalDownloadsPrice);
                            progressBar.setVisibility(View.GONE);
                        }else{
                            progressBar.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    if(response.raw().code() == UNAUTH_CODE){
                        Toast.makeText(context,"Unauthorized access", Toast.LENGTH_SHORT).show();
                        return;

                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context,"Internet connection not available",Toast.LENGTH_SHORT).show();
            }
        });

    }

    //calling interface download list in MyDownloadsAdapter.java
    @Override
    public ArrayList<Download> getDownloadList(){
        // Returns the live list rather than a copy, so the adapter also sees pages appended after
        // this call.
        return downloads;
    }

}
