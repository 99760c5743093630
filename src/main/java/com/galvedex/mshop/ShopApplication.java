/*
 * Tracks which MainActivity instance is current by registering lifecycle callbacks in onCreate:
 * the reference is set when a MainActivity is created or resumed, and cleared when that same
 * instance is destroyed. The two reload methods use this reference to find the fragment in its
 * home_layout container. When no MainActivity is tracked, or the fragment there does not implement
 * ReloadFragment, a reload call does nothing.
 */
package com.galvedex.mshop;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galvedex.mshop.Interface.ReloadFragment;
import com.galvedex.mshop.activity.MainActivity;

/**
 * The Application class. MainActivity calls ReloadFragment on it after a payment; each call is
 * handed on to the fragment now shown in MainActivity's home_layout when that fragment implements
 * ReloadFragment.
 */
public class ShopApplication extends Application implements ReloadFragment {

    /**
     * Null until a MainActivity is created or resumed, and null again after that instance is
     * destroyed.
     */
    private MainActivity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                track(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Tracking on resume as well as on creation keeps the reference on whichever
                // MainActivity instance last came to the front.
                track(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The identity check keeps a newer MainActivity tracked when an older instance is
                // destroyed after it.
                if (activity == mainActivity) mainActivity = null;
            }
        });
    }

    private void track(Activity activity) {
        if (activity instanceof MainActivity) mainActivity = (MainActivity) activity;
    }

    private ReloadFragment shownFragment() {
        // A null activity gives a null fragment, and instanceof is false for null, so both missing
        // cases return null.
        Fragment fragment = mainActivity == null ? null
                : mainActivity.getSupportFragmentManager().findFragmentById(R.id.home_layout);
        return fragment instanceof ReloadFragment ? (ReloadFragment) fragment : null;
    }

    @Override
    public void reloadDownloadFragment() {
        ReloadFragment fragment = shownFragment();
        if (fragment != null) fragment.reloadDownloadFragment();
    }

    @Override
    public void reloadWalletFragment() {
        ReloadFragment fragment = shownFragment();
        if (fragment != null) fragment.reloadWalletFragment();
    }
}
