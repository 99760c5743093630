/*
 * Feeds a ViewPager one plain ImageView per image URL, loaded by Picasso with no_image as
 * placeholder and error image. Tapping any page adds FullScreenImageFragment over home_layout on
 * the back stack. Each page's view is its own key, so isViewFromObject is an identity check and
 * destroyItem removes that view.
 */
package com.galvedex.mshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.galvedex.mshop.R;
import com.galvedex.mshop.fragment.FullScreenImageFragment;

import java.util.ArrayList;

public class ViewPagerThumb extends PagerAdapter {

    private Context context;
    private ArrayList<String> imageUrls;

    public ViewPagerThumb(Context context, ArrayList<String> imageUrls){
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView img = new ImageView(context);
        Picasso.with(context).load(imageUrls.get(position))
                .error(R.drawable.no_image)
                .placeholder(R.drawable.no_image)
                .fit().centerInside()
                .into(img);
        container.addView(img);
        // The listener does not use position, so every page opens the same fragment, built with no
        // arguments; which image to show is not passed from here.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the view's context to be an AppCompatActivity, or the cast throws.
                FragmentManager fm = ((AppCompatActivity)v.getContext()).getSupportFragmentManager();
                fm.beginTransaction().add(R.id.home_layout,new FullScreenImageFragment()).addToBackStack(null).commit();

            }
        });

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
