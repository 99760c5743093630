/*
 * Binds payment history rows showing notes, date, transaction id, amount with a rupee sign, and a
 * status label on a button. The constructor stores nothing. Every count and bind goes through the
 * Listener set by setListener, so it must be set before the RecyclerView asks for items, or
 * getItemCount throws NullPointerException.
 */
package com.galvedex.mshop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvedex.mshop.R;
import com.galvedex.mshop.beans.PaymentHistory;

import java.util.ArrayList;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.ViewHolder> {

    private Listener mListener = null;

    /**
     * Each bind calls getPaymentList once per field, five times in all, and reads the list as it
     * stands at each call.
     */
    public interface Listener {
        ArrayList<PaymentHistory> getPaymentList();
    }

    public PaymentHistoryAdapter(ArrayList<PaymentHistory> paymentHistories) {
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtPaymentInfo;
        TextView txtPaymentDate;
        TextView txtPaymentTxNo;
        TextView txtPaymentAmount;
        /**
         * The status is shown as this button's text.
         */
        Button btnPaymentStatus;

        ViewHolder(View view) {
            super(view);
            txtPaymentInfo = (TextView) view.findViewById(R.id.payment_history_payment_info);
            txtPaymentDate = (TextView) view.findViewById(R.id.payment_history_payment_date);
            txtPaymentTxNo = (TextView) view.findViewById(R.id.payment_history_transection_no);
            txtPaymentAmount = (TextView) view.findViewById(R.id.payment_history_payment_amount);
            btnPaymentStatus = (Button) view.findViewById(R.id.payment_history_payment_status);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        holder.txtPaymentInfo.setText(mListener.getPaymentList().get(i).getNotes());
        holder.txtPaymentDate.setText(mListener.getPaymentList().get(i).getDate());
        holder.txtPaymentTxNo.setText(mListener.getPaymentList().get(i).getPay_id());
        // The amount gets the rupee sign and a space in front, so 500 reads "₹ 500".
        holder.txtPaymentAmount.setText("₹ " + mListener.getPaymentList().get(i).getAmt());
        holder.btnPaymentStatus.setText(mListener.getPaymentList().get(i).getStatus_name());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so layout params come from the
        // RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_row_payment_history_item_view, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mListener.getPaymentList().size();
    }
}
