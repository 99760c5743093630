package com.galvedex.mshop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;

/**
 * A page of the shop's site loaded in a webview, as ContactUsFragment loads the contact page.
 * DesignUploadFragment is also the navigation graph's start destination, which is created while
 * MainActivity inflates its layout, before the action bar is set, so these pages leave the action
 * bar alone.
 */
public abstract class WebPageFragment extends Fragment {

    private final String url;

    WebPageFragment(String url) {
        this.url = url;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.fragment_web_page, container, false);
        WebView webView = root.findViewById(R.id.web_view);
        webView.loadUrl(url);

        MainActivity.main_home_page = false;
        setHasOptionsMenu(true);

        return root;
    }

    //hide and show menu item using condition
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.cart).setVisible(true);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.filter).setVisible(false);
        menu.findItem(R.id.reset).setVisible(false);
    }
}
