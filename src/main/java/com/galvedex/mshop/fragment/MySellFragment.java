/*
 * Uses the same arrangement for the vendor's sales. The base class loads pages through getMySell
 * and appends them to rows, and MySellAdapter reads them back through getMySellList.
 */
package com.galvedex.mshop.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.galvedex.mshop.adapter.MySellAdapter;
import com.galvedex.mshop.beans.MySell;
import com.galvedex.mshop.network.PostInterface;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The vendor's sales in pages of 20 rows.
 */
public class MySellFragment extends PagedListFragment<MySell> implements MySellAdapter.Listener {

    public MySellFragment() {
        super(MySell.class, "No sales found");
    }

    @Override
    RecyclerView.Adapter<?> createAdapter() {
        return new MySellAdapter(getContext(), this);
    }

    @Override
    Call<String> page(PostInterface api, String token, String userId, String skipCount) {
        // Requests 20 rows starting at skipCount, the number of rows already held.
        return api.getMySell(token, userId, skipCount, "20");
    }

    @Override
    public ArrayList<MySell> getMySellList() {
        return rows;
    }
}
