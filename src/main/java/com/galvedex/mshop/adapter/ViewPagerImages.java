/*
 * Feeds a ViewPager one zoomable PhotoView per image URL. Each image loads with Picasso, which
 * shows the no_image drawable while loading or on failure. The page view itself is the key
 * returned by instantiateItem, so isViewFromObject compares by identity and destroyItem removes
 * that same view.
 */
package com.galvedex.mshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.galvedex.mshop.R;

import java.util.ArrayList;

public class ViewPagerImages extends PagerAdapter {

    private Context context;
    private ArrayList<String> imageUrls;


    public ViewPagerImages(Context context, ArrayList<String> imageUrls){
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // A fresh view is built for every page; none are reused.
        PhotoView img = new PhotoView(context);

        Picasso.with(context).load(imageUrls.get(position))
                .error(R.drawable.no_image)
                .placeholder(R.drawable.no_image)
                .fit().centerInside()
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
