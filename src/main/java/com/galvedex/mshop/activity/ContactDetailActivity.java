/*
 * Collects a phone number and a country code, checks the number, stores both in Prefs, then picks
 * a login path by the code. For code 91 it sends the number to getUserLogin; on success it saves
 * the returned code and step and opens CodeConfirmActivity. For any other code it first requests
 * the profile through login and stores the profile fields, including the email. It then calls
 * getUserLogin with that stored email, and opens EmailDetailActivity when the profile request
 * reports no success. Each request builds its own Retrofit client with a scalars converter, so
 * bodies arrive as raw strings parsed with org.json, and the request methods read their inputs
 * back from Prefs rather than from the views.
 */
package com.galvedex.mshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hbb20.CountryCodePicker;
import com.galvedex.mshop.R;
import com.galvedex.mshop.network.PostInterface;
import com.galvedex.mshop.util.Prefs;
import com.galvedex.mshop.util.Utility;

import java.util.regex.Pattern;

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
 * onItemSelected writes the same idCountry field and Prefs country code that the get-code click
 * handler writes, so whichever ran last decides the stored value.
 */
public class ContactDetailActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private EditText editContact;
    private CountryCodePicker countryCodePicker;
    /**
     * Starts at -1 for "no country yet"; the click handler replaces it with the picker's dialing
     * code before any request is sent, so the later check in loginMobileUser sees that code.
     */
    private long idCountry =-1L;
    private Prefs myPrefs;
    private RelativeLayout progress_bar;
    /**
     * Holds the step value from the last successful getUserLogin reply; the same value is also
     * written to Prefs for the next screen.
     */
    private int nextStep=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        countryCodePicker = findViewById(R.id.spinnerCountryCode);
        editContact = findViewById(R.id.txtContactNumber);
        progress_bar = findViewById(R.id.progress_bar);
         myPrefs = new Prefs(getApplicationContext());

        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                // Only a non-91 code sets a filter, capping input at 13 characters; picking 91
                // afterwards changes no filter.
                if(countryCodePicker.getSelectedCountryCodeAsInt()!=91){
                        editContact.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                }
            }
        });

        findViewById(R.id.btnGetCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pattern accepts an optional minus sign, digits and an optional decimal part,
                // so "98765" and "-3.5" pass while "+9198", spaces or empty text fail with an
                // error; parseFloat then rejects values not above zero, e.g. "0.0" or "000" pass
                // the pattern but parse to 0.0 and are refused.
                if(Pattern.compile("-?\\d+(\\.\\d+)?").matcher(editContact.getText().toString()).matches()){
                    if(Float.parseFloat(editContact.getText().toString()) > 0.0f){
                        // The number is stored before any request because loginMobileUser and
                        // UserProfile read it back from Prefs, not from the field.
                        myPrefs.setMobileNo(getApplicationContext(),editContact.getText().toString());
                    }else{
                        editContact.setError("Enter valid mobile number");
                        return;
                    }
                }else{
                    editContact.setError("Enter valid mobile number");
                    return;
                }
                // Stored as the decimal string of the code, e.g. 91 becomes "91", which
                // CreateAccountActivity later compares against "91".
                myPrefs.setCountryCode(getApplicationContext(),String.valueOf(countryCodePicker.getSelectedCountryCodeAsInt()));
                idCountry =countryCodePicker.getSelectedCountryCodeAsInt();
                if(editContact.getText().length() > 0){
                    // Code 91 goes straight to the code request with the mobile number; any other
                    // code needs the profile lookup first so an email is available for
                    // loginMailUser.
                    if(idCountry==91){
                        loginMobileUser();
                    }else{
                        // Other countries go through the profile / email login
                        UserProfile();
                    }
                }else{
                    if(idCountry==-1){
                        editContact.setError("Mobile number required.");
                    }else{
                        editContact.setError("Mobile number required.");
                    }
                }
            }
        });

        findViewById(R.id.btnSkipLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens MainActivity without storing anything in Prefs and without finishing this
                // screen, so back returns here.
                Intent intent = new Intent(ContactDetailActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });




    }


    /**
     * Shows the progress bar, sends the hash, stored country code and stored mobile number to
     * getUserLogin, and on success hands the code and step to CodeConfirmActivity through Prefs.
     */
    public void loginMobileUser(){
        progress_bar.setVisibility(View.VISIBLE);
        Retrofit retrofitx = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface postInterface = retrofitx.create(PostInterface.class);
        // Newlines are stripped from the hash before sending; the ""+ prefixes turn a null Prefs
        // value into the text "null" instead of a null argument.
        Call<String> responseBodyCall = postInterface.getUserLogin(Utility.getHash(ContactDetailActivity.this).replace("\n",""),""+myPrefs.getCountryCode(getApplicationContext()),""+myPrefs.getMobileNo(getApplicationContext()));
        responseBodyCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // below line is for hiding our progress bar.
                progress_bar.setVisibility(View.GONE);
                // The bar was hidden at the top of onResponse, so every response path ends with it
                // hidden; onFailure hides it on its own.
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response.body());
                            // "success" is read as a string and parsed to int; a non-numeric value
                            // raises NumberFormatException, which is not a JSONException and so is
                            // not handled by the catch below.
                            if (Integer.parseInt(json.getString("success")) == SUCCESS_CODE) {
                                // The cast requires "data" to be a JSON object; the OTP is stored
                                // only after Utility.encodeText, and the step goes both to the
                                // field and to Prefs.
                                JSONObject jsonObject = (JSONObject) json.get("data");
                                String otp = String.valueOf(jsonObject.get("OTP"));
                                myPrefs.setLastOtp(getApplicationContext(), Utility.encodeText(otp));
                                nextStep = Integer.parseInt(String.valueOf(jsonObject.get("step")));
                                myPrefs.setNextStep(getApplicationContext(), nextStep);
                                // Both Prefs writes above run before this start, so
                                // CodeConfirmActivity finds the code and step when it opens.
                                startActivity(new Intent(getApplicationContext(), CodeConfirmActivity.class));
                                Toast.makeText(getApplicationContext(), String.valueOf(jsonObject.get("msg")), Toast.LENGTH_LONG).show();
                                // The toast appears only when idCountry is negative, as with its
                                // initial -1.
                                if(idCountry < 0){
                                    Toast.makeText(ContactDetailActivity.this,"Please select country",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(ContactDetailActivity.this,"Please enter details & Try again",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON gets the same retry message as a reply with a
                            // non-success code.
                            Toast.makeText(ContactDetailActivity.this,"Please enter details & Try again",Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Handle empty response
                        progress_bar.setVisibility(View.GONE);
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                } else {
                    // Unsuccessful replies other than UNAUTH_CODE show nothing and log nothing
                    // here; the progress bar is already hidden.
                    if(response.raw().code()==UNAUTH_CODE){
                        progress_bar.setVisibility(View.GONE);
                        Log.e("TAG","Unauthorized access");
                        Toast.makeText(ContactDetailActivity.this,"Unauthorized access",Toast.LENGTH_SHORT).show();

                    }
                }
            }
            // Runs for transport errors such as no connection or a timeout; every such error shows
            // the same connection message.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                progress_bar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same request as loginMobileUser but sends the stored email as the identifier and shows no
     * progress bar; UserProfile calls it only after storing the email from the profile.
     */
    private void loginMailUser(){
        Retrofit retrofitx = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface postInterface = retrofitx.create(PostInterface.class);
        Call<String> responseBodyCall = postInterface.getUserLogin(Utility.getHash(ContactDetailActivity.this).replace("\n",""),""+myPrefs.getCountryCode(getApplicationContext()),""+myPrefs.getMailID(getApplicationContext()));
        responseBodyCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(response.body());
                            if(Integer.parseInt(json.getString("success"))== SUCCESS_CODE){
                                JSONObject jsonObject = (JSONObject) json.get("data");
                                String otp =String.valueOf(jsonObject.get("OTP"));
                                myPrefs.setLastOtp(getApplicationContext(), Utility.encodeText(otp));
                                nextStep = Integer.parseInt(String.valueOf(jsonObject.get("step")));
                                myPrefs.setNextStep(getApplicationContext(), nextStep);
                                startActivity(new Intent(getApplicationContext(), CodeConfirmActivity.class));
                                Toast.makeText(getApplicationContext(),String.valueOf(jsonObject.get("msg")),Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(ContactDetailActivity.this,"Please enter details & Try again",Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // Unlike loginMobileUser, a JSON error here is only printed, with no
                            // message to the user.
                            e.printStackTrace();
                        }

                    } else {
                        // Handle empty response
                        Log.i("onEmptyResponse","Returned empty response");
                    }
                } else {
                    if(response.raw().code()==UNAUTH_CODE){
                        Log.e("TAG","Unauthorized access");
                        Toast.makeText(ContactDetailActivity.this,"Unauthorized access",Toast.LENGTH_SHORT).show();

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


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Stores the list position, not a dialing code, e.g. position 3 becomes idCountry 3 and
        // country code "3", replacing any code the button handler stored.
        idCountry =i;
        myPrefs.setCountryCode(getApplicationContext(),String.valueOf(i));
    }



    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
/**
 * Fetches the profile through login using the stored country code and mobile number; on success
 * stores the whole profile JSON and its fields, then starts the email code request, which must
 * come after setMailID because loginMailUser reads the email from Prefs.
 */
private void UserProfile(){
     // Before save it we get json from server
    Retrofit retrofitx = new Retrofit.Builder()
            .baseUrl("https://shop.example/apis/")
            .addConverterFactory(ScalarsConverterFactory.create())
            .build();
    PostInterface postInterface = retrofitx.create(PostInterface.class);
    Call<String> call = postInterface.login(Utility.getHash(this).replace("\n",""),""+myPrefs.getCountryCode(getApplicationContext()), ""+myPrefs.getMobileNo(getApplicationContext()));
    call.enqueue(new Callback<String>() {
        @Override
        public void onResponse(Call<String> call, Response<String> response) {
            if(response.isSuccessful()) {
                if (response.body() != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response.body());
                        if(Integer.parseInt(json.getString("success"))== SUCCESS_CODE){
                            // getJSONObject and each getString throw JSONException when the key is
                            // missing, which stops the remaining writes and skips loginMailUser.
                            JSONObject jsonObject = json.getJSONObject("data");
                            myPrefs.setProfile(getApplicationContext(), jsonObject.toString());
                            myPrefs.setImgUrl(getApplicationContext(),jsonObject.getString("image"));
                            myPrefs.setFname(getApplicationContext(),jsonObject.getString("fname"));
                            myPrefs.setLname(getApplicationContext(),jsonObject.getString("lname"));
                            myPrefs.setMailID(getApplicationContext(),jsonObject.getString("email"));
                            // wallet_amt arrives as a string and is parsed to float, e.g. "12.50"
                            // becomes 12.5f; a non-numeric value throws NumberFormatException.
                            myPrefs.setWALLET(getApplicationContext(), Float.parseFloat(jsonObject.getString("wallet_amt")));
                            // The code screen opens once loginMailUser has the code.
                            loginMailUser();

                        }else{
                            // Any success value other than SUCCESS_CODE sends the user to enter an
                            // email on EmailDetailActivity instead of requesting a code.
                            startActivity(new Intent(getApplicationContext(), EmailDetailActivity.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Handle empty response
                    Log.i("onEmptyResponse","Returned empty response");
                }
            } else {
                if(response.raw().code()==UNAUTH_CODE){
                    Log.e("TAG","Unauthorized access");
                    Toast.makeText(ContactDetailActivity.this,"Unauthorized access",Toast.LENGTH_SHORT).show();

                }else{
                    Log.i("onEmptyResponse","Returned empty response");
                }
            }
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
            Toast.makeText(getApplicationContext(),"Internet connection not available",Toast.LENGTH_SHORT).show();
        }
    });}
}
