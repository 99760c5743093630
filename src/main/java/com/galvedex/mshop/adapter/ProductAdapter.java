/*
 * Binds products to card rows in a RecyclerView, reading every row and the item count from the
 * list its Listener returns. onBindViewHolder fills the name, price, product id and a Picasso
 * thumbnail, and stores the id in the holder. Tapping a row saves that id in Prefs, adds
 * ProductDetailFragment over home_layout on the back stack, and starts a cart fetch through
 * SplashActivity. setListener must be called before the RecyclerView binds or counts rows.
 */
package com.galvedex.mshop.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.SplashActivity;
import com.galvedex.mshop.beans.Product;
import com.galvedex.mshop.fragment.ProductDetailFragment;
import com.galvedex.mshop.util.Prefs;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Null until setListener runs, and getItemCount and onBindViewHolder dereference it without a
     * check.
     */
    private Listener mListener=null;

    public ProductAdapter(Activity activity, ArrayList<Product> subProducts) {

        this.activity = activity;
    }



    public void setListener(Listener l) {
        mListener = l;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.textName.setText(mListener.getProductList().get(position).getName());
        holder.textPrice.setText("\u20B9 " + mListener.getProductList().get(position).getPrice());
        holder.textProductId.setText(" " + mListener.getProductList().get(position).getProduct_id());
        // Kept on the holder so the click handler, which is created once per holder, saves the id
        // of whatever product is currently bound to it.
        holder.id = mListener.getProductList().get(position).getProduct_id();

        // A null or empty thumb name falls to the else branch; otherwise Picasso shows the product
        // drawable while loading and on error, scaled to fit inside the view.
        if (mListener.getProductList().get(position).getThumb_name() != null && !mListener.getProductList().get(position).getThumb_name().equalsIgnoreCase("")) {
            mListener.getProductList().get(position).getThumb_name().replace("http", "https");
            Picasso.with(activity).load(mListener.getProductList().get(position).getThumb_name()).placeholder(R.drawable.product)
                    .error(R.drawable.product).fit().centerInside().into(holder.imageThumbName);
        }
        else {
            // Setting the drawable here also clears any image left from the row this holder showed
            // before.
            holder.imageThumbName.setImageResource(R.drawable.product);
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_sub_category_product_view, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return mListener.getProductList().size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {


        ImageView imageThumbName;
        TextView textName;
        TextView textProductId;
        TextView textPrice;
        CardView cardView;
        protected int id;


        ViewHolder(View view) {
            super(view);
            imageThumbName = (ImageView) view.findViewById(R.id.image_sub_category_product);
            textName = (TextView) view.findViewById(R.id.text_sub_category_product_name);
            textProductId = (TextView) view.findViewById(R.id.text_sub_category_product_code);
            textPrice = (TextView) view.findViewById(R.id.text_sub_category_product_price);
            cardView = (CardView) view.findViewById(R.id.product_sub_category_card_view);



            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Prefs myPrefs = new Prefs(v.getContext());
                    myPrefs.setProductId(v.getContext(),String.valueOf(id));

                    // The row's context must be an AppCompatActivity or this cast throws.
                    FragmentManager fm = ((AppCompatActivity)v.getContext()).getSupportFragmentManager();
                    // add keeps the list fragment underneath, and addToBackStack lets Back remove
                    // the detail fragment; the product id is stored in Prefs just before this
                    // rather than passed as an argument.
                    fm.beginTransaction().add(R.id.home_layout,new ProductDetailFragment()).addToBackStack(null).commit();
                    new SplashActivity().getCartItems(v.getContext());
                }
            });
        }

    }

    /**
     * Supplies the product list on every call; the adapter keeps no copy, so changes to that list
     * appear after a notify call.
     */
    public interface Listener {
        ArrayList<Product> getProductList();
    }
}
