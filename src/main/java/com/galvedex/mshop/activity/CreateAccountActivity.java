/*
 * Collects first name, last name and a password twice, checks them, stores them in Prefs and
 * registers the account through register_profile. The login identifier sent is the stored mobile
 * number when the stored country code is "91" and the stored email otherwise, so Prefs must
 * already hold those values from the earlier contact and email screens. On a successful
 * registration it saves the returned user id, queues updateProfile with the stored names and
 * contacts, and opens MainActivity at once without waiting for that update. The update reply, when
 * it arrives, overwrites the stored profile, names, id, vendor flag and wallet amount.
 */
package com.galvedex.mshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvedex.mshop.R;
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

public class CreateAccountActivity extends AppCompatActivity {
    private EditText txtFirstName,txtLastName,txtPassword,txtConfirmPassword;
    private Button btnCreateAccount;
    private Prefs myPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtPassword = findViewById(R.id.txtPassword);
        txtConfirmPassword = findViewById(R.id.txtConfirmPassword);
        btnCreateAccount = findViewById(R.id.btnCreateAccount);
        myPrefs = new Prefs(getApplicationContext());

        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The match is checked before emptiness, so two empty passwords pass here; with
                // both names filled they then reach the "Password required." branch.
                if (txtPassword.getText().toString().equals(txtConfirmPassword.getText().toString())) {
                    if(txtFirstName.getText().toString().equalsIgnoreCase("")){
                        txtFirstName.setError("First name required.");
                    }else if(txtLastName.getText().toString().equalsIgnoreCase("")){
                        txtLastName.setError("Last name required.");
                    }else if(txtPassword.getText().toString().equalsIgnoreCase("")){
                        txtPassword.setError("Password required.");
                    }else {
                        // The names are stored before the request because UserProfileUpdate reads
                        // them back from Prefs, not from the fields.
                        myPrefs.setFname(getApplicationContext(),txtFirstName.getText().toString());
                        myPrefs.setLname(getApplicationContext(),txtLastName.getText().toString());
                        // The password is stored through Utility.encodeText and passed back
                        // through Utility.decodeText when building the register request.
                        myPrefs.setPASSWORD(getApplicationContext(),Utility.encodeText(txtPassword.getText().toString()));
                        registerProfile();
                    }

                } else {
                    txtConfirmPassword.setError("Not match password");
                }

            }
        });

    }

    private void registerProfile(){
        // Only the exact code "91" (case is irrelevant for digits) selects the mobile number; any
        // other stored code, including a list position written by
        // ContactDetailActivity.onItemSelected, selects the email.
        String loginAuth = myPrefs.getCountryCode(getApplicationContext()).equalsIgnoreCase("91") ? myPrefs.getMobileNo(getApplicationContext()):myPrefs.getMailID(getApplicationContext());
        Retrofit retrofitX = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface postInterface = retrofitX.create(PostInterface.class);
        // Sends, in order, the stripped hash, the stored country code, the chosen login identifier
        // and the decoded password.
        Call<String> call = postInterface.register_profile(Utility.getHash(this).replace("\n",""),myPrefs.getCountryCode(getApplicationContext()),loginAuth, Utility.decodeText(myPrefs.getPASSWORD(getApplicationContext())));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response.body());
                            // The id is saved before UserProfileUpdate runs because that method
                            // reads the user id from Prefs.
                            if (Integer.parseInt(json.getString("success")) == SUCCESS_CODE) {
                                JSONObject jsonObject = (JSONObject) json.get("data");
                                myPrefs.setUserID(getApplicationContext(),jsonObject.getString("id"));
                                // The update is only queued, so MainActivity opens immediately and
                                // the update's reply, toasts included, arrives after navigation.
                                UserProfileUpdate();
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            }else{
                                Toast.makeText(CreateAccountActivity.this,"Please enter details & Try again",Toast.LENGTH_SHORT).show();
                            }
                        } catch (
                                JSONException e) {
                            // A JSON error here is only printed: no toast appears and neither the
                            // update nor the navigation happens.
                            e.printStackTrace();
                        }
                    } else {
                        // Handle empty response
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                } else {
                    if(response.raw().code()==UNAUTH_CODE){
                        Log.e("TAG","Unauthorized access");
                        Toast.makeText(CreateAccountActivity.this,"Unauthorized access",Toast.LENGTH_SHORT).show();

                    }else{
                        Log.i("onEmptyResponse","Returned empty response");
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });

    }
    private void UserProfileUpdate(){
        Retrofit retrofitX = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface postInterface = retrofitX.create(PostInterface.class);
        // Passes the stored user id, names, mobile number, an empty string, the stored email,
        // three empty strings, the country code, another empty string and "0"; the ""+ prefixes
        // turn null Prefs values into the text "null".
        Call<String> call = postInterface.updateProfile(Utility.getHash(this).replace("\n",""),myPrefs.getUserID(getApplicationContext()),""+myPrefs.getFname(getApplicationContext()),""+myPrefs.getLname(getApplicationContext()),""+myPrefs.getMobileNo(getApplicationContext()),""+"" , ""+myPrefs.getMailID(getApplicationContext())+"","","","",myPrefs.getCountryCode(getApplicationContext())+"","","0");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response.body());
                            if (Integer.parseInt(json.getString("success")) == SUCCESS_CODE) {
                                JSONObject jsonObject = json.getJSONObject("data");
                                Toast.makeText(CreateAccountActivity.this, "Registration successfully.", Toast.LENGTH_SHORT).show();
                                // The reply's data object is stored whole as the profile, and
                                // selected fields are then stored on their own; a missing key
                                // throws JSONException and stops the remaining writes.
                                myPrefs.setProfile(getApplicationContext(), jsonObject.toString());
                                myPrefs.setFname(getApplicationContext(), jsonObject.getString("fname"));
                                myPrefs.setLname(getApplicationContext(), jsonObject.getString("lname"));
                                myPrefs.setUserID(getApplicationContext(), jsonObject.getString("id"));
                                // The vendor flag is always set to 0 here rather than read from
                                // the reply.
                                myPrefs.setIsVendor(getApplicationContext(), 0);
                                // A non-numeric wallet_amt throws NumberFormatException, which the
                                // JSONException catch does not handle.
                                myPrefs.setWALLET(getApplicationContext(), Float.parseFloat(jsonObject.getString("wallet_amt")));
                            }  else{
                                Toast.makeText(getApplicationContext(), "No data found !", Toast.LENGTH_SHORT).show();
                            }
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Handle empty response
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                } else {
                    if(response.raw().code()==UNAUTH_CODE){
                        Log.e("TAG","Unauthorized access");
                        Toast.makeText(CreateAccountActivity.this,"Unauthorized access",Toast.LENGTH_SHORT).show();

                    }else{
                        Log.i("onEmptyResponse","Returned empty response");
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
