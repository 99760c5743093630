/*
 * Shows checkout rows using CartAdapter's ViewHolder and row_cart layout, reading each row from
 * the Listener on every bind and count. Unlike CartAdapter it makes no request itself. A delete
 * tap stores the row's cart id in Prefs and then calls deleteCheckoutItem on the listener, so the
 * listener must be a CheckoutFragment.
 */
package com.galvedex.mshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.galvedex.mshop.R;
import com.galvedex.mshop.beans.Cart;
import com.galvedex.mshop.fragment.CheckoutFragment;
import com.galvedex.mshop.util.Prefs;

import java.util.ArrayList;

/**
 * Checkout rows with a delete button, in the cart's row layout. Rows are read through the Listener, which is the
 * CheckoutFragment that deletes the item and refills the list from the server's reply.
 */
public class CheckoutAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    private Context context;
    /**
     * Null until setListener is called, so binding or counting before then dereferences null.
     */
    private Listener mListener = null;

    public interface Listener {
        ArrayList<Cart> getCartList();
    }

    public CheckoutAdapter(Context context, ArrayList<Cart> checkoutItems) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public CartAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CartAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(CartAdapter.ViewHolder holder, int position) {
        // Captured so the id stored on a tap belongs to the row bound here.
        final Cart cart = mListener.getCartList().get(position);
        holder.txtName.setText(cart.getName());
        holder.txtCode.setText("Product Code : " + cart.getProduct_id());
        holder.txtPrice.setText("\u20B9 " + cart.getPrice());
        Picasso.with(context).load(cart.getImage()).placeholder(R.drawable.product)
                .error(R.drawable.product).fit().centerInside().into(holder.imageView);
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the call, which takes no argument.
                new Prefs(context).setCartItemId(context, cart.getCart_id());
                ((CheckoutFragment) mListener).deleteCheckoutItem();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListener.getCartList().size();
    }
}
