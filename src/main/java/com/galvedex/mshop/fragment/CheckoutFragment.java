/*
 * Shows the user's cart for checkout, adds up the item prices, and creates an order that is paid
 * either from the wallet balance or through the Razorpay Checkout screen. onCreateView wires the
 * views and calls getCheckoutItems(), which fills checkoutItems, count and totalCheckoutPrice from
 * the server. deleteCheckoutItem() clears that state and rebuilds it from the cart the server
 * sends back. The confirm button sets pay_from_wallet and calls startPayment(), which asks the
 * server for an order. Its reply then either opens the gateway with the returned key and order id,
 * or, for wallet payment, goes straight to reloadDownloadFragment(). The adapter shares the
 * checkoutItems list, so each rebuild ends with notifyDataSetChanged.
 */
package com.galvedex.mshop.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.razorpay.Checkout;
import com.galvedex.mshop.Interface.AddorRemoveCartCount;
import com.galvedex.mshop.Interface.ReloadFragment;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.adapter.CheckoutAdapter;
import com.galvedex.mshop.beans.Cart;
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

public class CheckoutFragment extends Fragment implements CheckoutAdapter.Listener, ReloadFragment {
    private View root;
    private RecyclerView recyclerViewMyCheckoutList;
    private CheckoutAdapter adapter;
    private TextView textTotalCount, textTotalAmount;
    private ArrayList<Cart> checkoutItems;
    /**
     * Sum of the parsed item prices. It is reset to zero before each fetch and compared with the
     * wallet balance to enable the wallet option.
     */
    private float totalCheckoutPrice = 0f;
    /**
     * Number of items added in the last fetch, shown in textTotalCount.
     */
    private int count = 0;
    private LinearLayoutManager mLayoutManager;
    private CheckBox bank, wallet;
    private Prefs myPrefs;
    private Context context;
    private JSONObject options;
    /**
     * Gateway key taken from the createOrder reply just before the Checkout screen opens.
     */
    private String  razor_key = "";
    /**
     * 0 for bank payment and 1 for wallet payment. It is sent to createOrder as "0" or "1" and
     * picks the branch taken on the reply.
     */
    private int pay_from_wallet=0;

