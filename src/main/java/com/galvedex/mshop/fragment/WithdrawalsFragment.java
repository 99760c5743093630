/*
 * Shows the withdrawal history of the user stored in Prefs as an endlessly scrolling list, under a
 * card with total earning, total withdrawal and available balance. onCreateView binds the views
 * and calls init. init gives the adapter the withdrawalsArrayList through its listener, fetches
 * the first page at offset 0 and installs a scroll listener. getWithdrawalsData posts the user id
 * with an offset and a page size of 20. On a success code it fills the card, appends the parsed
 * rows to the shared list and refreshes the adapter. The loading flag keeps the scroll listener
 * from starting another page request while one is pending.
 */
package com.galvedex.mshop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.adapter.WithdrawalsAdapter;
import com.galvedex.mshop.beans.Withdrawals;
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

import static com.galvedex.mshop.network.HttpParam.BASE_URL;
import static com.galvedex.mshop.network.HttpParam.DATA;
import static com.galvedex.mshop.network.HttpParam.SUCCESS;
import static com.galvedex.mshop.network.HttpParam.SUCCESS_CODE;
import static com.galvedex.mshop.network.HttpParam.UNAUTH_ACCESS;
import static com.galvedex.mshop.network.HttpParam.UNAUTH_CODE;

public class WithdrawalsFragment extends Fragment {

    private WithdrawalsAdapter withdrawalsAdapter;
    private RecyclerView recycler_withdrawals;
    private Prefs myPrefs;
    private Context context;
    private LinearLayoutManager layoutManager;
    private RelativeLayout progress_bar;
    /**
     * Scratch values refreshed from the layout manager on every downward scroll and read only
     * inside that callback.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    /**
     * Grows by one page per successful response and is never cleared; its size is the offset of
     * the next request, and the adapter reads it through its listener.
     */
    private ArrayList<Withdrawals> withdrawalsArrayList;
    /**
     * Gates scroll paging: the scroll listener clears it before requesting a page, and a
     * successful page response or a failed request sets it back to true.
     */
    private boolean loading = true;
    private TextView txt_total_earning;
    private TextView txt_total_withdrawal;
    private TextView txt_available_balance;
    private CardView card_withdraw_details;

    public WithdrawalsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the network callbacks, which can run after the fragment is detached.
        context = getContext();
        View view = inflater.inflate(R.layout.fragment_withdrawals, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        MainActivity.main_home_page = false;

        recycler_withdrawals = view.findViewById(R.id.recycler_withdrawals);
        progress_bar = view.findViewById(R.id.progress_bar);
        txt_total_earning = view.findViewById(R.id.txt_total_earning);
        txt_total_withdrawal = view.findViewById(R.id.txt_total_withdrawal);
        txt_available_balance = view.findViewById(R.id.txt_available_balance);
        card_withdraw_details = view.findViewById(R.id.card_withdraw_details);

        setHasOptionsMenu(true);
        // Must follow the view lookups above, since init uses the recycler and its first request
        // shows progress_bar.
        init();

        return view;
    }

    private void init(){
        myPrefs = new Prefs (getContext());
        withdrawalsArrayList = new ArrayList<>();

        recycler_withdrawals.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager (getContext());
        recycler_withdrawals.setLayoutManager(layoutManager);
        // The listener returns this field itself, so rows appended later reach the adapter once it
        // is notified.
        withdrawalsAdapter = new WithdrawalsAdapter(getContext(), new WithdrawalsAdapter.Listener() {
            @Override
            public ArrayList<Withdrawals> getWithdrawalsList() {
                return withdrawalsArrayList;
            }
        });
        recycler_withdrawals.setAdapter(withdrawalsAdapter);

        getWithdrawalsData ( 0);

        recycler_withdrawals.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging; upward or purely horizontal movement
                // is ignored.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // True once the last item is on screen. With a 20-row list, 8 rows visible
                        // and the first at position 12, 8 + 12 >= 20 fires a request with offset
                        // 20.
                        if ( (visibleItemCount + pastVisibleItems) >= totalItemCount ) {
                            // Cleared before the call so that scroll events arriving during the
                            // request cannot fire duplicate requests.
                            loading = false;
                            getWithdrawalsData(withdrawalsArrayList.size());
                        }
                    }
                }
            }
        });
    }



    private void getWithdrawalsData(int skip_count) {
        progress_bar.setVisibility(View.VISIBLE);
        // A new Retrofit is built per request; the scalars converter hands the body back as a
        // plain String for manual JSON parsing.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(ScalarsConverterFactory.create()).build();
        PostInterface request = retrofit.create(PostInterface.class);
        // Line breaks are stripped from the hash because OkHttp rejects header values containing
        // them. The user id becomes a string by concatenation, and 20 is the fixed page size.
        Call<String> call = request.getWithdrawals(Utility.getHash(getActivity()).replace("\n",""), ""+myPrefs.getUserID(getContext()), String.valueOf(skip_count), "20");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    if(response.body() != null){
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // success is read with getString and then parsed, so it is accepted
                            // whether the server sends a number or numeric text.
                            int success = Integer.parseInt(jsonObject.getString(SUCCESS));
                            if (success == SUCCESS_CODE) {
                                card_withdraw_details.setVisibility(View.VISIBLE);

                                // Each total is optional: a missing key leaves the previous text.
                                // Concatenating with an empty string turns a number or string into
                                // its text, so 150.5 is shown as 150.5.
                                if (jsonObject.has("total_earning")){
                                    txt_total_earning.setText("" + jsonObject. get("total_earning"));
                                }
                                if (jsonObject.has("total_withdrawal")){
                                    txt_total_withdrawal.setText("" + jsonObject. get("total_withdrawal"));
                                }
                                if (jsonObject.has("available_balance")){
                                    txt_available_balance.setText("" + jsonObject. get("available_balance"));
                                }
                                // Read after the totals are set, so if data is absent or not an
                                // array, the JSONException reaches the catch below with the card
                                // already filled.
                                JSONArray dataArray = jsonObject.getJSONArray(DATA);
                                Gson gson = new Gson ();
                                for (int i = 0; i < dataArray.length(); i++) {
                                    // Each element is turned back into JSON text so that Gson can
                                    // map it onto a Withdrawals bean.
                                    Withdrawals withdrawals = gson.fromJson(dataArray.get(i).toString(), Withdrawals.class);
                                    withdrawalsArrayList.add(withdrawals);
                                }
                                // The whole list is refreshed because rows were appended directly
                                // to the list the adapter reads.
                                withdrawalsAdapter.notifyDataSetChanged();
                                // Re-enabled only after the new rows are in, so the next scroll
                                // check counts them.
                                loading = true;
                                progress_bar.setVisibility(View.GONE);
                            } else {
                                progress_bar.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress_bar.setVisibility(View.GONE);
                        }
                    } else {
                        progress_bar.setVisibility(View.GONE);
                    }
                } else {
                    // Only a 401 status gets user feedback, logged and toasted with the message
                    // from HttpParam; other error statuses just hide the progress bar.
                    if (response.raw().code() == UNAUTH_CODE) {
                        progress_bar.setVisibility(View.GONE);
                        Log.e("TAG", UNAUTH_ACCESS);
                        Toast.makeText(context, UNAUTH_ACCESS, Toast.LENGTH_SHORT).show();
                    } else {
                        progress_bar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Any transport or conversion failure is reported to the user as a lost
                // connection, and scrolling may ask for the page again.
                progress_bar.setVisibility(View.GONE);
                loading = true;
                Toast.makeText(context, "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
