/*
 * Shows one product with its price and image and pays for it, either from the wallet balance or
 * through Razorpay Checkout. onCreateView binds the views and starts productDetails, whose reply
 * fills the texts, sets totalCheckoutPrice and decides whether the wallet checkbox may be used.
 * The confirm button calls startPayment, which turns the checkbox state into pay_from_wallet and
 * asks the server to create the order. It then either opens the checkout with the returned key and
 * order id or, for a wallet payment, goes straight to reloadDownloadFragment. Product id, user id,
 * wallet balance and contact details are read from Prefs, and the checkout order id is written
 * back there.
 */
package com.galvedex.mshop.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.razorpay.Checkout;
import com.squareup.picasso.Picasso;
import com.galvedex.mshop.Interface.ReloadFragment;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.beans.ProductDetail;
import com.galvedex.mshop.network.PostInterface;
import com.galvedex.mshop.util.Prefs;
import com.galvedex.mshop.util.Utility;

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

public class CheckoutSingleProductFragment extends Fragment implements ReloadFragment {

    private Prefs myPrefs;
    private Context context;

    private View root;
    /**
     * Set from the product reply in productDetails and turned into the checkout amount by
     * startPayment, so it stays 0 until that reply has arrived.
     */
    private float totalCheckoutPrice = 0;
    private TextView textTotalAmount, textName, textPrice, textCode;
    private ImageView imageView;

