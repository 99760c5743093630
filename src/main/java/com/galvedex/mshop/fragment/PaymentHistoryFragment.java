package com.galvedex.mshop.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.adapter.PaymentHistoryAdapter;
import com.galvedex.mshop.beans.PaymentHistory;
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

/**
 * The user's wallet history in pages of 20 rows; scrolling to the end asks for the next page.
 */
public class PaymentHistoryFragment extends Fragment implements PaymentHistoryAdapter.Listener {

    private PaymentHistoryAdapter adapter;
    private Prefs myPrefs;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<PaymentHistory> payments;
    private RelativeLayout progressBar;
    private View root;

    //pagination variables
    private boolean loading = true;
    private int pastVisibleItems, visibleItemCount, totalItemCount;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_payment_history, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        MainActivity.main_home_page = false;
        myPrefs = new Prefs(getContext());
        progressBar = root.findViewById(R.id.progress_bar);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_payment_history);

        payments = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(getContext());
        adapter = new PaymentHistoryAdapter(payments);
        adapter.setListener(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        paymentHistories(0);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loading && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        loading = false;
                        paymentHistories(payments.size());
                    }
                }
            }
        });

        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.cart).setVisible(true);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.filter).setVisible(false);
        menu.findItem(R.id.reset).setVisible(false);
    }

    // requests up to 20 rows from offset skip_count and appends them
    private void paymentHistories(int skip_count) {
        progressBar.setVisibility(View.VISIBLE);
        PostInterface api = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(PostInterface.class);
        Call<String> call = api.getPaymentHistories(Utility.getHash(getActivity()).replace("\n", ""), myPrefs.getUserID(getContext()), String.valueOf(skip_count), "20");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject responseObject = new JSONObject(response.body());
                            if (Integer.parseInt(responseObject.getString("success")) == 1) {
                                JSONArray jsonArray = responseObject.getJSONArray("data");
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    payments.add(gson.fromJson(jsonArray.get(i).toString(), PaymentHistory.class));
                                }
                                adapter.notifyDataSetChanged();
                                loading = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty first page says there is no history.
                        root.findViewById(R.id.empty_msg_payment_history).setVisibility(payments.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                } else if (response.raw().code() == 401) {
                    Log.e("TAG", "Unauthorized access");
                    Toast.makeText(getContext(), "Unauthorized access", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public ArrayList<PaymentHistory> getPaymentList() {
        return payments;
    }
}
