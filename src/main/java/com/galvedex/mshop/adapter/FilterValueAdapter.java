/*
 * Shows one checkbox row per sub-filter, reading the rows from the Listener on every call rather
 * than keeping its own list. setListener must therefore be called before the adapter is attached,
 * or the first getCount dereferences null. Each row's check state comes from the filter's own flag
 * and may then be forced on from stored preferences. A tap toggles the box on screen and reports
 * the opposite of the filter's stored flag to the Listener's checkChecked, which is left to update
 * the data.
 */
package com.galvedex.mshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.galvedex.mshop.R;
import com.galvedex.mshop.beans.Filter;
import com.galvedex.mshop.util.Prefs;

import java.util.ArrayList;

public class FilterValueAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    Listener mListener = null;

    public FilterValueAdapter(Activity activity, ArrayList<Filter> filterValue) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Supplies the rows and receives toggles. getSubFilterList is called afresh for each count,
     * item and bound row, and several times within one getView.
     */
    public interface Listener {

        ArrayList<Filter> getSubFilterList();

        void checkChecked(int pos, boolean flag);
    }

    @Override
    public int getCount() {
        return mListener.getSubFilterList().size();
    }

    @Override
    public Object getItem(int position) {
        return mListener.getSubFilterList().get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.single_row_filter_values_view, null);

        CheckBox txtFilter = (CheckBox) convertView.findViewById(R.id.single_row_filter_value);

        Filter filterValue = mListener.getSubFilterList().get(position);
        txtFilter.setText("" + filterValue.getName());
        txtFilter.setChecked(mListener.getSubFilterList().get(position).isChecked());

        // Prefs is consulted for the row's id only when some checked filters are stored; an empty
        // string means none are.
        if (!new Prefs(convertView.getContext()).getCheckedFilters(convertView.getContext()).equalsIgnoreCase("")) {
            // A row is forced checked when its id is one of the stored comma-separated ids.
            if (new Prefs(convertView.getContext()).isCheckedFilter(convertView.getContext(), mListener.getSubFilterList().get(position).getId())) {
                if (!txtFilter.isChecked()) {
                    txtFilter.setChecked(true);
                }
            }
        }

        txtFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice follows the data flag, not the checkbox. A row forced checked from
                // preferences whose flag is false reports true on its first tap.
                if (mListener.getSubFilterList().get(position).isChecked()) {
                    mListener.checkChecked(position, false);
                } else {
                    mListener.checkChecked(position, true);
                }
            }
        });

        return convertView;
    }

}
