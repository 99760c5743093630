/*
 * Shows a product's images full screen in a ViewPager. onCreateView creates an empty URL list,
 * starts an asynchronous details request for the product id in Prefs, and then binds the pager
 * adapter to that same list. When the reply arrives, the main URL of each image is appended and
 * the adapter is notified, so the pages appear only after the response. It also clears
 * MainActivity.main_home_page, which MainHomeFragment sets to true.
 */
package com.galvedex.mshop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.adapter.ViewPagerImages;
import com.galvedex.mshop.beans.ProductImages;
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

/**
 * Holds no selection state; each view creation refetches the product's images.
 */
public class FullScreenImageFragment extends Fragment {
    private View root;
    private Prefs myPrefs;
    private Context context;
    private ArrayList<String> imageUrls;
    /**
     * Assigned in onCreateView after the request is enqueued and read inside the response
     * callback.
     */
    private ViewPagerImages adapter;

    public FullScreenImageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for the network callbacks, which can run after the fragment is detached.
        context = getContext();
        root = inflater.inflate(R.layout.fragment_full_screen_image, container, false);

        // Static flag shared with MainActivity; MainHomeFragment sets it back to true.
        MainActivity.main_home_page = false;
        myPrefs = new Prefs(getContext());
        // Handed to the adapter below and filled by the response callback, which then notifies the
        // adapter.
        imageUrls = new ArrayList<>();
        // Called before the adapter is assigned. This works because enqueue returns at once and
        // the callback runs later, by which time adapter is set.
        productMainImages();
        ViewPager pager_image = (ViewPager) root.findViewById(R.id.view_pager_image_full_screen);
        pager_image.setAdapter(adapter = new ViewPagerImages(getContext(), imageUrls));
        return root;
    }

    private void productMainImages() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface postInterface = retrofit.create(PostInterface.class);
        Call<String> responseCall = postInterface.getProductDetails(Utility.getHash(getActivity()).replace("\n", ""), myPrefs.getProductId(getContext()));
        responseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // isSuccessful covers only HTTP 2xx; other codes go to the branch that checks
                // UNAUTH_CODE.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONArray jA_Images;
                            JSONObject jO_all_data = new JSONObject(response.body());
                            // The server sends "success" as a string, so it is parsed to int
                            // before comparing with SUCCESS_CODE.
                            if (Integer.parseInt(jO_all_data.getString("success")) == SUCCESS_CODE) {
                                /*collect the main image url of each product image*/
                                jA_Images = (JSONArray) jO_all_data.getJSONArray("data").getJSONObject(0).get("images");
                                Gson gson = new Gson();
                                for (int i = 0; i < jA_Images.length(); i++) {
                                    ProductImages productImages = gson.fromJson(jA_Images.get(i).toString(), ProductImages.class);
                                    // Each image object may carry several URLs; only the one
                                    // returned by getMain is shown.
                                    imageUrls.add(productImages.getMain());
                                }

                                // Without this notify, the pager keeps showing the empty list it
                                // was built with.
                                adapter.notifyDataSetChanged();
                            } else {
                                // Uses the context saved in onCreateView, since the fragment may
                                // be detached by now.
                                Toast.makeText(context, "No data found !", Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                } else {
                    if (response.raw().code() == UNAUTH_CODE) {
                        // HTTP errors other than UNAUTH_CODE are only logged, and the pager stays
                        // empty.
                        Toast.makeText(context, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Any transport failure is reported as a missing connection.
                Toast.makeText(context, "Internet connection not available", Toast.LENGTH_SHORT).show();

            }
        });
    }
}
