/*
 * Backs a list view with one text row per Filter, showing each filter's name. The list is held by
 * reference, so the count and rows follow whatever the caller keeps in it; the inflater is fetched
 * from the activity on the first getView call and reused after that.
 */
package com.galvedex.mshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvedex.mshop.R;
import com.galvedex.mshop.beans.Filter;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Filter> filters;

    public FilterAdapter(Activity activity, ArrayList<Filter> filters) {
        this.activity = activity;
        this.filters = filters;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is looked up lazily and cached, so only the first row pays for the
        // system-service lookup.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is, and only its text is rewritten below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.single_row_filter_view, null);

        TextView txtFilter = (TextView) convertView.findViewById(R.id.single_row_filter);

        txtFilter.setText(filters.get(position).getName());

        return convertView;
    }
}
