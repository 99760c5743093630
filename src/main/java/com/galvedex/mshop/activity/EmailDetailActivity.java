/*
 * Takes an email address, stores it trimmed in Prefs, checks it against a pattern, and then
 * requests a login code with getUserLogin using the stored country code and that email. On a
 * successful reply it saves the encoded code and the step in Prefs and opens CodeConfirmActivity.
 * ContactDetailActivity opens this screen when its profile lookup for a non-91 number does not
 * succeed.
 */
package com.galvedex.mshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class EmailDetailActivity extends AppCompatActivity {
    private Prefs myPrefs;
    private int nextStep =0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_detail);
        myPrefs = new Prefs(getApplicationContext());

        findViewById(R.id.btnLoginOrCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed email is saved before any check, so an empty or invalid entry still
                // overwrites the stored email.
                myPrefs.setMailID(getApplicationContext(),((EditText) findViewById(R.id.txt_email_id)).getText().toString().trim());
                 // The emptiness test uses the untrimmed text, so "  " is not treated as empty
                 // here; it is trimmed to "" for the pattern check and gets the invalid-address
                 // error.
                 if(((EditText) findViewById(R.id.txt_email_id)).getText().toString().equalsIgnoreCase("")){
                     ((EditText) findViewById(R.id.txt_email_id)).setError("email is required.");
                 }else if(!((EditText) findViewById(R.id.txt_email_id)).getText().toString().equalsIgnoreCase("")){
                     if(((EditText) findViewById(R.id.txt_email_id)).getText().toString().trim().matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+")){
                         // The code screen opens once loginMailUser has the code.
                         loginMailUser();
                     }else{
                         ((EditText) findViewById(R.id.txt_email_id)).setError("Enter valid mail id.");
                         }
                 }
            }
        });
    }
    /**
     * Sends the stripped hash, stored country code and stored email to getUserLogin; on success it
     * hands the code and step to CodeConfirmActivity through Prefs, and unlike
     * ContactDetailActivity.loginMailUser it shows a message when the JSON cannot be parsed.
     */
    public void loginMailUser(){
        Retrofit retrofitx = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface postInterface = retrofitx.create(PostInterface.class);
        Call<String> responseBodyCall = postInterface.getUserLogin(Utility.getHash(EmailDetailActivity.this).replace("\n",""),""+myPrefs.getCountryCode(getApplicationContext()),""+myPrefs.getMailID(getApplicationContext()));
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
                                // Both Prefs writes run before the start below, so
                                // CodeConfirmActivity finds the encoded code and the step when it
                                // opens.
                                myPrefs.setLastOtp(getApplicationContext(), Utility.encodeText(otp));
                                nextStep = Integer.parseInt(String.valueOf(jsonObject.get("step")));
                                myPrefs.setNextStep(getApplicationContext(), nextStep);
                                startActivity(new Intent(EmailDetailActivity.this, CodeConfirmActivity.class));
                                Toast.makeText(getApplicationContext(),String.valueOf(jsonObject.get("msg")),Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(EmailDetailActivity.this,"Please enter details & Try again",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(EmailDetailActivity.this,"Please enter details & Try again",Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // Handle empty response
                        Log.i("onEmptyResponse","Returned empty response");
                    }
                } else {
                    if(response.raw().code()==UNAUTH_CODE){
                        Log.e("TAG","Unauthorized access");
                        Toast.makeText(EmailDetailActivity.this,"Unauthorized access",Toast.LENGTH_SHORT).show();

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