    public CheckoutFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the network callbacks, which can run after the fragment is detached.
        context = getContext();
        root = inflater.inflate(R.layout.fragment_checkout, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        Button buttonConfirmCheckoutOrder = (Button) root.findViewById(R.id.btn_checkout_confirm_order);
        recyclerViewMyCheckoutList = (RecyclerView) root.findViewById(R.id.recycler_view_checkout_list);
        textTotalAmount = (TextView) root.findViewById(R.id.text_checkout_total_amount);
        textTotalCount = (TextView) root.findViewById(R.id.text_checkout_total_count);
        bank = (CheckBox) root.findViewById(R.id.checkbox_checkout_from_bank);
        wallet = (CheckBox) root.findViewById(R.id.checkbox_checkout_from_wallet);
        checkoutItems = new ArrayList<>();
        MainActivity.main_home_page = false;
        myPrefs = new Prefs(getContext());
        // The label is set here from Prefs and set again once the cart has loaded.
        wallet.setText("Pay With Wallet ₹ "+myPrefs.getWALLET(getContext()));
        // The adapter holds the same list object, so items added to checkoutItems appear after
        // notifyDataSetChanged.
        adapter = new CheckoutAdapter(getContext(), checkoutItems);
        adapter.setListener(this);
        recyclerViewMyCheckoutList.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewMyCheckoutList.setLayoutManager(mLayoutManager);
        recyclerViewMyCheckoutList.setAdapter(adapter);
        // Starts the request before the listeners below are set. Retrofit delivers the callback
        // later on the main thread, so the views are fully wired by then.
        getCheckoutItems();
        // Keeps bank as the opposite of wallet: ticking wallet clears bank, and clearing wallet
        // ticks bank.
        wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(wallet.isChecked()){
                    bank.setChecked(false);
                }
                else{
                    bank.setChecked(true);
                }
            }
        });
        bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bank mirrors wallet only when the wallet balance covers the total. For example,
                // with a balance of 500 and a total of 300, ticking bank clears wallet. With a
                // balance of 100 and a total of 300, wallet is left as it is.
                if(myPrefs.getWALLET(getContext()) >= totalCheckoutPrice) {
                    if (bank.isChecked()) {
                        wallet.setChecked(false);
                    } else {
                        wallet.setChecked(true);
                    }
                }
            }
        });
        buttonConfirmCheckoutOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Static value set on every click, before any payment method is checked.
                MainActivity.payment_type="cart";
                // The four checks cover all combinations of the two boxes, so exactly one runs.
                // Only the case with neither box ticked shows a message instead of paying.
                if(!(bank.isChecked()) && !(wallet.isChecked())){
                    Toast.makeText(getContext(),"Please choose payment method.",Toast.LENGTH_SHORT).show();
                }
                if(bank.isChecked() && !(wallet.isChecked())){
                    pay_from_wallet=0;
                    startPayment();
                }
                if(!(bank.isChecked()) && wallet.isChecked()){
                    pay_from_wallet=1;
                    startPayment();
                }
                // Both boxes ticked counts as wallet payment.
                if(bank.isChecked() && wallet.isChecked()){
                    pay_from_wallet=1;
                    startPayment();
                }
            }
        });
        return root;
    }

    /**
     * Resets the totals but not the list, so items are appended to checkoutItems. onCreateView
     * creates a fresh list before the first call.
     */
    private void getCheckoutItems() {
        totalCheckoutPrice = 0f;
        count = 0;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface apiService = retrofit.create(PostInterface.class);
        String headers= Utility.getHash(getActivity()).replace("\n","");
        Call<String> call = apiService.getCartProductList(headers,myPrefs.getUserID(getContext()), myPrefs.getUserID(getContext()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response.body());
                            Cart cart;
                            Gson gson = new Gson();
                            if(Integer.parseInt(jsonResponse.getString("success")) == SUCCESS_CODE) {
                                JSONArray jsonArray = jsonResponse.getJSONArray("data");
                                // Stores how many items the server returned as the cart count.
                                myPrefs.setCartItemCount(context, jsonArray.length());
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    cart = gson.fromJson(jsonArray.get(j).toString(), Cart.class);
                                    count +=  1;
                                    // Prices arrive as strings and are summed as floats. For
                                    // example, "120.5" and "80" give a total of 200.5 and a count
                                    // of 2.
                                    totalCheckoutPrice =  totalCheckoutPrice+Float.parseFloat(cart.getPrice());
                                    checkoutItems.add(cart);
                                }
                                // The wallet box is enabled only when the balance covers the
                                // total. Otherwise it is disabled, but its checked state is left
                                // unchanged.
                                if(myPrefs.getWALLET(context) >= totalCheckoutPrice) {
                                    wallet.setEnabled(true);
                                    bank.setEnabled(true);
                                }
                                else {
                                    wallet.setEnabled(false);
                                }
                                textTotalCount.setText("Total Designs : "+count);
                                textTotalAmount.setText("Total Amount : "+totalCheckoutPrice);
                                wallet.setText("Pay With Wallet ₹ "+myPrefs.getWALLET(context));
                                adapter.notifyDataSetChanged();
                            }
                            else{
                                Toast.makeText(context, "No data found !", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }else{
                    if (response.raw().code() == UNAUTH_CODE) {
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(context,"Unauthorized access",Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context,"Internet connection not available",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Public entry point that removes the cart item whose id is saved in Prefs. The list and
     * totals are emptied first, then rebuilt from the cart the server returns after the deletion.
     */
    public void deleteCheckoutItem() {
        totalCheckoutPrice = 0f;
        count = 0;
        checkoutItems.clear();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface apiService = retrofit.create(PostInterface.class);
        String headers= Utility.getHash(getActivity()).replace("\n","");
        Call<String> call = apiService.deleteProductFromCart(headers,myPrefs.getUserID(getContext()), myPrefs.getUserID(getContext()), myPrefs.getCartItemId(getContext()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response.body());
                            Cart cart;
                            Gson gson = new Gson();
                            if(Integer.parseInt(jsonResponse.getString("success")) == SUCCESS_CODE) {
                                JSONArray jsonArray = jsonResponse.getJSONArray("data");
                                // After saving the count, the host context is cast to
                                // AddorRemoveCartCount so the activity can refresh its cart badge.
                                // The activity must implement that interface.
                                myPrefs.setCartItemCount(context, jsonArray.length());
                                ((AddorRemoveCartCount) context).onChangeCartItemsCounts();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    cart = gson.fromJson(jsonArray.get(j).toString(), Cart.class);
                                    totalCheckoutPrice = totalCheckoutPrice+Float.parseFloat(cart.getPrice());
                                    count =count+ 1;
                                    checkoutItems.add(cart);
                                }
                                if(myPrefs.getWALLET(context) >= totalCheckoutPrice) {
                                    wallet.setEnabled(true);
                                    bank.setEnabled(true);
                                }
                                else {
                                    wallet.setEnabled(false);
                                }
                                textTotalCount.setText("Total Designs : "+count);
                                textTotalAmount.setText("Total Amount : "+totalCheckoutPrice);
                                adapter.notifyDataSetChanged();
                            }
                            else{
                                // A reply without success is treated as an empty cart: the count
                                // is set to 0 and the badge is refreshed.
                                myPrefs.setCartItemCount(context, 0);
                                ((AddorRemoveCartCount) context).onChangeCartItemsCounts();
                                Toast.makeText(context, "No data found !", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }else{
                    if (response.raw().code() == UNAUTH_CODE) {
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(context,"Unauthorized access",Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context,"Internet connection not available",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server to create an order for the whole cart, telling it whether the wallet pays.
     * What happens next is decided by the reply and by pay_from_wallet.
     */
    private void startPayment() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface apiService = retrofit.create(PostInterface.class);
        String headers= Utility.getHash(getActivity()).replace("\n","");
        Call<String> call = apiService.createOrder(headers,myPrefs.getUserID(getContext()), myPrefs.getUserID(getContext()),String.valueOf(pay_from_wallet));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response.body());
                            if (Integer.parseInt(jsonResponse.getString("success")) == SUCCESS_CODE) {
                                JSONObject jsonData = jsonResponse.getJSONObject("data");
                                // The order counts as created only when data.msg equals "Added
                                // successfully", compared without regard to case.
                                if(jsonData.getString("msg").equalsIgnoreCase("Added successfully")) {
                                    try {
                                        if(pay_from_wallet == 0){
                                            // Checkout.open needs an activity, so the stored
                                            // context is cast to FragmentActivity.
                                            final FragmentActivity activity = (FragmentActivity) context;
                                            final Checkout co = new Checkout();
                                            razor_key = jsonData.getString("razor_key");
                                            co.setKeyID(razor_key);
                                            options = new JSONObject();
                                            options.put("name", "Design Shop");
                                            options.put("description", "Payment For Designs");
                                            options.put("image", "https://cdn.example/media/site-identity.png");
                                            options.put("currency", "INR");
                                            // The gateway takes the amount in paise.
                                            options.put("amount", Math.round(totalCheckoutPrice * 100));
                                            // The order id from the server links the gateway
                                            // payment to the order just created. It is also saved
                                            // in Prefs on the next line.
                                            options.put("order_id", jsonData.getString("razor_order_id"));
                                            myPrefs.setOrderID(context,jsonData.getString("razor_order_id"));
                                            // Fills in the user's email and phone number from
                                            // Prefs on the gateway form.
                                            JSONObject preFill = new JSONObject();
                                            preFill.put("email", myPrefs.getMailID(context));
                                            preFill.put("contact", myPrefs.getMobileNo(context));
                                            options.put("prefill", preFill);
                                            co.open(activity, options);
                                        }
                                        else{
                                            // Wallet payment needs no gateway step, so the success
                                            // dialog is shown at once.
                                            reloadDownloadFragment();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(context, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                }
                                else{
                                    Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                                }
                            }
                            else{
                                Toast.makeText(context, "No data found !", Toast.LENGTH_SHORT).show();
                                Log.e("TAG","test Onewe");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("onEmptyResponse", "Returned empty response");
                    }
                }else {
                    if (response.raw().code() == UNAUTH_CODE) {
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(context,"Unauthorized access",Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("onEmptyResponse", "Returned empty response");
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("TAG","ERROR:  "+ t.getMessage());
                Toast.makeText(context,"Internet connection not available",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the live list, not a copy, so changes made here are visible to the caller.
     */
    @Override
    public ArrayList<Cart> getCartList() {
        return checkoutItems;
    }
    /**
     * Detaching and re-attaching rebuilds the view, which runs onCreateView again and so fetches
     * the cart and wallet balance anew. On N and later this is two transactions, each applied at
     * once with commitNow. Below N it is one asynchronous transaction doing both.
     */
    @Override
    public void reloadWalletFragment() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getFragmentManager().beginTransaction().detach(this).commitNow();
            getFragmentManager().beginTransaction().attach(this).commitNow();
        } else {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public void reloadDownloadFragment(){
        final FragmentActivity activity = (FragmentActivity) context;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
        dialog.setCancelable(true);
        dialog.setTitle("Purchase Successfully lets download.");
        dialog.setInverseBackgroundForced(true);
        dialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole
                        // back stack before the download screen is added, so Back from there does
                        // not return to checkout.
                        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        activity.getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new DownloadDesignFragment()).addToBackStack(null).commit();
                    }
                });
        AlertDialog alertDialog2 = dialog.create();
        alertDialog2.show();
    }
}
