/*
 * Shows the signed-in user's profile in a form and sends edits back to the server. onCreateView
 * binds the views, shows a wait dialog and calls UserProfile, whose reply fills each field from a
 * UserProfile parsed with Gson. The Save button calls UserProfileUpdate, which reads the same
 * fields back and posts them. Both requests build their own Retrofit client with a scalars
 * converter, so replies arrive as raw strings parsed with JSONObject. Tapping the image goes
 * through a storage permission check before ShowProfileFragment is opened.
 */
package com.galvedex.mshop.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.squareup.picasso.Picasso;
import com.galvedex.mshop.Interface.AddorRemoveCartCount;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.beans.UserProfile;
import com.galvedex.mshop.network.PostInterface;
import com.galvedex.mshop.util.CircleTransform;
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
 * Fragment holding the profile form; the field set below is filled by the load reply and read back
 * on save.
 */
public class ProfileFragment extends Fragment {

    private Context context;
    private ImageView imageUserProfile;
    /**
     * Text fields that the load reply fills and that UserProfileUpdate reads back, without
     * trimming, when Save is tapped.
     */
    private EditText zip_postal_code,lastName, mobile, address, city, aboutMe, firstName,state,primary_email;
    private CountryCodePicker countryNamePicker;
    private Prefs myPrefs;
    private TextView textProfile;
    private Spinner show_profile;
    /**
     * Set only when a load reply succeeds; until then it stays null.
     */
    private UserProfile userProfile;
    private View root;
    private TextView is_vendor;
    private ProgressDialog progressDoalog;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_profile, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((AddorRemoveCartCount) getActivity()).changeProfileImage();
        context = getContext();
        // Sets static flags shared with MainActivity and MainHomeFragment, which other screens
        // read.
        MainActivity.main_home_page = false;
        myPrefs = new Prefs(getContext());
        MainHomeFragment.searchedFromHome = true;
        imageUserProfile = root.findViewById(R.id.image_user_profile);
        textProfile = root.findViewById(R.id.text_full_name);
        is_vendor = root.findViewById(R.id.vendor_account_verify);
        aboutMe = root.findViewById(R.id.about_me);
        firstName = root.findViewById(R.id.first_name);
        lastName = root.findViewById(R.id.last_name);
        mobile = root.findViewById(R.id.mobile);
        primary_email = root.findViewById(R.id.primary_email);
        address = root.findViewById(R.id.address);
        city = root.findViewById(R.id.city);
        zip_postal_code = root.findViewById(R.id.zip_postal_code);
        countryNamePicker = root.findViewById(R.id.spinnerCountryName);
        show_profile = root.findViewById(R.id.spinnerDisplayName);
        state = root.findViewById(R.id.state);
        // Shown until the profile's reply arrives.
        progressDoalog = new ProgressDialog(context,R.style.MyAlertDialogStyle);
        progressDoalog.setMessage("Please wait...");  progressDoalog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog is shown before UserProfile() is called, so the reply's dismiss always finds
        // it showing.
        progressDoalog.show();
        UserProfile();
        // A vendor flag of 0 in Prefs hides the settings card, and any other value leaves it
        // visible.
        if (myPrefs.getIsVendor(getContext()) == 0){
            root.findViewById(R.id.card_view_profile_setting).setVisibility(View.GONE);
        }
        // This is the same view as show_profile; its list position is what the load reply selects
        // and what the save request sends.
        Spinner spinner = root.findViewById(R.id.spinnerDisplayName);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.display_name, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        root.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds MainHomeFragment on top of home_layout without a back stack entry, so the
                // back key does not return here.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.home_layout, new MainHomeFragment()).commit();
            }
        });
        root.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileUpdate();
                // Runs right after the update is queued, not after its reply, because enqueue
                // returns at once.
                root.findViewById(R.id.scrollView).invalidate();
            }
        });
        imageUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectProfileImage();
            }
        });
        return root;
    }

    /**
     * On API 23 and above, storage permission is requested with request code 1 when missing. Below
     * API 23 the permission is granted at install, so the image is chosen at once.
     */
    private void SelectProfileImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted, request it.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                // Permission has already been granted
                openShowProfile();
            }
        } else {
            openShowProfile();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // All four menu items are hidden on this screen.
        menu.findItem(R.id.cart).setVisible(false);
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.filter).setVisible(false);
        menu.findItem(R.id.reset).setVisible(false);
    }

    private void openShowProfile() {
        // Unlike the back button, this entry is added to the back stack, so pressing back removes
        // ShowProfileFragment and shows this form again.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.home_layout, new ShowProfileFragment())
                .addToBackStack(null).commit();
    }

    private void UserProfile() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop-api.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface service = retrofit.create(PostInterface.class);
        // The profile is fetched through the login call, keyed by the country code and mobile
        // number stored in Prefs; newlines are stripped from the hash string before it is sent.
        Call<String> call = service.login(Utility.getHash(getActivity()).replace("\n", ""), myPrefs.getCountryCode(getContext()) + "", myPrefs.getMobileNo(getContext()) + "");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // Dismissed first so that the dialog closes on every reply path, including HTTP
                // errors and parse failures.
                progressDoalog.dismiss();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            Gson gson = new Gson();
                            // "success" is read as a string and parsed to an int before it is
                            // compared with SUCCESS_CODE; a non-numeric value would throw
                            // NumberFormatException rather than JSONException.
                            if (Integer.parseInt(jsonObject.getString("success")) == SUCCESS_CODE) {
                                JSONObject jsonData = (JSONObject) jsonObject.get("data");
                                userProfile = gson.fromJson(jsonData.toString(), UserProfile.class);
                                // An empty image string shows the bundled logo; otherwise Picasso
                                // loads the link, shows ic_user while loading or on error, and
                                // crops the result to a circle.
                                if (userProfile.getImage().equalsIgnoreCase(""))
                                    imageUserProfile.setImageResource(R.drawable.galvedex_final_logo);
                                else
                                    Picasso.with(getContext()).load(userProfile.getImage())
                                            .placeholder(R.drawable.ic_user)
                                            .error(R.drawable.ic_user)
                                            .fit()
                                            .transform(new CircleTransform())
                                            .centerInside()
                                            .into(imageUserProfile);
                                textProfile.setText(userProfile.getFname() + " " + userProfile.getLname());
                                aboutMe.setText(userProfile.getVendor_detail());
                                firstName.setText(userProfile.getFname());
                                if (userProfile.getIs_vendor() == 1){
                                    is_vendor.setText("Yes");
                                }else {
                                    is_vendor.setText("No");
                                }
                                // The country field holds a numeric phone code, for example "44",
                                // which sets the picker to the country using +44; a null or empty
                                // value resets the picker to its default.
                                if (userProfile.getCountry_name()!=null && !userProfile.getCountry_name().equalsIgnoreCase("")) {
                                    int phoneCode = Integer.parseInt(userProfile.getCountry_name());
                                    countryNamePicker.setCountryForPhoneCode(phoneCode);
                                } else countryNamePicker.resetToDefaultCountry();
                                // A profile_show of "1" selects list position 1, and any other
                                // value selects position 0, so the save request sends back "1" or
                                // "0".
                                if (userProfile.getProfile_show().equalsIgnoreCase("1"))
                                    show_profile.setSelection(1);
                                else show_profile.setSelection(0);
                                lastName.setText(userProfile.getLname());
                                mobile.setText(userProfile.getMobile());
                                primary_email.setText(userProfile.getEmail());
                                address.setText(userProfile.getAddress());
                                city.setText(userProfile.getCity());
                                state.setText(userProfile.getState());
                                zip_postal_code.setText(userProfile.getPincode());
                            } else {
                                // On a failed success code, the body is parsed again, and data.msg
                                // is shown as the error text.
                                jsonObject = new JSONObject(response.body());
                                JSONObject jsonData = (JSONObject) jsonObject.get("data");
                                Toast.makeText(context, jsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed, so the form stays as it was before
                            // the reply.
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Among non-2xx replies, only UNAUTH_CODE gets a toast; any other status is
                    // ignored.
                    if (response.raw().code() == UNAUTH_CODE) {
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(context, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                progressDoalog.dismiss();
                Toast.makeText(context, "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Update User Profile
    private void UserProfileUpdate() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop-api.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface service = retrofit.create(PostInterface.class);
        // The values are read from the views at tap time: the user ID comes from Prefs, the
        // country from the picker's selected code, and the display choice from the spinner
        // position as "0" or "1".
        Call<String> call = service.updateProfile(Utility.getHash(getActivity()).replace("\n", ""), myPrefs.getUserID(getContext()), firstName.getText().toString(), lastName.getText().toString(), mobile.getText().toString(), aboutMe.getText().toString(), primary_email.getText().toString(), address.getText().toString(), city.getText().toString(), state.getText().toString(), countryNamePicker.getSelectedCountryCode(), zip_postal_code.getText().toString(), show_profile.getSelectedItemPosition() + "");
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // No progress dialog is used here, so nothing needs dismissing on any path.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (Integer.parseInt(jsonObject.getString("success")) == SUCCESS_CODE) {
                                // On success, two toasts follow each other: a fixed confirmation
                                // and then the server's data.msg.
                                Toast.makeText(context, "Profile updated.", Toast.LENGTH_LONG).show();
                                jsonObject = jsonObject.getJSONObject("data");
                                Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();

                            } else {
                                // Any success code other than SUCCESS_CODE gets this generic
                                // toast, and the body's own message is not read.
                                Toast.makeText(context, "No data found !", Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (response.raw().code() == UNAUTH_CODE) {
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(context, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Toast.makeText(context, "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
