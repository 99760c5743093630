/*
 * Binds the rows of a managed-products list, each showing a product image, name, date, id, status
 * and comment. Rows come from the Listener passed to the constructor or set later, and the adapter
 * reads it again for every bind and for the item count. Every field of a row is rewritten on each
 * bind, with empty text or the product drawable where a value is missing.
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
import com.galvedex.mshop.beans.ManageProduct;

import java.util.ArrayList;

public class ManageProductAdapter extends RecyclerView.Adapter<ManageProductAdapter.ViewHolder> {

    private Context context;
    /**
     * Source of the rows. getItemCount and onBindViewHolder dereference it, so it must be non-null
     * by the first layout pass.
     */
    private Listener mListener = null;

    public ManageProductAdapter(Context context, Listener listener) {
        this.context = context;
        this.mListener = listener;
    }

    /**
     * Lets the adapter read the host's list at call time, so after a notify call changes to that
     * list show up without a new list being passed in.
     */
    public interface Listener {
        ArrayList<ManageProduct> getManageProductList();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_product;
        private TextView txt_product_name;
        private TextView txt_date;
        private TextView txt_product_id;
        private TextView txt_product_status;
        private TextView txt_comment;

        ViewHolder(View view) {
            super(view);
            this.img_product = (ImageView) view.findViewById(R.id.img_product);
            this.txt_product_name = (TextView) view.findViewById(R.id.txt_product_name);
            this.txt_date = (TextView) view.findViewById(R.id.txt_date);
            this.txt_product_id = (TextView) view.findViewById(R.id.txt_product_id);
            this.txt_product_status = (TextView) view.findViewById(R.id.txt_product_status);
            this.txt_comment = (TextView) view.findViewById(R.id.txt_comment);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so the row takes its layout params from
        // the RecyclerView, which adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.row_manage_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        ManageProduct manageProduct = mListener.getManageProductList().get(i);

        // An image is loaded only for a URL that is neither null nor empty. Otherwise the
        // ImageView shows the product drawable.
        if ((manageProduct.getImage() != null) && !manageProduct.getImage().equals("")) {
            // The placeholder is fetched with context.getDrawable, which exists from API 21.
            Picasso.with(context).load(manageProduct.getImage())
                    .placeholder(context.getDrawable(R.drawable.product))
                    .into(holder.img_product);
        } else {
            holder.img_product.setImageResource(R.drawable.product);
        }

        // Each text is set when its value is not null. A null value empties the view, so a recycled
        // row keeps no text of another product.
        if (manageProduct.getName() != null) {
            holder.txt_product_name.setText(manageProduct.getName());
        } else {
            holder.txt_product_name.setText("");
        }

        if (manageProduct.getDate() != null) {
            holder.txt_date.setText(manageProduct.getDate());
        } else {
            holder.txt_date.setText("");
        }

        if (manageProduct.getProduct_id() != null) {
            holder.txt_product_id.setText(manageProduct.getProduct_id());
        } else {
            holder.txt_product_id.setText("");
        }

        if (manageProduct.getStatus_name() != null) {
            holder.txt_product_status.setText(manageProduct.getStatus_name());
        } else {
            holder.txt_product_status.setText("");
        }

        if (manageProduct.getComment() != null) {
            holder.txt_comment.setText(manageProduct.getComment());
        } else {
            holder.txt_comment.setText("");
        }
    }


    @Override
    public int getItemCount() {
        return mListener.getManageProductList().size();
    }

    public void setListener(Listener mListener) {
        this.mListener = mListener;
    }
}
