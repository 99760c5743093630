/*
 * Shows the wallet balance and starts a top-up. One PostInterface built in onCreateView serves
 * both requests. walletAmount asks for the balance by country code and mobile number, shows it
 * with a rupee sign and saves it in Prefs. The add button parses the entered amount and refuses
 * anything that is not above zero. addMoney asks the server to create the top-up, saves the
 * returned order id and sets the static payment_type to "wallet". It then opens Razorpay Checkout
 * with the key and order id from the reply.
 */
package com.galvedex.mshop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.razorpay.Checkout;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.network.PostInterface;
import com.galvedex.mshop.util.Prefs;
import com.galvedex.mshop.util.Utility;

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
 * Shows the wallet balance from the server and adds money through the payment gateway.
 * MainActivity adds this screen again once the server confirms a top-up, so the balance reloads.
 */
public class WalletFragment extends Fragment {

    private Prefs myPrefs;
    private RelativeLayout progressBar;
    private TextView txtWalletAmount;
    private EditText editAmount;
    /**
     * Built once per view and shared by walletAmount and addMoney.
     */
    private PostInterface api;
    /**
     * Kept so the balance reply is stored even when the user has left this screen and
     * getContext() is null.
     */
    private Context context;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_wallet, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        MainActivity.main_home_page = false;
        myPrefs = new Prefs(getContext());
        context = getContext();
        progressBar = root.findViewById(R.id.progress_bar);
        txtWalletAmount = root.findViewById(R.id.txt_wallet_amount);
        editAmount = root.findViewById(R.id.edit_wallet_amount);
        api = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(PostInterface.class);

        root.findViewById(R.id.btn_add_money).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at zero so that a parse failure falls into the refusal branch. For
                // example, "abc" and "-5" are refused, while "150.5" goes on to addMoney(150.5).
                float amount = 0;
                try {
                    amount = Float.parseFloat(editAmount.getText().toString());
                } catch (NumberFormatException e) {
                    // empty or not a number: refused below
                }
                if (amount <= 0) {
                    Toast.makeText(getContext(), "Please enter a valid amount", Toast.LENGTH_SHORT).show();
                } else {
                    addMoney(amount);
                }
            }
        });

        // The balance is requested once each time the view is created.
        walletAmount();
        // Without this call, onPrepareOptionsMenu would not be called for this fragment.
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

    // the balance comes with the profile from api_login.php; it is kept where checkout reads it
    private void walletAmount() {
        progressBar.setVisibility(View.VISIBLE);
        // The balance is looked up by the country code and mobile number in Prefs, not by user id.
        Call<String> call = api.getWallet(Utility.getHash(getActivity()).replace("\n", ""), myPrefs.getCountryCode(getContext()), myPrefs.getMobileNo(getContext()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (Integer.parseInt(jsonObject.getString("success")) == SUCCESS_CODE) {
                                // wallet_amt is read as a string and shown unchanged, for example
                                // "₹ 250.00". It is then parsed to a float for Prefs.
                                String walletAmt = jsonObject.getJSONObject("data").getString("wallet_amt");
                                txtWalletAmount.setText("₹ " + walletAmt);
                                myPrefs.setWALLET(context, Float.parseFloat(walletAmt));
                            } else {
                                Toast.makeText(getContext(), "No data found !", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.raw().code() == UNAUTH_CODE) {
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

    // creates the top-up on the server, then opens the gateway with the returned key and order
    private void addMoney(float amount) {
        progressBar.setVisibility(View.VISIBLE);
        // The user id says whose wallet to credit; the amount goes as the float entered.
        Call<String> call = api.createWalletPayment(Utility.getHash(getActivity()).replace("\n", ""), myPrefs.getUserID(getContext()), amount);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response.body());
                            if (Integer.parseInt(jsonResponse.getString("success")) == SUCCESS_CODE) {
                                JSONObject data = jsonResponse.getJSONObject("data");
                                // The gateway order id is saved in Prefs before Checkout opens.
                                myPrefs.setOrderID(getContext(), data.getString("razor_order_id"));
                                // MainActivity.onPaymentSuccess reports a "wallet" payment with paidWallet.
                                MainActivity.payment_type = "wallet";
                                Checkout co = new Checkout();
                                // The gateway key comes from the server reply, not from the app.
                                co.setKeyID(data.getString("razor_key"));
                                // Gateway options; the amount below is rounded to whole paise, so
                                // 150.5 becomes 15050.
                                JSONObject options = new JSONObject();
                                options.put("name", "Design Shop");
                                options.put("description", "Add Money To Wallet");
                                options.put("image", "https://cdn.example/media/site-identity.png");
                                options.put("currency", "INR");
                                // the gateway takes the amount in paise
                                options.put("amount", Math.round(amount * 100));
                                options.put("order_id", data.getString("razor_order_id"));
                                // Email and phone are pre-filled from Prefs.
                                JSONObject preFill = new JSONObject();
                                preFill.put("email", myPrefs.getMailID(getContext()));
                                preFill.put("contact", myPrefs.getMobileNo(getContext()));
                                options.put("prefill", preFill);
                                // Checkout opens over the host activity, and the payment result
                                // goes to that activity rather than to this fragment.
                                co.open(getActivity(), options);
                            } else {
                                Toast.makeText(getContext(), "No data found !", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A missing key in the reply or a failed put is shown to the user, and
                            // the gateway is not opened.
                            Toast.makeText(getContext(), "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (response.raw().code() == UNAUTH_CODE) {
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
}
