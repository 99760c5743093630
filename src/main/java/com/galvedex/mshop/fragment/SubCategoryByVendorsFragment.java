package com.galvedex.mshop.fragment;

import android.view.Menu;

import com.galvedex.mshop.R;
import com.galvedex.mshop.network.PostInterface;

import retrofit2.Call;

/**
 * Products of the vendor stored in Prefs (set on the product detail's vendor card), in the same
 * grid and paging as SubCategoryFragment; the filter item is hidden.
 */
public class SubCategoryByVendorsFragment extends SubCategoryFragment {

    @Override
    protected Call<String> productsCall(PostInterface service, String token, String startFrom) {
        return service.getSubCategoryByVendors(token, "", startFrom, "20", myPrefs.getTempVendorId(getContext()));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.filter).setVisible(false);
    }
}
