/*
 * Loads the subcategories of the category id saved in Prefs and shows them in a list, and opens
 * SubCategoryFragment when one is tapped. onCreateView builds the view, sets shared static
 * navigation flags, shows a spinner and calls Categories(). Categories() sends the request; its
 * callback closes the spinner, turns each JSON entry into a Category with Gson, and only then puts
 * an adapter on the list. The click listener reads the same categories list, so a tapped row's
 * position matches the Category that was parsed for it.
 */
package com.galvedex.mshop.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.adapter.CategoryAdapter;
import com.galvedex.mshop.beans.Category;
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

public class CategoryFragment extends Fragment {

    private View root;
    private CategoryAdapter categoryAdapter;
    private ListView listView;
    private ArrayList<Category> categories;
    private Prefs myPrefs;
    private Context context;
    private ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the network callbacks, which can run after the fragment is detached.
        context = getContext();
        // Static flag on FilterFragment, cleared each time this view is created.
        FilterFragment.pass_from_filter = false;
        root = inflater.inflate(R.layout.fragment_category, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        listView = (ListView) root.findViewById(R.id.category_layout);
        // Static flags read elsewhere; both are set again on every creation of this view.
        MainHomeFragment.passFromCategory = true;
        MainActivity.main_home_page = false;
        myPrefs = new Prefs(getContext());
        categories = new ArrayList<>();
        // Shown until the reply of Categories() arrives.
        pDialog = new ProgressDialog(getContext(),R.style.MyAlertDialogStyle);
        pDialog.setMessage("Please wait...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
        Categories();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes categories directly, because the adapter was built over
                // this same list. The id is stored as a string built from the value getId()
                // returns.
                myPrefs.setSubCategoryId(view.getContext(), categories.get(i).getId()+"");
                // Back returns here without creating this view again, so, as on the home page's
                // tiles, the filters of the subcategory seen before are cleared here.
                FilterFragment.pass_from_filter = false;
                myPrefs.setCheckedFilters(view.getContext(), "");
                myPrefs.setFilterItemCount(view.getContext(), 0);
                // add, not replace, keeps this fragment under the new one, and addToBackStack lets
                // Back pop back to this list.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new SubCategoryFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });
        // Without this call onPrepareOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);
        return  root;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null for an id the menu does not contain, so the activity's menu must
        // hold all four of these items or setVisible throws.
        menu.findItem(R.id.cart).setVisible(true);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.filter).setVisible(false);
        menu.findItem(R.id.reset).setVisible(false);
    }

    /**
     * Builds a new Retrofit client for each request. The scalars converter hands the raw body over
     * as a String, which the callback then parses by hand.
     */
    private void Categories() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface apiService = retrofit.create(PostInterface.class);
        // Line breaks are stripped because an HTTP header value may not contain them.
        String headers= Utility.getHash(getActivity()).replace("\n","");
        Call<String> call = apiService.getCategories(headers,myPrefs.getCategoryId(getContext()));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Closed first, so the spinner goes away on every reply, whether it succeeded or
                // not.
                pDialog.dismiss();
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response.body());
                            // Read before the success flag is checked, so a reply without "data"
                            // ends in the JSONException catch and the list stays empty.
                            JSONObject jsonResponse1 = (JSONObject) jsonResponse.get("data");
                            if(Integer.parseInt(jsonResponse.getString("success")) == SUCCESS_CODE) {
                                // Only the "sub" array of the first entry is used. For
                                // {"data":{"categories":{"data":[{"sub":[a,b]}]}}} two Category
                                // rows are added.
                                JSONArray jsonArray = jsonResponse1.getJSONObject("categories").getJSONArray("data").getJSONObject(0).getJSONArray("sub");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    Category category;
                                    JSONObject jsonCategory = (JSONObject) jsonArray.get(j);
                                    Gson gson = new Gson();
                                    category = gson.fromJson(jsonCategory.toString(), Category.class);
                                    categories.add(category);
                                }
                                // The adapter is created only after the loop, so the list shows
                                // nothing until a successful reply.
                                categoryAdapter = new CategoryAdapter(context,getActivity(),categories);
                                listView.setAdapter(categoryAdapter);
                            }
                            else{
                                Toast.makeText(context, "No data found !", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }else{
                    if (response.raw().code() == UNAUTH_CODE) {
                        Log.e("TAG", "Unauthorized access");
                        Toast.makeText(context,"Unauthorized access",Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Called for network or I/O errors, when no HTTP reply arrived. The spinner is
                // closed here as well.
                pDialog.dismiss();
                Toast.makeText(context,"Internet connection not available",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
