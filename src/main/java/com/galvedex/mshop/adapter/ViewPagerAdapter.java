/*
 * Supplies a ViewPager with one ImageView per URL. Each ImageView is created in instantiateItem,
 * added to the container and removed again in destroyItem. The page object is the view itself, so
 * isViewFromObject is an identity check.
 */
package com.galvedex.mshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.galvedex.mshop.R;

import java.util.ArrayList;

/**
 * Home banner pager: one image page per banner URL. The list is held directly, so the caller
 * fills it later and calls notifyDataSetChanged.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<String> imageUrls;

    public ViewPagerAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // Read again on notifyDataSetChanged, so the page count follows the shared list.
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new ImageView is built for each page; pages are not reused.
        ImageView img = new ImageView(context);
        // no_image is used both while loading and when the URL cannot be loaded.
        Picasso.with(context).load(imageUrls.get(position))
                .error(R.drawable.no_image)
                .placeholder(R.drawable.no_image)
                .fit().centerCrop()
                .into(img);
        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
