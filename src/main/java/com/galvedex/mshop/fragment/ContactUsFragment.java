/*
 * Shows the shop's contact page in a WebView and joins the host's options menu, where only cart
 * and search stay visible.
 */
package com.galvedex.mshop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galvedex.mshop.R;
import com.galvedex.mshop.activity.MainActivity;
import com.galvedex.mshop.util.Prefs;

// loading the links using webview
public class ContactUsFragment extends Fragment {

    private Prefs myPrefs;
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // Inflate the layout for this fragment
        View root = layoutInflater.inflate(R.layout.fragment_contact_us, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        myPrefs = new Prefs(getContext());
        WebView webView = root.findViewById(R.id.web_view_contact_us);
        String url = "https://shop.example/contact.php";
        webView.loadUrl(url);

        // Clears the static main_home_page flag of MainActivity when this view is created.
        MainActivity.main_home_page = false;
        // Without this call, onPrepareOptionsMenu below is not invoked for this fragment.
        setHasOptionsMenu(true);

        return root;
    }

    //hide and show menu item using condition
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem returns null for an id that is missing from the host menu, so all four items
        // must exist there.
        menu.findItem(R.id.cart).setVisible(true);
        menu.findItem(R.id.search).setVisible(true);
        menu.findItem(R.id.filter).setVisible(false);
        menu.findItem(R.id.reset).setVisible(false);
    }
}
