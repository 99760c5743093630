package com.galvedex.mshop.fragment;

import com.galvedex.mshop.network.HttpParam;

// the privacy policy page loaded in a webview
public class PrivacyPolicyFragment extends WebPageFragment {

    public PrivacyPolicyFragment() {
        super(HttpParam.PRIVACY);
    }
}
