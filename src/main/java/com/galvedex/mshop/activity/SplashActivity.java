/*
 * Starts two separate asynchronous requests at launch. The version check ends in opening the next
 * screen and finishing the splash, whether it succeeds, gets an error code or fails. The cart
 * fetch only updates the stored cart count and does not open any screen. Both requests are
 * enqueued from onCreate, so the next screen can open before the cart count is stored. Each
 * request builds its own Retrofit client and sends a token made from Utility.getHash with newlines
 * removed.
 */
package com.galvedex.mshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvedex.mshop.R;
import com.galvedex.mshop.network.PostInterface;
import com.galvedex.mshop.util.Prefs;
import com.galvedex.mshop.util.Utility;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import static com.galvedex.mshop.network.HttpParam.SUCCESS_CODE;
import static com.galvedex.mshop.network.HttpParam.UNAUTH_CODE;

/**
 * The launcher: asks the server for the app version, fetches the cart count, then opens the login
 * screen when no user is stored and the main screen otherwise.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Newlines are removed from the hash before it is sent, as every request in these files
        // does.
        checkAppVersion(Utility.getHash(this).replace("\n", ""));
        // Started without waiting for the version check, so the two replies can arrive in either
        // order.
        getCartItems(this);
    }

    /**
     * Stores data.version of {"success":"1","data":{"version":"43"}} in
     * Utility.appVersionOnPlayStore, then opens the next screen whatever the reply.
     */
    private void checkAppVersion(String token) {
        // The Gson converter delivers the body as a JsonObject, whereas getCartItems reads a raw
        // string.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://shop.example/apis/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        PostInterface postInterface = retrofit.create(PostInterface.class);
        postInterface.checkAppVersion(token).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject body = response.body();
                    // Any other success value leaves appVersionOnPlayStore unchanged.
                    if (Integer.parseInt(body.get("success").getAsString()) == SUCCESS_CODE) {
                        Utility.appVersionOnPlayStore = body.getAsJsonObject("data").get("version").getAsInt();
                    }
                } else if (response.raw().code() == UNAUTH_CODE) {
                    Log.e("TAG", "Unauthorized access");
                    Toast.makeText(SplashActivity.this, "Unauthorized access", Toast.LENGTH_SHORT).show();
                }
                openNextScreen();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("TAG", "onFailure: " + t.getMessage());
                openNextScreen();
            }
        });
    }

    /**
     * Called once, from whichever version-check callback runs. Finishing the splash keeps it off
     * the back stack, so Back from the next screen does not return here.
     */
    private void openNextScreen() {
        // A stored user id of 1 or more counts as logged in. For example, "0" opens
        // ContactDetailActivity and "12" opens MainActivity. The id must be numeric, because
        // Integer.parseInt throws otherwise.
        boolean loggedIn = Integer.parseInt(new Prefs(this).getUserID(this)) >= 1;
        startActivity(new Intent(this, loggedIn ? MainActivity.class : ContactDetailActivity.class));
        finish();
    }

    /**
     * Stores the number of cart rows in Prefs (0 when success is not 1). Uses only its argument,
     * since some callers run it on a SplashActivity made with new.
     */
    public void getCartItems(final Context context) {
        // The scalars converter hands over the body as a raw String, which is parsed with org.json
        // below.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface postInterface = retrofit.create(PostInterface.class);
        final Prefs prefs = new Prefs(context);
        // The stored user id is passed for two parameters of getCartProductList.
        Call<String> responseCall = postInterface.getCartProductList(Utility.getHash(context).replace("\n", ""), prefs.getUserID(context), prefs.getUserID(context));
        responseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jO_cart_items = new JSONObject(response.body());
                            // The stored count is the length of the data array; for example, three
                            // cart rows store 3.
                            if (Integer.parseInt(jO_cart_items.getString("success")) == SUCCESS_CODE) {
                                prefs.setCartItemCount(context, jO_cart_items.getJSONArray("data").length());
                            } else {
                                prefs.setCartItemCount(context, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                } else if (response.raw().code() == UNAUTH_CODE) {
                    Log.e("TAG", "Unauthorized access");
                    Toast.makeText(context, "Unauthorized access", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure leaves the stored count unchanged and shows nothing to the
                // user.
                Log.e("TAG", "onFailure: " + t.getMessage());
            }
        });
    }
}