    /**
     * Checkout options, built again on every gateway payment from the order reply and the saved
     * contact details.
     */
    private JSONObject options;
    /**
     * When the wallet is enabled, the click listeners set in productDetails keep one of these two
     * checked; startPayment reads only bank.
     */
    private CheckBox wallet,bank;
    private String razor_key = null;
    /**
     * 0 sends the payment through the gateway and 1 takes it from the wallet; it is sent to the
     * server as a string.
     */
    private int pay_from_wallet = 0;


    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // Kept for the network callbacks, which can run after the fragment is detached.
        context = getContext();
        // Inflate the layout for this fragment
        root = layoutInflater.inflate(R.layout.fragment_checkout_single_product, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        Button btnConfirmOrder = root.findViewById(R.id.btn_checkout_single_product_confirm_order);
        textTotalAmount = root.findViewById(R.id.text_checkout_single_product_total_amount);


        textName=root.findViewById(R.id.single_product_name);
        textCode=root.findViewById(R.id.single_product_code);
        textPrice=root.findViewById(R.id.single_product_price);

        imageView=root.findViewById(R.id.single_product_image);
        bank =  root.findViewById(R.id.checkbox_checkout_single_product_from_bank);
        wallet = root.findViewById(R.id.checkbox_checkout_single_product_from_wallet);
        // myPrefs must exist before productDetails runs, because that call reads the product id
        // from it.
        myPrefs = new Prefs(getContext());
        productDetails();

        btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Recorded in a static field of MainActivity before the order request is made.
                MainActivity.payment_type = "single_product";
                startPayment();

            }
        });

        return root;
    }

    //Code for razorpay payment
    private void startPayment() {
        // Only a checked bank box picks the gateway; with the wallet box checked, or with neither
        // box checked, the order is placed as a wallet payment.
        if(bank.isChecked()){
            pay_from_wallet = 0;
        } else{
            pay_from_wallet = 1;
        }
        PostInterface api = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(PostInterface.class);

        // Newlines are removed from the hash before it is sent, and the user id is passed for both
        // the second and the third argument.
        Call<String> createOrderResponseCall = api.createSingleOrder(Utility.getHash(getActivity()).replace("\n", ""),myPrefs.getUserID(getContext()),myPrefs.getUserID(getContext()),myPrefs.getProductId(getContext()),String.valueOf(pay_from_wallet));
        createOrderResponseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Responses with a non-successful HTTP code go to the else branch further down.
                if (response.isSuccessful()) {
                    // request successful (status code 200, 201)
                    try {
                        if(response.body() != null) {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // success arrives as a string holding a number, and it must equal
                            // SUCCESS_CODE before the order data is read.
                            if (Integer.parseInt(jsonObject.getString("success")) == SUCCESS_CODE) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                                // The order counts as created only when msg matches this text,
                                // ignoring case; any other message shows a generic error toast.
                                if(jsonObject1.getString("msg").equalsIgnoreCase("Added successfully")) {
                                    try {
                                        // A wallet payment needs no gateway step, so the success
                                        // dialog is shown at once.
                                        if (pay_from_wallet == 0){
                                            razor_key = jsonObject1.getString("razor_key");
                                            // context is the host captured in onCreateView, so
                                            // this cast holds only while that host is a
                                            // FragmentActivity.
                                            final FragmentActivity activity = (FragmentActivity) context;

                                            final Checkout co = new Checkout();
                                            // The key comes from the order reply rather than from
                                            // the app.
                                            co.setKeyID(razor_key);
                                            options = new JSONObject();
                                            options.put("name", "Design Store");
                                            options.put("description", "Payment For Designs");
                                            options.put("image", "https://media.shop.example/site-identity.png");
                                            options.put("currency", "INR");
                                            // The amount goes in the smallest currency unit: a
                                            // price of 499.5 becomes Math.round(49950.0) = 49950.
                                            options.put("amount", Math.round(totalCheckoutPrice * 100));
                                            options.put("order_id", jsonObject1.getString("razor_order_id"));

                                            // The gateway order id is stored in Prefs so it can be
                                            // read after the checkout screen closes.
                                            myPrefs.setOrderID(context, jsonObject1.getString("razor_order_id"));

                                            // Prefill hands the checkout the saved email and phone
                                            // number, so the user does not have to type them.
                                            JSONObject prefill = new JSONObject();
                                            prefill.put("email", myPrefs.getMailID(context));
                                            prefill.put("contact", myPrefs.getMobileNo(context));
                                            options.put("prefill", prefill);

                                            // This opens the checkout over the activity; its
                                            // outcome is not handled in this class.
                                            co.open(activity, options);
                                        } else{
                                            reloadDownloadFragment();
                                        }
                                    } catch (Exception e) {
                                        // Any exception raised while building the options or
                                        // opening the checkout is shown as a toast with its
                                        // message.
                                        Toast.makeText(context, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                }else{
                                    Toast.makeText(context,"Error",Toast.LENGTH_LONG).show();
                                }
                            } else{
                                Toast.makeText(context,"No data found !",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Log.i("onEmptyResponse", "Returned empty response");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Only UNAUTH_CODE gets a toast; every other error code is only logged.
                    if(response.raw().code() == UNAUTH_CODE){
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(context,"Unauthorized access",Toast.LENGTH_SHORT).show();
                        return;

                    }
                    Log.i("onEmptyResponse", "Returned empty response");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network and conversion failures show the throwable's message unchanged.
                Toast.makeText(context,t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

//Fetches the product details and fills the views and the wallet option
    private void productDetails() {
        // A new Retrofit client is built for each request, using the scalars converter so the body
        // arrives as a raw String that org.json can parse.
        PostInterface api = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(PostInterface.class);

        Call<String> productDetailsResponseCall = api.getProductDetails(Utility.getHash(getActivity()).replace("\n", ""),myPrefs.getProductId(getContext()));
        productDetailsResponseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // request successful (status code 200, 201)
                    try {
                        if(response.body() != null) {
                            // This local root is the parsed reply, and inside this callback it
                            // hides the root view field.
                            JSONObject root = new JSONObject(response.body());

                            final int status = Integer.parseInt(root.getString("success"));

                            // On any other status nothing is filled in, and the checkboxes keep
                            // the state the layout gave them.
                            if (status == SUCCESS_CODE) {
                                JSONArray dataArr = root.getJSONArray("data");
                                JSONObject dataOBJ = null;
                                Gson gson = new Gson();
                                // Only the first element of data is used; an empty array throws
                                // JSONException, which the catch below handles.
                                dataOBJ = dataArr.getJSONObject(0);

                                ProductDetail productDetails = gson.fromJson(dataOBJ.toString(), ProductDetail.class);
                                textName.setText(productDetails.getName());
                                textPrice.setText("\u20B9 " + String.valueOf(productDetails.getPrice()));
                                textCode.setText("Product Code : "+productDetails.getProduct_id());
                                textTotalAmount.setText("Total Amount : "+productDetails.getPrice());
                                // Saved for startPayment, which turns it into the checkout amount.
                                totalCheckoutPrice = productDetails.getPrice();

                                JSONObject firstImage = null;
                                JSONArray imageArr = (JSONArray)dataOBJ.get("images");
                                // Only the first image is shown, loaded from its thumb URL.
                                firstImage = (JSONObject) imageArr.get(0);


                                // Picasso shows the product drawable while loading and on error,
                                // and fit().centerInside() scales the image to the view without
                                // cropping.
                                Picasso.with(context)
                                        .load(firstImage.getString("thumb"))
                                        .placeholder(R.drawable.product)
                                        .error(R.drawable.product)
                                        .fit()
                                        .centerInside()
                                        .into(imageView);
                                wallet.setText("Pay With Wallet ₹ "+ myPrefs.getWALLET(context));
                                // The wallet can be chosen only when its balance covers the full
                                // price: a balance of 500 against a price of 499 enables it, and
                                // 300 against 499 does not.
                                if(myPrefs.getWALLET(context) >= productDetails.getPrice()) {
                                    wallet.setEnabled(true);
                                    wallet.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Clicking one box sets the other to the opposite
                                            // state, so after any click exactly one of the two is
                                            // checked.
                                            if(wallet.isChecked()){
                                                bank.setChecked(false);
                                            } else{
                                                bank.setChecked(true);
                                            }
                                        }
                                    });
                                    bank.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if(bank.isChecked()){
                                                wallet.setChecked(false);
                                            } else{
                                                wallet.setChecked(true);
                                            }
                                        }
                                    });
                                } else {
                                    // With too little balance the wallet box is disabled and the
                                    // bank box stops responding to clicks, so the choice stays as
                                    // the layout set it.
                                    wallet.setEnabled(false);
                                    bank.setClickable(false);
                                }
                            }
                        }else{
                            Log.i("onEmptyResponse", "Returned empty response");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if(response.raw().code() == UNAUTH_CODE){
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(context,"Unauthorized access",Toast.LENGTH_SHORT).show();
                        return;

                    }
                    Log.i("onEmptyResponse", "Returned empty response");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context,t.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    // shows the purchase success alert and switches to the downloads fragment
    public void reloadDownloadFragment(){
        // The cast to FragmentActivity is needed to reach its support fragment manager inside the
        // button handler.
        final FragmentActivity activity = (FragmentActivity) context;
        // The dialog can be cancelled, and dismissing it without pressing Yes leaves the user on
        // this checkout.
        new AlertDialog.Builder(context,
                R.style.AlertDialogTheme).setCancelable(true).setTitle("Purchase Successfully lets download.")
                .setInverseBackgroundForced(true).setPositiveButton(
                "Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears the whole
                        // back stack before the downloads screen is shown.
                        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        // The downloads fragment is added into home_layout, not swapped in with
                        // replace, and is put on the back stack.
                        activity.getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new DownloadDesignFragment()).addToBackStack(null).commit();
                    }}).create().show();
    }

    class Chk_class implements  CompoundButton.OnCheckedChangeListener{
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        }
    }

    /**
     * The ReloadFragment callback has an empty body here, so a wallet reload request leaves this
     * screen unchanged.
     */
    @Override
    public void reloadWalletFragment(){

    }
}
