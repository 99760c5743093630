/*
 * Shows a two-pane filter screen: the left list holds filter groups fetched from the server for
 * the subcategory id stored in Prefs, and the right list holds the values of the group tapped
 * last. The fragment is the value adapter's listener, so checking a value toggles that value's id
 * in the comma-separated checked-filters string in Prefs. The currentSelected field ties every
 * value callback to the group that is shown. Apply counts the checked ids, stores the count, sets
 * the static pass_from_filter flag, tells the host activity and stacks a SubCategoryFragment on
 * top. Cancel pops the back stack.
 */
package com.galvedex.mshop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.galvedex.mshop.Interface.AddorRemoveFilterCount;
import com.galvedex.mshop.R;
import com.galvedex.mshop.adapter.FilterAdapter;
import com.galvedex.mshop.adapter.FilterValueAdapter;
import com.galvedex.mshop.beans.Filter;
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
 * Acts as FilterValueAdapter.Listener, so the value adapters built in getProductFiltersValues call
 * back into getSubFilterList and checkChecked.
 */
public class FilterFragment extends Fragment implements FilterValueAdapter.Listener {
    private View root;
    private ListView listView;
    private ListView listViewValues;
    private Button btnApplyFilter;
    private Button btn_cancel;
    /**
     * Filter groups in the order of the server's data array; each group carries its values as sub
     * filters, and list positions index into it.
     */
    private ArrayList<Filter> filters;
    private Prefs myPrefs;
    private Context context;
    private FilterAdapter filterAdapter;
    /**
     * Index into filters of the group whose values are shown; getSubFilterList and checkChecked
     * both read it.
     */
    private int currentSelected=0;
    /**
     * Static, so it outlives this instance: Apply sets it to true and MainHomeFragment sets it
     * back to false when the home view is built.
     */
    public static boolean pass_from_filter=false;
    /**
     * Number of checked filter ids at the last Apply, also written to Prefs.
     */
    public static int count=0;

    public FilterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept for the network callbacks, which can run after the fragment is detached.
        context = getContext();
        root=inflater.inflate(R.layout.fragment_filter, container, false);

