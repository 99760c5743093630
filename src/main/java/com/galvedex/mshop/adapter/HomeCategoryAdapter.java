/*
 * Binds a horizontal strip of category tiles, each with a name and an image loaded by Picasso or a
 * default product drawable. Tapping a tile resets the filter state held in static fields and
 * preferences, adds a SubCategoryFragment over the home layout with a back-stack entry, and stores
 * the tile's id as the chosen sub-category. The id travels from onBindViewHolder into the holder's
 * id field, which the click listener reads at tap time, so a recycled holder carries the id of the
 * row it last showed.
 */
package com.galvedex.mshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.galvedex.mshop.R;
import com.galvedex.mshop.beans.Category;
import com.galvedex.mshop.fragment.FilterFragment;
import com.galvedex.mshop.fragment.MainHomeFragment;
import com.galvedex.mshop.fragment.SubCategoryFragment;
import com.galvedex.mshop.util.Prefs;

import java.util.ArrayList;

public class HomeCategoryAdapter extends RecyclerView.Adapter<HomeCategoryAdapter.SingleItemRowHolder> {

    private ArrayList<Category> dataList;
    private Context context;

    /**
     * Package-private; HomeHeadingAdapter builds one of these for each heading row's
     * sub-categories.
     */
    HomeCategoryAdapter(Context context, ArrayList<Category> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_home_category_item, null);
        return new SingleItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {
        // Kept as text because it is handed to Prefs.setSubCategoryId as a String on click.
        holder.id = String.valueOf(dataList.get(i).getId());
        holder.categoryName.setText(dataList.get(i).getName());
        // Null and empty image URLs both fall back to the product drawable, and a failed load
        // shows the same drawable through error().
        if (dataList.get(i).getMobile_verticle() != null) {
            if (!dataList.get(i).getMobile_verticle().equalsIgnoreCase("")) {
                // The image is resized to 130 by 130 pixels and centre-cropped to fill the tile.
                Picasso.with(context)
                        .load(dataList.get(i).getMobile_verticle())
                        .placeholder(R.drawable.product)
                        .error(R.drawable.product)
                        .resize(130, 130)
                        .centerCrop()
                        .into(holder.categoryImage);
            } else {
                holder.categoryImage.setImageResource(R.drawable.product);
            }
        } else {
            holder.categoryImage.setImageResource(R.drawable.product);
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        ImageView categoryImage;
        protected String id;


        SingleItemRowHolder(View view) {
            super(view);
            this.categoryName = (TextView) view.findViewById(R.id.text_home_sub_category_name);
            this.categoryImage = (ImageView) view.findViewById(R.id.home_sub_category_image);
            // Holds "0" until the first bind sets the real id.
            this.id = "0";

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the sub-category screen opens, this empties the checked-filter
                    // preference and zeroes the filter count, so filters chosen earlier are
                    // cleared.
                    MainHomeFragment.passedFromHome = true;
                    FilterFragment.pass_from_filter = false;
                    new Prefs(v.getContext()).setCheckedFilters(v.getContext(), "");
                    FilterFragment.count = 0;
                    // The cast requires the view's context to be an AppCompatActivity; any other
                    // context throws ClassCastException.
                    AppCompatActivity activity = (AppCompatActivity) v.getContext();
                    SubCategoryFragment myFragment = new SubCategoryFragment();
                    // The back-stack name is the tag of a new MainHomeFragment that was never
                    // added, so it is null.
                    activity.getSupportFragmentManager().beginTransaction().add(R.id.home_layout, myFragment)
                            .addToBackStack(new MainHomeFragment().getTag()).commit();
                    // commit() only schedules the transaction, so this write, made on the main
                    // thread, lands before the transaction executes.
                    new Prefs(context).setSubCategoryId(v.getContext(), id);
                }
            });

        }

    }

}
