/*
 * Shows withdrawal records as RecyclerView rows of date, comment and amount. The list is not
 * stored here: every count and bind asks the Listener for its current list. That Listener is set
 * through the constructor and can be swapped with setListener.
 */
package com.galvedex.mshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvedex.mshop.R;
import com.galvedex.mshop.beans.Withdrawals;

import java.util.ArrayList;

public class WithdrawalsAdapter extends RecyclerView.Adapter<WithdrawalsAdapter.ViewHolder> {

    private Context context;
    private Listener mListener;

    /**
     * The context is used only to inflate rows; the listener must be non-null before the
     * RecyclerView counts items.
     */
    public WithdrawalsAdapter(Context context, Listener mListener) {
        this.context = context;
        this.mListener = mListener;
    }

    @Override
    public WithdrawalsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still applies the row layout's params.
        View view = LayoutInflater.from(context).inflate(R.layout.row_withdrawals, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WithdrawalsAdapter.ViewHolder holder, int position) {

        // Each field is written when it is non-null. A null date, comment or amount empties that
        // TextView.
        Withdrawals withdrawals = mListener.getWithdrawalsList().get(position);

        if (withdrawals.getDate() != null) {
            holder.txt_date.setText(withdrawals.getDate());
        } else {
            holder.txt_date.setText("");
        }
        if (withdrawals.getComment() != null) {
            holder.txt_comment.setText(withdrawals.getComment());
        } else {
            holder.txt_comment.setText("");
        }
        if (withdrawals.getAmount() != null) {
            holder.txt_amount.setText(withdrawals.getAmount());
        } else {
            holder.txt_amount.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // Re-reads the listener's list each time, so the count follows that list; callers must
        // notify the adapter after changing it.
        return mListener.getWithdrawalsList().size();
    }

    /**
     * Implemented by the host to hand over the current withdrawals list.
     */
    public interface Listener {
        ArrayList<Withdrawals> getWithdrawalsList();
    }

    public void setListener(Listener l) {
        this.mListener = l;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_date;
        private TextView txt_comment;
        private TextView txt_amount;

        ViewHolder(View itemView) {
            super(itemView);
            txt_date = (TextView) itemView.findViewById(R.id.txt_date);
            txt_comment = (TextView) itemView.findViewById(R.id.txt_comment);
            txt_amount = (TextView) itemView.findViewById(R.id.txt_amount);
        }
    }
}
