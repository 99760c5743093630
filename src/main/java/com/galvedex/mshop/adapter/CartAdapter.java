/*
 * Displays the cart as RecyclerView rows. The row data lives with the Listener rather than in the
 * adapter, so every bind and count goes back to getCartList. A row's delete button sends that
 * row's cart id to the server. The reply is parsed into a fresh list and handed to
 * Listener.cartReload, the stored cart count is set to its size, and the hosting context is then
 * told through AddorRemoveCartCount. The ViewHolder declared here is also used by CheckoutAdapter.
 */
package com.galvedex.mshop.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.galvedex.mshop.Interface.AddorRemoveCartCount;
import com.galvedex.mshop.R;
import com.galvedex.mshop.beans.Cart;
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
 * Cart rows with a delete button. Rows are read through the Listener, so setListener must be
 * called before the RecyclerView asks for the item count.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    /**
     * Used for Picasso, Prefs and toasts. After a delete it is cast to AddorRemoveCartCount, so it
     * must implement that interface.
     */
    private Context context;
    private Listener mListener = null;

    /**
     * Supplies the rows on every bind and count, and receives the list rebuilt after each delete.
     */
    public interface Listener {
        ArrayList<Cart> getCartList();
        void cartReload(ArrayList<Cart> newCartData);
    }

    public CartAdapter(Context context, ArrayList<Cart> cartItems) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Package-private and static so that CheckoutAdapter can build the same holder over the same
     * row_cart layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView txtName;
        TextView txtCode;
        TextView txtPrice;
        View btnDelete;

        ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.row_cart_image);
            txtName = (TextView) view.findViewById(R.id.row_cart_name);
            txtCode = (TextView) view.findViewById(R.id.row_cart_code);
            txtPrice = (TextView) view.findViewById(R.id.row_cart_price);
            btnDelete = view.findViewById(R.id.row_cart_delete);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cart, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The bound Cart is captured so the click deletes this row's item. Each rebind sets a new
        // click listener for the row shown at that time.
        final Cart cart = mListener.getCartList().get(position);
        holder.txtName.setText(cart.getName());
        holder.txtCode.setText("Product Code : " + cart.getProduct_id());
        holder.txtPrice.setText("\u20B9 " + cart.getPrice());
        // The product drawable covers both loading and a failed load. fit() makes Picasso wait
        // until the ImageView has been measured.
        Picasso.with(context).load(cart.getImage()).placeholder(R.drawable.product)
                .error(R.drawable.product).fit().centerInside().into(holder.imageView);
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCartItem(cart.getCart_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListener.getCartList().size();
    }

    /**
     * The reply carries the remaining cart, which replaces the list through cartReload; the
     * badge count follows it.
     */
    private void deleteCartItem(String cartId) {
        final Prefs myPrefs = new Prefs(context);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop.example/apis/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        Call<String> call = retrofit.create(PostInterface.class).deleteProductFromCart(Utility.getHash(context).replace("\n", ""),
                myPrefs.getUserID(context), myPrefs.getUserID(context), cartId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A successful reply without a body changes nothing; the list is replaced only
                // after a parsed reply.
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // Starts empty, so a non-success reply hands an empty list to cartReload
                        // and stores a count of 0.
                        ArrayList<Cart> newCartData = new ArrayList<>();
                        // The server answers success 0 once the cart is empty.
                        if (Integer.parseInt(jsonObject.getString("success")) == SUCCESS_CODE) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            Gson gson = new Gson();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                // Each element is re-serialized and mapped onto Cart by field
                                // name, so the keys must be cart_id, product_id, name, price and
                                // image.
                                newCartData.add(gson.fromJson(jsonArray.get(j).toString(), Cart.class));
                            }
                        }
                        // The list is replaced first, then the count is stored, and only then is
                        // the context notified, so it is notified after the new size is saved.
                        mListener.cartReload(newCartData);
                        myPrefs.setCartItemCount(context, newCartData.size());
                        ((AddorRemoveCartCount) context).onChangeCartItemsCounts();
                    } catch (JSONException e) {
                        // Malformed JSON leaves the list and the stored count as they were.
                        e.printStackTrace();
                    }
                } else if (response.raw().code() == UNAUTH_CODE) {
                    Log.e("TAG", "Unauthorized access");
                    Toast.makeText(context, "Unauthorized access", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.i("INFO", "ERROR:  " + t.getMessage());
                // Every transport failure is reported as a missing connection, whatever its cause.
                Toast.makeText(context, "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
