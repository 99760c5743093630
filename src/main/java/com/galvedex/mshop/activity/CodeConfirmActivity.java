/*
 * Checks a typed confirmation code against the last code stored in Prefs, then routes the user
 * onward. Prefs holds the code in encoded form and Utility decodes it for the comparison. On a
 * match, the step number saved in Prefs picks the path: step 1 fetches the profile through the
 * login endpoint, writes its fields to Prefs and opens MainActivity, while any other step opens
 * CreateAccountActivity. The resend link asks for a new code once, by phone or by mail depending
 * on the stored country code, and its response overwrites the stored code and step. Every request
 * is an asynchronous Retrofit call whose raw String body is parsed with org.json.
 */
package com.galvedex.mshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.galvedex.mshop.R;
import com.galvedex.mshop.beans.UserProfile;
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

public class CodeConfirmActivity extends AppCompatActivity {

    private Button btnLoginCreate;
    private TextView resendCode;
    /**
     * Limits resending to one request: it is set after the first click and cleared again by the
     * resend failure callbacks, so the link works once more.
     */
    private boolean onceClick = false;
    /**
     * Written by the resend responses just before they save the step to Prefs. The verify click
     * reads Prefs into a local of the same name, so this field is not consulted there.
     */
    private int nextStep = 0;
    private EditText editTextCode;
    private String textCode;
    private Prefs myPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_confirm);
        resendCode = findViewById(R.id.txt_resend_code);
        // Prefs is built on the application context, and every read and write below passes that
        // same context.
        myPrefs = new Prefs(getApplicationContext());
        btnLoginCreate = findViewById(R.id.btnOtpConfirmLoginOrCreate);
        editTextCode = findViewById(R.id.txtCodeConfirm);

        //resend code button
        resendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!onceClick) {
                    // Dims the link as a sign that it has been used.
                    resendCode.setTextColor(getResources().getColor(R.color.half_transparent));
                    // enqueue returns at once and its callbacks run later on the main thread, so
                    // onceClick becomes true before any failure callback can clear it.
                    resendCode();

                    //disable after click
                    onceClick = true;
                }

                else {

                    Toast.makeText(CodeConfirmActivity.this, "You can resend code only once.", Toast.LENGTH_SHORT).show();
                }


            }
        });

        //verify code
        btnLoginCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                textCode = editTextCode.getText().toString();
                // The stored code is encoded, so it is decoded before the comparison. The match
                // ignores case, so a stored "a1B2" is accepted when typed as "A1b2".
                String code = Utility.decodeText(myPrefs.getLastOtp(getApplicationContext()));
                // This local shadows the field of the same name and takes its value only from
                // Prefs, which holds the step saved by the latest code request.
                int nextStep = myPrefs.getNextStep(getApplicationContext());

                if (textCode.equalsIgnoreCase(code)) {

                    // Step 1 leads to the profile fetch and MainActivity. Any other value, such as
                    // 2, opens CreateAccountActivity.
                    if (nextStep == 1)
                        getUserInformation();

                    else {
                        Intent intent = new Intent(getApplicationContext(), CreateAccountActivity.class);
                        // Clearing the task keeps Back from returning to this confirmation screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);


                    }


                }

                else {
                    // A mismatch leaves the user on this screen with an inline error and no
                    // request sent.
                    editTextCode.setError("Please enter valid code");
                }

            }
        });


    }

    //resend code
    public void resendCode() {

        // Country code "91" sends the request by mobile number. Any other code sends it by the
        // stored mail ID.
        if(myPrefs.getCountryCode(getApplicationContext()).equalsIgnoreCase("91")) {
            loginMobileUser();
        }
        else {
            loginMailUser();
        }


    }

    //get user information
    private void getUserInformation() {

        // A new Retrofit instance is built for each request. The scalars converter hands the body
        // back as a plain String for the JSONObject parsing below.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://shop-api.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create());

        Retrofit retrofit = builder.build();

        PostInterface client = retrofit.create(PostInterface.class);

        // The app hash has its newlines removed before it is sent. Prepending "" turns the stored
        // country code and number into Strings, and a null becomes the text "null".
        Call<String> call = client.login(Utility.getHash(this).replace("\n", ""), ""+myPrefs.getCountryCode(getApplicationContext()), ""+myPrefs.getMobileNo(getApplicationContext()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {

                            JSONObject data = new JSONObject(response.body());
                            // The success flag arrives as a string and is turned into an int
                            // before it is compared with SUCCESS_CODE.
                            int jsonResponse = Integer.parseInt(data.getString("success"));

                            if (jsonResponse == SUCCESS_CODE) {

                                JSONObject userData = (JSONObject) data.get("data");

                                String jsonString = userData.toString();
                                // The raw profile JSON is saved first because the getProfile calls
                                // below rebuild the profile from this stored copy.
                                myPrefs.setProfile(getApplicationContext(), jsonString);

                                Gson gson = new Gson();
                                // Gson maps the same JSON to UserProfile, and that object is used
                                // only for its id.
                                UserProfile userProfile = gson.fromJson(jsonString, UserProfile.class);

                                myPrefs.setFname(getApplicationContext(), userData.getString("fname"));
                                myPrefs.setLname(getApplicationContext(), userData.getString("lname"));
                                myPrefs.setMobileNo(getApplicationContext(), userData.getString("mobile"));
                                // Both branches store the same is_vendor value read back from the
                                // saved profile: 0 stays 0, and any other value is copied as it
                                // is.
                                if (myPrefs.getProfile(getApplicationContext()).getIs_vendor() == 0) {
                                    myPrefs.setIsVendor(getApplicationContext(), 0);
                                }

                                else {
                                    myPrefs.setIsVendor(getApplicationContext(), myPrefs.getProfile(getApplicationContext()).getIs_vendor());
                                }
                                myPrefs.setUserID(getApplicationContext(), userProfile.getId());
                                // wallet_amt arrives as a string and is stored as a float, so
                                // "125.50" becomes 125.5f.
                                myPrefs.setWALLET(getApplicationContext(), Float.parseFloat(userData.getString("wallet_amt")));

                                // MainActivity opens only after every profile field has been
                                // written to Prefs.
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);

                            }

                            else {
                                // When the request fails, the message to show is read from the
                                // nested data.msg field.
                                Toast.makeText(getApplicationContext(), data.getJSONObject("data").getString("msg"), Toast.LENGTH_LONG).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }

                } else {
                    // A non-2xx status equal to UNAUTH_CODE gets a toast. Other statuses are only
                    // logged.
                    if (response.raw().code() == UNAUTH_CODE) {
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(CodeConfirmActivity.this, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("onEmptyResponse", "Returned empty response");
                    }


                }

            }


            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Runs when no HTTP response arrives at all, for example when there is no network.
                Toast.makeText(getApplicationContext(), "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }


    //resend code mobile Login
    public void loginMobileUser() {

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://shop-api.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create());

        Retrofit retrofit = builder.build();

        PostInterface client = retrofit.create(PostInterface.class);

        // Same getUserLogin endpoint as the mail variant, but the identifier sent is the stored
        // mobile number.
        Call<String> call = client.getUserLogin(Utility.getHash(this).replace("\n", ""), ""+myPrefs.getCountryCode(getApplicationContext()), ""+myPrefs.getMobileNo(getApplicationContext()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {

                            JSONObject data = new JSONObject(response.body());
                            int jsonResponse = Integer.parseInt(data.getString("success"));

                            if (jsonResponse == SUCCESS_CODE) {

                                JSONObject userData = (JSONObject) data.get("data");

                                String otp = String.valueOf(userData.get("OTP"));

                                // The new OTP is encoded before it is stored and replaces the
                                // previous one, so only the latest code passes the verify check.
                                myPrefs.setLastOtp(getApplicationContext(), Utility.encodeText(otp));

                                String step = String.valueOf(userData.get("step"));
                                // The step from this response overwrites the stored one, which
                                // decides where a later successful verification leads.
                                nextStep = Integer.parseInt(step);
                                myPrefs.setNextStep(getApplicationContext(), nextStep);

                                // The server's own message in data.msg is shown to the user.
                                Toast.makeText(getApplicationContext(), String.valueOf(userData.get("msg")), Toast.LENGTH_LONG).show();


                            }

                            else {
                                // A response whose success flag is not SUCCESS_CODE leaves
                                // onceClick set, so the link stays used.
                                Toast.makeText(CodeConfirmActivity.this, "Please enter details & Try again", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }

                } else {
                    if (response.raw().code() == UNAUTH_CODE) {
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(CodeConfirmActivity.this, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    } else {
                        // A non-2xx status other than UNAUTH_CODE clears the flag so the user can
                        // resend again. The unauthorized branch above keeps it set.
                        onceClick = false;
                        Toast.makeText(CodeConfirmActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        Log.e("onEmptyResponse", "Returned empty response");
                    }


                }


            }


            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure also clears the flag so the resend link can be used again.
                onceClick = false;
                Toast.makeText(getApplicationContext(), "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //resend code for email login
    private void loginMailUser() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://shop-api.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create());

        Retrofit retrofit = builder.build();

        PostInterface client = retrofit.create(PostInterface.class);

        // Same request as loginMobileUser, except the stored mail ID takes the place of the mobile
        // number.
        Call<String> call = client.getUserLogin(Utility.getHash(this).replace("\n", ""), ""+myPrefs.getCountryCode(getApplicationContext()), ""+myPrefs.getMailID(getApplicationContext()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {

                            JSONObject data = new JSONObject(response.body());
                            int jsonResponse = Integer.parseInt(data.getString("success"));

                            if (jsonResponse == SUCCESS_CODE) {

                                JSONObject userData = (JSONObject) data.get("data");

                                String otp = String.valueOf(userData.get("OTP"));

                                myPrefs.setLastOtp(getApplicationContext(), Utility.encodeText(otp));

                                String step = String.valueOf(userData.get("step"));
                                nextStep = Integer.parseInt(step);
                                myPrefs.setNextStep(getApplicationContext(), nextStep);

                                Toast.makeText(getApplicationContext(), String.valueOf(userData.get("msg")), Toast.LENGTH_LONG).show();


                            }

                            else {
                                Toast.makeText(CodeConfirmActivity.this, "Please enter details & Try again", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }

                } else {

                    if (response.raw().code() == UNAUTH_CODE) {
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(CodeConfirmActivity.this, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    } else {
                        // This clears the flag as the mobile variant does, but only logs the
                        // error, with no toast.
                        onceClick = false;
                        Log.e("onEmptyResponse", "Returned empty response");
                    }


                }


            }


            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure clears the flag so the user can try the resend again.
                onceClick = false;
                Toast.makeText(getApplicationContext(), "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
