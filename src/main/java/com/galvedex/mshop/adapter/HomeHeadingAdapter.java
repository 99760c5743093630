/*
 * Binds the home screen's vertical list of category headings, each with a title, a horizontal
 * RecyclerView of its sub-categories and a More button. Each bind builds a new HomeCategoryAdapter
 * and LinearLayoutManager for the nested list, so a recycled row shows only the sub-categories of
 * the heading now bound. The button stores the heading's id as the chosen category, clears the
 * home-passed flag and adds a CategoryFragment over the home layout.
 */
package com.galvedex.mshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvedex.mshop.R;
import com.galvedex.mshop.beans.Category;
import com.galvedex.mshop.fragment.CategoryFragment;
import com.galvedex.mshop.fragment.MainHomeFragment;
import com.galvedex.mshop.util.Prefs;

import java.util.ArrayList;

public class HomeHeadingAdapter extends RecyclerView.Adapter<HomeHeadingAdapter.ItemRowHolder> {

    private ArrayList<Category> dataList;
    private Context context;

    public HomeHeadingAdapter(Context context, ArrayList<Category> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_home_view, null);
        ItemRowHolder mh = new ItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {

        // Copied into final locals so the click listener below captures this position's values
        // instead of reading the list later.
        final String categoryName = dataList.get(i).getName();
        final int id = dataList.get(i).getId();
        final ArrayList<Category> subCategories = dataList.get(i).getSubCategories();

        itemRowHolder.itemTitle.setText(categoryName);

        HomeCategoryAdapter itemListDataAdapter = new HomeCategoryAdapter(context, subCategories);

        itemRowHolder.recycler_view_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        itemRowHolder.recycler_view_list.setAdapter(itemListDataAdapter);
        itemRowHolder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The int id becomes a String through the empty-string prefix; for id 12 the
                // stored value is "12".
                new Prefs(context).setCategoryId(v.getContext(),""+id);
                MainHomeFragment.passedFromHome = false;
                AppCompatActivity activity = (AppCompatActivity) v.getContext();
                // The fragment is added rather than replaced, so the home content stays
                // underneath, and the unnamed back-stack entry lets Back remove the
                // CategoryFragment.
                activity.getSupportFragmentManager().beginTransaction().add(R.id.home_layout, new CategoryFragment()).addToBackStack(null).commit();
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ItemRowHolder extends RecyclerView.ViewHolder {

        TextView itemTitle;
        RecyclerView recycler_view_list;
        Button btnMore;

        ItemRowHolder(View itemView) {
            super(itemView);

            this.itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
            this.recycler_view_list = (RecyclerView) itemView.findViewById(R.id.recycler_view_list);
            this.btnMore = (Button) itemView.findViewById(R.id.btnMore);
        }

    }

}
