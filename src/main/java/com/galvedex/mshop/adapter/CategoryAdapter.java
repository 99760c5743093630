/*
 * Feeds a ListView from a list of Category objects held by reference, showing each one's name and
 * its mobile_verticle image. The ListView passes row views back for reuse, and both the text and
 * the image are set again on every call. Changes the caller makes to the list appear after
 * notifyDataSetChanged.
 */
package com.galvedex.mshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.galvedex.mshop.R;
import com.galvedex.mshop.beans.Category;

import java.util.ArrayList;

/**
 * ListView rows of the subcategories of a category: name and image. The tap is handled by
 * CategoryFragment.
 */
public class CategoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Rows are inflated through the activity, while images load through the plain context.
     */
    private Activity activity;
    private ArrayList<Category> categories;

    public CategoryAdapter(Context context, Activity activity, ArrayList<Category> categories) {
        this.context = context;
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated. A recycled row keeps its views, and both its name
        // and its image are overwritten below, so no old values remain.
        if (convertView == null)
            convertView = LayoutInflater.from(activity).inflate(R.layout.row_category, parent, false);
        ((TextView) convertView.findViewById(R.id.row_category_name)).setText(categories.get(position).getName());
        ImageView image = (ImageView) convertView.findViewById(R.id.row_category_image);
        // Null and empty image URLs fall back to the product drawable, as on the home tiles.
        String url = categories.get(position).getMobile_verticle();
        if (url != null && !url.equalsIgnoreCase("")) {
            Picasso.with(context).load(url).placeholder(R.drawable.product).error(R.drawable.product)
                    .fit().centerCrop().into(image);
        } else {
            image.setImageResource(R.drawable.product);
        }
        return convertView;
    }
}
