/*
 * Binds the seller's sales rows, each with an image, name, date, order id, design id, price and
 * earning. Rows come from the Listener given at construction or through setListener, and the
 * adapter reads it on each bind and count. A text view is written only when its value is non-null,
 * and the image only when its URL is neither null nor empty. Otherwise the view keeps what it
 * already shows, from its layout or from an earlier bind of a recycled holder.
 */
package com.galvedex.mshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.galvedex.mshop.R;
import com.galvedex.mshop.beans.MySell;

import java.util.ArrayList;

public class MySellAdapter extends RecyclerView.Adapter<MySellAdapter.ViewHolder> {

    private Context context;
    private Listener mListener = null;

    public MySellAdapter(Context context, Listener listener) {
        this.context = context;
        this.mListener = listener;
    }

    /**
     * Lets the adapter read the host's current list on each call instead of holding a copy.
     */
    public interface Listener {
        ArrayList<MySell> getMySellList();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_selling;
        private TextView txt_sell_name;
        private TextView txt_date;
        private TextView txt_order_id;
        private TextView txt_design_id;
        private TextView txt_price;
        private TextView txt_earn;

        ViewHolder(View view) {
            super(view);
            this.img_selling = (ImageView) view.findViewById(R.id.img_selling);
            this.txt_sell_name = (TextView) view.findViewById(R.id.txt_sell_name);
            this.txt_date = (TextView) view.findViewById(R.id.txt_date);
            this.txt_order_id = (TextView) view.findViewById(R.id.txt_order_id);
            this.txt_design_id = (TextView) view.findViewById(R.id.txt_design_id);
            this.txt_price = (TextView) view.findViewById(R.id.txt_price);
            this.txt_earn = (TextView) view.findViewById(R.id.txt_earn);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching; the RecyclerView adds the row itself and
        // takes the layout params from it.
        View view = LayoutInflater.from(context).inflate(R.layout.row_mysell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        MySell mySell = mListener.getMySellList().get(i);

        if ((mySell.getImage() != null) && !mySell.getImage().equals("")) {
            // The product drawable shows until the image arrives; context.getDrawable needs API 21
            // or later.
            Picasso.with(context).load(mySell.getImage())
                    .placeholder(context.getDrawable(R.drawable.product))
                    .into(holder.img_selling);
        }

        if (mySell.getName() != null) {
            holder.txt_sell_name.setText(mySell.getName());
        }

        if (mySell.getDate() != null) {
            holder.txt_date.setText(mySell.getDate());
        }

        if (mySell.getOrder_id() != null) {
            holder.txt_order_id.setText(mySell.getOrder_id());
        }

        if (mySell.getDesign_id() != null) {
            holder.txt_design_id.setText(mySell.getDesign_id());
        }

        // Price and earning are shown exactly as given, with no currency sign added.
        if (mySell.getPrice() != null) {
            holder.txt_price.setText(mySell.getPrice());
        }

        if (mySell.getEarn() != null) {
            holder.txt_earn.setText(mySell.getEarn());
        }
    }


    @Override
    public int getItemCount() {
        return mListener.getMySellList().size();
    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }
}
