package com.galvedex.mshop.fragment;

import com.galvedex.mshop.network.HttpParam;

// the shop site's design-upload page loaded in a webview
public class DesignUploadFragment extends WebPageFragment {

    public DesignUploadFragment() {
        super(HttpParam.DESIGN_UPLOAD_URL);
    }
}
