/*
 * Gson target for the login reply's user object. It is filled field by field from keys of the same
 * names and exposed only through getters. is_vendor is the only int field; every other value, the
 * id included, is kept as a string. An absent key leaves its field null, or 0 for is_vendor.
 */
package com.galvedex.mshop.beans;

/** The user's profile, the data object of api_login.php. */
public class UserProfile {

    private String id;
    private int is_vendor;
    private String image;
    private String fname;
    private String lname;
    private String vendor_detail;
    private String country_name;
    private String profile_show;
    private String mobile;
    private String email;
    private String address;
    private String city;
    private String state;
    private String pincode;

    public String getId() {
        return id;
    }

    public int getIs_vendor() {
        return is_vendor;
    }

    public String getImage() {
        return image;
    }

    public String getFname() {
        return fname;
    }

    public String getLname() {
        return lname;
    }

    public String getVendor_detail() {
        return vendor_detail;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getProfile_show() {
        return profile_show;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }
}
