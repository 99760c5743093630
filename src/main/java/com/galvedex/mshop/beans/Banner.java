package com.galvedex.mshop.beans;

/** A home-page banner, an item of data.banners.data of api_home.php. */
public class Banner {

    private String image;

    public String getImage() {
        return image;
    }
}
