/*
 * Shows the user's cart. onCreateView wires a CartAdapter over cartItems and then fetches the cart
 * rows once through Retrofit. The JSON reply is turned into Cart beans with Gson, summed into
 * count and totalCartPrice, and shown as totals. CartAdapter reads the same list through
 * getCartList and hands back fresh data through cartReload, which recomputes the totals. Both
 * paths keep MainHomeFragment.cart_item_count and the cart count in Prefs in step, and an empty
 * cart hides cartView and shows empty_cart_msg.
 */
package com.galvedex.mshop.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.galvedex.mshop.adapter.CartAdapter;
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

public class CartFragment extends Fragment implements CartAdapter.Listener {

    private TextView textTotalAmount;
    private TextView textTotalCount;
    /**
     * Running sum of item prices, shown in the total label and reset before each rebuild.
     */
    private float totalCartPrice = 0;
    public View root;
    private RecyclerView recyclerViewMyCartList;
    private LinearLayoutManager mLayoutManager;
    /**
     * This one list object is handed to CartAdapter and only ever cleared and refilled, never
     * replaced, so the adapter sees changes after notifyDataSetChanged.
     */
    private ArrayList<Cart> cartItems;
    private CartAdapter adapter;
    private RelativeLayout progressBar;
    private Prefs myPrefs;
    /**
     * Number of rows loaded. Zero blocks checkout, which is also the case while the first fetch is
     * still pending.
     */
    private int count = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_cart, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        Button btnCheckOut = root.findViewById(R.id.btn_cart_checkout);
        recyclerViewMyCartList = (RecyclerView) root.findViewById(R.id.recycler_view_cart_list);
        textTotalAmount = (TextView) root.findViewById(R.id.text_cart_total_amount);
        textTotalCount = (TextView) root.findViewById(R.id.text_cart_total_count);
        cartItems = new ArrayList<>();
        progressBar = (RelativeLayout) root.findViewById(R.id.progress_bar);
        MainActivity.main_home_page = false;
        myPrefs= new Prefs(getContext());
        adapter = new CartAdapter(getContext(), cartItems);
        adapter.setListener(this);
        recyclerViewMyCartList.setHasFixedSize(false);
        mLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewMyCartList.setLayoutManager(mLayoutManager);
        recyclerViewMyCartList.setAdapter(adapter);

        // Runs asynchronously, so the buttons below are wired before any data arrives.
        getCartItems();

        root.findViewById(R.id.btn_cart_buy_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the home fragment on top of the cart without a back stack entry.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new MainHomeFragment()).commit();
            }
        });

        btnCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(count==0){
                    Toast.makeText(getContext(), "Please add products in cart.", Toast.LENGTH_SHORT).show();
                }else{

                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new CheckoutFragment()).addToBackStack(null).commit();
                }
            }
        });


        // Needed so onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The cart screen shows the cart and search actions and hides filter and reset.
        menu.findItem(R.id.cart).setVisible(true);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.filter).setVisible(false);
        menu.findItem(R.id.reset).setVisible(false);
    }


    private void getCartItems() {

        progressBar.setVisibility(View.VISIBLE);
        // Totals are reset, but cartItems is appended to without clearing; this method is called
        // only from onCreateView, right after cartItems is created.
        totalCartPrice = 0;
        count=0;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        // The hash from Utility has its newlines stripped before it is sent, and the user id from
        // Prefs fills two parameters.
        Call<String> getCartListCall = retrofit.create(PostInterface.class).getCartProductList(Utility.getHash(getActivity()).replace("\n",""),
                myPrefs.getUserID(getContext()), myPrefs.getUserID(getContext()));
        getCartListCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Gson gson = new Gson();
                            // The success field arrives as a string and is parsed to compare with
                            // SUCCESS_CODE; any other value is treated as an empty cart.
                            if (Integer.parseInt(jsonObject.getString("success")) == SUCCESS_CODE) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // The home fragment's static count and Prefs are set from the
                                // array length, so they match count once the loop ends.
                                MainHomeFragment.cart_item_count = jsonArray.length();
                                myPrefs.setCartItemCount(getContext(),jsonArray.length());
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    Cart cart = gson.fromJson(jsonArray.get(index).toString(), Cart.class);
                                    count += 1;
                                    // Each price string is parsed as a float and added; for prices
                                    // "120.5" and "79.5" the label reads Total Amount : 200.0.
                                    totalCartPrice = totalCartPrice + Float.parseFloat(cart.getPrice());
                                    cartItems.add(cart);
                                }
                                textTotalCount.setText("Total Designs : " + count);
                                textTotalAmount.setText("Total Amount : " + totalCartPrice);
                                adapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                // The host activity must implement AddorRemoveCartCount for this
                                // cast, and it is notified before the shared counts below are set
                                // to zero.
                                AddorRemoveCartCount onInterface = (AddorRemoveCartCount) getContext();
                                onInterface.onChangeCartItemsCounts();
                                root.findViewById(R.id.cartView).setVisibility(View.GONE);
                                root.findViewById(R.id.empty_cart_msg).setVisibility(View.VISIBLE);
                                MainHomeFragment.cart_item_count = 0;
                                myPrefs.setCartItemCount(getContext(),0);
                            }

                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // Only the unauthorized status gets a message; other HTTP errors just hide the
                    // progress view.
                    if (response.raw().code() == UNAUTH_CODE) {
                        progressBar.setVisibility(View.GONE);
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(getContext(), "Unauthorized access", Toast.LENGTH_SHORT).show();
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Every transport failure is reported as a missing connection, whatever its cause.
                progressBar.setVisibility(View.GONE);
                Log.i("INFO", "ERROR:  " + t.getMessage());
                Toast.makeText(getContext(), "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public ArrayList<Cart> getCartList() {
        return cartItems;
    }

    @Override
    public void cartReload(ArrayList<Cart> newCartData) {

        cartItems.clear();
        count = 0;
        totalCartPrice =0;
        // An empty result hides the list and shows the empty message instead of refreshing the
        // labels, and sets the shared counts to zero.
        if(newCartData.size()>=1) {
            for(Cart cart: newCartData) {

                count += 1;
                totalCartPrice = totalCartPrice + Float.parseFloat(cart.getPrice());
                cartItems.add(cart);
            }
            textTotalCount.setText("Total Designs : " + count);
            textTotalAmount.setText("Total Amount : " + totalCartPrice);
            adapter.notifyDataSetChanged();
        }
        else {
            root.findViewById(R.id.cartView).setVisibility(View.GONE);
            root.findViewById(R.id.empty_cart_msg).setVisibility(View.VISIBLE);
            MainHomeFragment.cart_item_count = 0;
            myPrefs.setCartItemCount(getContext(),0);

        }

    }

}