        // show action bar
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.show();
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        // A new list on each view creation, so groups from an earlier response are dropped before
        // the fetch appends again.
        filters=new ArrayList<>();
        myPrefs=new Prefs(getContext());
        listView = (ListView) root.findViewById(R.id.list_view_filter);
        btnApplyFilter = (Button) root.findViewById(R.id.btn_filter_apply);
        btn_cancel = (Button) root.findViewById(R.id.btn_cancel);
        listViewValues= (ListView) root.findViewById(R.id.list_view_filter_values);
         // Asynchronous: filters stays empty and both lists show nothing until the reply arrives.
         getProductFilters();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Set before the adapter is built so that callbacks from the new adapter resolve
                // against this group.
                currentSelected=position;
                getProductFiltersValues(position);

            }
        });
        btnApplyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                count=0;
                // The empty check matters because "".split(",") yields one element, which would
                // count 1; for "12,15,20" the split gives a count of 3.
                if (!myPrefs.getCheckedFilters(getContext()).equalsIgnoreCase("") && myPrefs.getCheckedFilters(getContext()) != null) {
                   count= myPrefs.getCheckedFilters(getContext()).split(",").length;
                }
                else{
                    count=0;
                }
                pass_from_filter=true;
                myPrefs.setFilterItemCount(view.getContext(), count);
                ((AddorRemoveFilterCount)view.getContext()).onChangeFilterItemsCount();
                // add rather than replace keeps this fragment underneath, and addToBackStack lets
                // Back return to it.
                getFragmentManager().beginTransaction().add(R.id.home_layout, new SubCategoryFragment()).addToBackStack(null).commit();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the checked filters in Prefs as they are; only the screen is removed.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });
        return root;
    }

    /*
     * implement search, cart , reset, filter view in toolbar
     * */
    public void onPrepareOptionsMenu(Menu menu) {
        // Of these four toolbar items, only reset stays visible on the filter screen.
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.cart).setVisible(false);
        menu.findItem(R.id.filter).setVisible(false);
        menu.findItem(R.id.reset).setVisible(true);
    }

    private void getProductFilters(){
        // The scalars converter hands the body over as a raw String, which is then parsed by hand
        // with org.json.
        Retrofit retrofit=new Retrofit.Builder().baseUrl("https://api.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        PostInterface postInterface= retrofit.create(PostInterface.class);
        Call<String> responseCall=postInterface.getFilters(Utility.getHash(getActivity()).replace("\n",""),myPrefs.getSubCategoryId(getContext()));
        responseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful())
                {

                /*
                 * data set into filter model
                 * */
                    if(response.body()!=null)
                    {
                        try {
                            JSONObject jO_filters=new JSONObject(response.body());
                            // Read before the success check, so a reply without a "data" array
                            // throws JSONException, which is only printed below.
                            JSONArray jA_Filters=(JSONArray)jO_filters.get("data");
                            Gson gson=new Gson();

                            if(Integer.parseInt(jO_filters.getString("success"))==SUCCESS_CODE) {
                                for (int i = 0; i < jA_Filters.length(); i++) {
                                    Filter filter=null;
                                    // Gson maps the group object to a Filter; the nested "sub"
                                    // array is parsed separately and attached with setSubFilters.
                                    filter=gson.fromJson(jA_Filters.get(i).toString(), Filter.class);
                                    JSONObject jO_filterKeys=jA_Filters.getJSONObject(i);
                                    JSONArray jA_filterValues=(JSONArray) jO_filterKeys.get("sub");
                                    ArrayList<Filter> arrayList=new ArrayList<>();
                                    for (int j = 0; j < jA_filterValues.length(); j++) {
                                        Filter filterValues=gson.fromJson(jA_filterValues.get(j).toString(),Filter.class);
                                        arrayList.add(filterValues);


                                    }
                                    filter.setSubFilters(arrayList);
                                    filters.add(filter);

                                }
                                filterAdapter=new FilterAdapter(getActivity(),filters);
                                listView.setAdapter(filterAdapter);
                                // The first group is selected, also when the view is created
                                // again after another group was chosen.
                                listView.setSelection(0);
                                currentSelected=0;
                                getProductFiltersValues(0);

                            }
                            else{
                                // Uses the context saved in onCreateView rather than getContext().
                                Toast.makeText(context,"No data found !",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }
                else {
                    // A non-2xx reply is told apart only by UNAUTH_CODE; any other code is just
                    // logged.
                    if (response.raw().code() == UNAUTH_CODE) {
                        Toast.makeText(context, "Unauthorized access", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Toast.makeText(context,"Internet connection not available",Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Builds a fresh value adapter on each selection.
     */
    private void getProductFiltersValues(int position) {
        // Throws if position is outside filters; callers pass a clicked list position, or 0 once
        // the list has been filled.
        FilterValueAdapter filterValueAdapter=new FilterValueAdapter(getActivity(),filters.get(position).getSubFilters());
        filterValueAdapter.setListener(this);
        listViewValues.setAdapter(filterValueAdapter);

    }

    @Override
    public ArrayList<Filter> getSubFilterList() {
        // Returns the group's own list, so setChecked calls in checkChecked are seen through it.
        return filters.get(currentSelected).getSubFilters();
    }

    @Override
    public void checkChecked(int position, boolean b) {
        // With b true, the value's id is toggled in Prefs (removed if already present, appended if
        // not); with b false it is removed. The model's checked flag is then set to b in either
        // case. Any exception, such as a bad position, is printed and swallowed.
        try {
            if (b) {
                if (myPrefs.isCheckedFilter(getContext(), filters.get(currentSelected).getSubFilters().get(position).getId())) {
                    myPrefs.removeCheckedFilters(getContext(), filters.get(currentSelected).getSubFilters().get(position).getId());
                } else {
                    myPrefs.appendCheckedFilters(getContext(), filters.get(currentSelected).getSubFilters().get(position).getId());
                }

            } else if (!b) {
                myPrefs.removeCheckedFilters(getContext(), filters.get(currentSelected).getSubFilters().get(position).getId());
            }
            filters.get(currentSelected).getSubFilters().get(position).setChecked(b);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
