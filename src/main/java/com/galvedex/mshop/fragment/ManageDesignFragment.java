/*
 * Connects the vendor's design list to PagedListFragment. It supplies the row class and empty
 * text, builds its adapter with itself as listener, and requests each page through
 * getManageProduct. The adapter reads the shared rows list through getManageProductList, so it
 * sees every page the base class appends.
 */
package com.galvedex.mshop.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.galvedex.mshop.adapter.ManageProductAdapter;
import com.galvedex.mshop.beans.ManageProduct;
import com.galvedex.mshop.network.PostInterface;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The vendor's designs, with their status, in pages of 20 rows.
 */
public class ManageDesignFragment extends PagedListFragment<ManageProduct> implements ManageProductAdapter.Listener {

    public ManageDesignFragment() {
        super(ManageProduct.class, "No designs found");
    }

    @Override
    RecyclerView.Adapter<?> createAdapter() {
        return new ManageProductAdapter(getContext(), this);
    }

    @Override
    Call<String> page(PostInterface api, String token, String userId, String skipCount) {
        // The page size of 20 is fixed here as a string. skipCount is the number of rows already
        // loaded.
        return api.getManageProduct(token, userId, skipCount, "20");
    }

    @Override
    public ArrayList<ManageProduct> getManageProductList() {
        return rows;
    }
}
