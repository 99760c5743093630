/*
 * Connects payment-history rows to the shared paged list. It supplies the adapter over the
 * inherited rows list, the request for 20 rows after skipCount, and that same list back to the
 * adapter.
 */
package com.galvedex.mshop.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.galvedex.mshop.adapter.PaymentHistoryAdapter;
import com.galvedex.mshop.beans.PaymentHistory;
import com.galvedex.mshop.network.PostInterface;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * The user's wallet history in pages of 20 rows.
 */
public class PaymentHistoryFragment extends PagedListFragment<PaymentHistory> implements PaymentHistoryAdapter.Listener {

    public PaymentHistoryFragment() {
        super(PaymentHistory.class, "No payment history found");
    }

    @Override
    RecyclerView.Adapter<?> createAdapter() {
        PaymentHistoryAdapter adapter = new PaymentHistoryAdapter(rows);
        // The adapter calls back into this fragment as its Listener, so getPaymentList hands it
        // the list it was built on.
        adapter.setListener(this);
        return adapter;
    }

    @Override
    Call<String> page(PostInterface api, String token, String userId, String skipCount) {
        return api.getPaymentHistories(token, userId, skipCount, "20");
    }

    @Override
    public ArrayList<PaymentHistory> getPaymentList() {
        return rows;
    }
}
