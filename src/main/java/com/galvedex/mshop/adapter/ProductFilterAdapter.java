/*
 * Lists key and value pairs from ProductDetailFilter beans in a BaseAdapter, one row per entry,
 * with alternating row backgrounds. The list given to the constructor is kept by reference, and
 * getView reuses recycled rows.
 */
package com.galvedex.mshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvedex.mshop.R;
import com.galvedex.mshop.beans.ProductDetailFilter;

import java.util.ArrayList;

public class ProductFilterAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<ProductDetailFilter> productDetailFilters;


    public ProductFilterAdapter(Activity activity, ArrayList<ProductDetailFilter> productDetailFilters) {
        this.activity = activity;
        this.productDetailFilters = productDetailFilters;
    }

    @Override
    public int getCount() {
        return productDetailFilters.size();
    }

    @Override
    public Object getItem(int position) {
        return productDetailFilters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an entry's id changes when entries before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched once, on the first getView call, from the activity passed in.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a null convertView is inflated, with no parent, so the XML root's layout params are
        // not applied; a recycled row is reused as is.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.single_row_design_specification_view, null);
        TextView textViewHead = (TextView) convertView.findViewById(R.id.product_specification_filter_heading);
        // The heading shows the entry's keys and the second text its values; both are rewritten on
        // every call so a reused row never keeps old text.
        textViewHead.setText(productDetailFilters.get(position).getKeys());
        TextView textViewTail = (TextView) convertView.findViewById(R.id.product_specification_filter_value);
        textViewTail.setText(productDetailFilters.get(position).getValues());
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.linear_layout_product_filter);
        // Positions 0, 2, 4 and so on get a light grey background to stripe the rows. Odd
        // positions get the layout's own, transparent background, also on a reused row.
        if(position % 2 == 0){
            linearLayout.setBackgroundColor(Color.parseColor("#D3D3D3"));
        } else {
            linearLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }
}
