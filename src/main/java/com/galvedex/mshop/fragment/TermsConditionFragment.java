package com.galvedex.mshop.fragment;

import com.galvedex.mshop.network.HttpParam;

// the terms and conditions page loaded in a webview
public class TermsConditionFragment extends WebPageFragment {

    public TermsConditionFragment() {
        super(HttpParam.TERMS);
    }
}
