/*
 * Holds the network constants: the API base address and page links, the numeric codes that
 * responses are checked against, user-facing messages, and the JSON key names that response
 * parsing looks up. Every member is a literal-valued static final in a final class, so callers
 * pull them in with static imports.
 */
package com.galvedex.mshop.network;

public final class HttpParam {

    public static final String BASE_URL = "https://shop.example/apis/";
    /**
     * Package-private, unlike the other constants, so only code in the network package can read
     * it.
     */
    static final String auth_key = "token";
    public static final String PRIVACY = "https://shop.example/privacy-policy.php";
    public static final String TERMS = "https://www.shop.example/term-and-conditions.php";
    public static final String CONTACT_US_URL = "https://shop.example/contact.php";
    public static final String DESIGN_UPLOAD_URL = "https://shop.example/design-upload.php";

    /**
     * Compared with the integer parsed from a response body's success field, not with the HTTP
     * status.
     */
    public static final int SUCCESS_CODE = 1;
    /**
     * Compared with the HTTP status of a non-successful response; UNAUTH_ACCESS below is the text
     * logged and toasted in that case.
     */
    public static final int UNAUTH_CODE = 401;
    public static final String UNAUTH_ACCESS = "Unauthorized access";
    public static final String SOMETHING_WENT_WRONG = "Something went wrong";


    /**
     * Key of the array holding a response's list rows, read with getJSONArray.
     */
    public static final String DATA = "data";
    public static final String SUCCESS = "success";
    public static final String MSG = "msg";
    public static final String FILTERS = "filters";
    public static final String STITCH = "stitch";
    public static final String STEP = "step";
    public static final String STITCH_TEXT = "stitch_text";
    public static final String HEIGHTS_TEXT = "heights_text";
    public static final String DESIGN_CODE = "Design Code";
    public static final String WIDTH_TEXT = "width_text";
    public static final String IMAGES = "images";
    public static final String PRICE = "price";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String HEIGHTS = "heights";
    public static final String WIDTH = "width";
    public static final String CATEGORIES = "categories";
    public static final String IMAGE = "image";
    public static final String THUMB = "thumb";
    public static final String SUB = "sub";
    public static final String BANNERS = "banners";
    public static final String MOBILE_HORIZONTAL = "mobile_horizontal";
    public static final String DETAILS = "details";
    public static final String PRODUCT_ID = "product_id";
    public static final String VENDOR_NAME = "vendor_name";
    public static final String PROFILE_IMAGE = "profile_image";
    public static final String FNAME = "fname";
    public static final String LNAME = "lname";
    public static final String MOBILE = "mobile";
    public static final String VENDOR_ID = "vendor_id";
    public static final String PROFILE_SHOW = "profile_show";

    public static final String OTP = "OTP";
    public static final String EMAIL = "email";
    public static final String WALLET_AMT = "wallet_amt";
    public static final String IS_VENDOR = "is_vendor";


}
