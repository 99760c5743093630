/*
 * Keeps the user's session and browsing state as key/value pairs in one private SharedPreferences
 * file, with a getter and setter per key. Absent strings read as "", counts and flags as 0, the
 * user id as "0" and the profile as an empty JSON object. Writes use apply, so reads in the same
 * process see a new value at once while the disk write is queued. The checked filters are a single
 * comma-joined string that the append, check and remove helpers split and rebuild.
 */
package com.galvedex.mshop.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvedex.mshop.beans.UserProfile;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's stored state, kept in the "galvedex" preferences file that logout clears. Every
 * member reads or writes through the Context it is given.
 */
public class Prefs {

    public static int count;

    public Prefs(Context context) {
    }

    /**
     * Looked up on each call; Android returns the same cached instance for a file name, so every
     * caller shares one state.
     */
    private static SharedPreferences sp(Context c) {
        return c.getSharedPreferences("galvedex", Context.MODE_PRIVATE);
    }

    /**
     * Missing keys read as "", so callers test isEmpty rather than null.
     */
    private static String get(Context c, String key) {
        return sp(c).getString(key, "");
    }

    private static void put(Context c, String key, String value) {
        // apply returns before the disk write and reports no failure; later reads see the value at
        // once.
        sp(c).edit().putString(key, value).apply();
    }

    private static void putInt(Context c, String key, int value) {
        sp(c).edit().putInt(key, value).apply();
    }

    /** "0" until a user logs in, so callers can parse it as a number. */
    public String getUserID(Context c) { return sp(c).getString("user_id", "0"); }
    /**
     * Stored as given; the "0" default of getUserID applies only while nothing has been put.
     */
    public void setUserID(Context c, String v) { put(c, "user_id", v); }

    public int getIsVendor(Context c) { return sp(c).getInt("is_vendor", 0); }
    public void setIsVendor(Context c, int v) { putInt(c, "is_vendor", v); }

    public String getFname(Context c) { return get(c, "fname"); }
    public void setFname(Context c, String v) { put(c, "fname", v); }

    public String getLname(Context c) { return get(c, "lname"); }
    public void setLname(Context c, String v) { put(c, "lname", v); }

    public String getMobileNo(Context c) { return get(c, "mobile"); }
    public void setMobileNo(Context c, String v) { put(c, "mobile", v); }

    public String getMailID(Context c) { return get(c, "email"); }
    public void setMailID(Context c, String v) { put(c, "email", v); }

    public String getCountryCode(Context c) { return get(c, "country_code"); }
    public void setCountryCode(Context c, String v) { put(c, "country_code", v); }

    public String getImgUrl(Context c) { return get(c, "image"); }
    public void setImgUrl(Context c, String v) { put(c, "image", v); }

    /** The profile object stored by setProfile; empty fields when none is stored. */
    public UserProfile getProfile(Context c) {
        return new Gson().fromJson(sp(c).getString("profile", "{}"), UserProfile.class);
    }
    /**
     * The raw JSON text is stored; it is parsed only when getProfile reads it back.
     */
    public void setProfile(Context c, String json) { put(c, "profile", json); }

    public String getLastOtp(Context c) { return get(c, "otp"); }
    public void setLastOtp(Context c, String v) { put(c, "otp", v); }

    public int getNextStep(Context c) { return sp(c).getInt("step", 0); }
    public void setNextStep(Context c, int v) { putInt(c, "step", v); }

    public String getPASSWORD(Context c) { return get(c, "password"); }
    public void setPASSWORD(Context c, String v) { put(c, "password", v); }

    public String getOrderID(Context c) { return get(c, "order_id"); }
    public void setOrderID(Context c, String v) { put(c, "order_id", v); }

    public int getCartItemCount(Context c) { return sp(c).getInt("cart_count", 0); }
    public void setCartItemCount(Context c, int v) { putInt(c, "cart_count", v); }

    public int getFilterItemCount(Context c) { return sp(c).getInt("filter_count", 0); }
    public void setFilterItemCount(Context c, int v) { putInt(c, "filter_count", v); }

    /** Checked filter ids joined by commas, e.g. "4,9,12"; "" when none. */
    public String getCheckedFilters(Context c) { return get(c, "filters"); }
    public void setCheckedFilters(Context c, String v) { put(c, "filters", v); }

    public void appendCheckedFilters(Context c, int id) {
        String ids = getCheckedFilters(c);
        // The first id goes in bare, so there is no leading comma: "" plus 4 gives "4", then 9
        // gives "4,9". Appending an id already present stores it twice.
        setCheckedFilters(c, ids.isEmpty() ? "" + id : ids + "," + id);
    }

    /** Whether the id is one of the stored comma-separated ids (101 does not hold 10). */
    public boolean isCheckedFilter(Context c, int id) {
        // "".split(",") yields one empty string, so an empty store matches no id.
        return Arrays.asList(getCheckedFilters(c).split(",")).contains("" + id);
    }

    public void removeCheckedFilters(Context c, int id) {
        ArrayList<String> ids = new ArrayList<>(Arrays.asList(getCheckedFilters(c).split(",")));
        // remove(Object) drops only the first equal entry, so a duplicated id keeps one copy.
        // Removing 9 from "4,9" leaves "4", and removing the only id joins to "".
        ids.remove("" + id);
        setCheckedFilters(c, TextUtils.join(",", ids));
    }

    public String getCategoryId(Context c) { return get(c, "category_id"); }
    public void setCategoryId(Context c, String v) { put(c, "category_id", v); }

    public String getSubCategoryId(Context c) { return get(c, "sub_category_id"); }
    public void setSubCategoryId(Context c, String v) { put(c, "sub_category_id", v); }

    public String getTempVendorId(Context c) { return get(c, "vendor_id"); }
    public void setTempVendorId(Context c, String v) { put(c, "vendor_id", v); }

    public String getProductId(Context c) { return get(c, "product_id"); }
    public void setProductId(Context c, String v) { put(c, "product_id", v); }

    public String getCartItemId(Context c) { return get(c, "cart_id"); }
    public void setCartItemId(Context c, String v) { put(c, "cart_id", v); }

    /** The wallet balance as the server last sent it. */
    public float getWALLET(Context c) { return sp(c).getFloat("wallet", 0f); }
    /**
     * Stored as a float, so an amount keeps about seven significant digits.
     */
    public void setWALLET(Context c, float v) { sp(c).edit().putFloat("wallet", v).apply(); }
}
