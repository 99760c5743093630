/*
 * Shows the profile picture saved in Prefs and lets the user replace it. The choose button opens
 * the system content picker, and onActivityResult reads the picked image into memory. uploadImage
 * then posts the image as a multipart form together with the user id. On a success reply the new
 * URL from data.image is saved in Prefs, the host activity is told to change its profile image,
 * and showImage reloads the picture. The progress overlay stays visible from the start of the
 * upload until the server answers or the call fails.
 */
package com.galvedex.mshop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.galvedex.mshop.Interface.AddorRemoveCartCount;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.network.PostInterface;
import com.galvedex.mshop.util.CircleTransform;
import com.galvedex.mshop.util.Prefs;
import com.galvedex.mshop.util.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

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
 * Shows the current profile picture and uploads a newly chosen image; on success the stored image
 * URL and the drawer header picture change.
 */
public class ShowProfileFragment extends Fragment {

    /**
     * Request code sent with the picker intent and checked in onActivityResult, so other results
     * pass through untouched.
     */
    private static final int PICK_IMAGE = 1;
    private Prefs myPrefs;
    private ImageView imageProfile;
    private RelativeLayout progressBar;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_show_profile, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        MainActivity.main_home_page = false;
        // Must be set before showImage, which reads the stored URL through it.
        myPrefs = new Prefs(getContext());
        imageProfile = root.findViewById(R.id.image_show_profile);
        progressBar = root.findViewById(R.id.progress_bar);
        showImage();

        root.findViewById(R.id.btn_choose_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user pick any image content. The choice comes back to onActivityResult
                // under PICK_IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
            }
        });

        // Without this call, onPrepareOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides all four shared action bar items on this screen.
        menu.findItem(R.id.cart).setVisible(false);
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.filter).setVisible(false);
        menu.findItem(R.id.reset).setVisible(false);
    }

    private void showImage() {
        String url = myPrefs.getImgUrl(getContext());
        // An empty stored URL means no picture has been uploaded yet, so the bundled user icon is
        // shown instead of a network load.
        if (url.equalsIgnoreCase("")) {
            imageProfile.setImageResource(R.drawable.ic_user);
        } else {
            // no cache, so a new picture stored under the same URL shows at once
            Picasso.with(getContext()).load(url)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.ic_user)
                    .error(R.drawable.ic_user)
                    .transform(new CircleTransform())
                    .into(imageProfile);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a cancelled pick brings no image and changes nothing
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                // The whole image is read into a byte array before the upload starts. A failed
                // read shows a toast and sends nothing.
                uploadImage(readBytes(data.getData()));
            } catch (IOException e) {
                Toast.makeText(getContext(), "Could not read the image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private byte[] readBytes(Uri uri) throws IOException {
        // try-with-resources closes the stream even when a read throws; the IOException goes to
        // the caller, which shows the toast.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1. For example, a 20000-byte file
            // arrives as 8192, 8192 and 3616 bytes.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private void uploadImage(byte[] image) {
        progressBar.setVisibility(View.VISIBLE);
        // A new Retrofit client is built on each upload. The scalars converter delivers the reply
        // as a raw String, which is then parsed with JSONObject.
        PostInterface api = new Retrofit.Builder()
                .baseUrl("https://shop-api.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build().create(PostInterface.class);
        // The form has two parts: "id" with the stored user id, and "image" carrying the bytes
        // under the file name profile.jpg.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", myPrefs.getUserID(getContext()))
                .addFormDataPart("image", "profile.jpg", RequestBody.create(image, MediaType.parse("image/*")))
                .build();
        // The token is Utility.getHash with its newlines removed, passed as the first argument.
        Call<String> call = api.uploadProfileImage(Utility.getHash(getActivity()).replace("\n", ""), body);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                // A non-2xx reply other than UNAUTH_CODE is ignored without a message.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (Integer.parseInt(jsonObject.getString("success")) == SUCCESS_CODE) {
                                // The new URL must be in Prefs before showImage runs, because
                                // showImage reads it from there.
                                myPrefs.setImgUrl(getContext(), jsonObject.getJSONObject("data").getString("image"));
                                ((AddorRemoveCartCount) getActivity()).changeProfileImage();
                                showImage();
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
                // Any transport failure is reported as a missing connection.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
