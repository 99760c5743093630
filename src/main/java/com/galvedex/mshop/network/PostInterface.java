/*
 * Declares the server's endpoints as a Retrofit service interface. Each method names a script
 * relative to the base URL, sends the caller's hash in a token header, and returns a Call whose
 * body is raw text, except the version check. The withdrawals screen, for example, builds a
 * Retrofit with the scalars converter, creates this interface, enqueues the call and parses the
 * text as JSON itself. Most methods post form-encoded fields, and list endpoints share a
 * start_from and no_of pair that pages by offset and count. Several scripts serve two methods with
 * different fields: api_products.php, api_login.php, api_products_search.php, api_my_download.php
 * and api_profile.php.
 */
package com.galvedex.mshop.network;

import com.google.gson.JsonObject;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * An interface for API client
 * define methods for API endpoints
 * as well as their request parameters and return types
 */
public interface PostInterface {

    /**
     * Holds the same text as HttpParam.BASE_URL; as an interface field it is implicitly public,
     * static and final.
     */
    String JSONURL = "https://shop.example/apis/";

    /**
     * This is the request body,
     * how we would like the server to encode it.
     * We can encode it as a form with its value declared as parameters
     */
    @FormUrlEncoded
    @POST("api_login_otp.php")
    Call<String> getUserLogin(@Header("token") String auth_key,
                              @Field("country_code") String mob_code,
                              @Field("mobile") String mobile);

    /** get categories list */
    @FormUrlEncoded
    @POST("api_categories.php")
    Call<String> getCategories(@Header("token") String auth_key,
                                @Field("id") String id);

    /** get banner & category list */
    @FormUrlEncoded
    @POST("api_home.php")
    Call<String> getHome(@Header("token") String auth_key,
                         @Field("success") String success);

     /** get login data */
    @FormUrlEncoded
    @POST("api_login.php")
    Call<String> login(@Header("token") String auth_key,
                         @Field("country_code") String mob_code,
                         @Field("mobile") String mobile);

    /** register profile */
    @FormUrlEncoded
    @POST("api_register.php")
    Call<String> register_profile(@Header("token") String auth_key,
                                 @Field("country_code") String mob_code,
                                 @Field("mobile") String mobile,
                                  @Field("password") String password);

    /**
     * request for paid order
     * @param auth_key   header auth
     * @param user_id   user id
     * @param orderId order id
     * @param paymentId payment id
     * @return string
     */
    @FormUrlEncoded
    @POST("api_order_paid.php")
    Call<String> paidOrder(@Header("token") String auth_key,
                      @Field("user_id") String user_id,
                      @Field("razorpay_order_id") String orderId,
                      @Field("razorpay_payment_id") String paymentId);


    /**
     * request for paid wallet
     * @param auth_key   header auth
     * @param user_id   user id
     * @param orderId order id
     * @param paymentId payment id
     * @return string
     */
    @FormUrlEncoded
    @POST("api_wallet_paid.php")
    Call<String> paidWallet(@Header("token") String auth_key,
                           @Field("user_id") String user_id,
                           @Field("razorpay_order_id") String orderId,
                           @Field("razorpay_payment_id") String paymentId);

    /** get filters list */
    @FormUrlEncoded
    @POST("api_filters.php")
    Call<String> getFilters(@Header("token") String auth_key,
                               @Field("cid") String cid);

    /**
     * request for products
     * @param auth_key   header auth
     * @param cid   category id
     * @param skip_count  start offset
     * @param limit limit
     * @return string
     */
    @FormUrlEncoded
    @POST("api_products.php")
    Call<String> getProducts(@Header("token") String auth_key,
                       @Field("cid") String cid,
                       @Field("start_from") String skip_count,
                       @Field("no_of") String limit);

    /**
     * request for products
     * @param auth_key   header auth
     * @param cid   category id
     * @param skip_count  start offset
     * @param limit limit
     * @param filter filter
     * @return string
     */
    @FormUrlEncoded
    @POST("api_products.php")
    Call<String> getProductsFilter(@Header("token") String auth_key,
                             @Field("cid") String cid,
                             @Field("start_from") String skip_count,
                             @Field("no_of") String limit,
                             @Field("filters") String filter);

    /** get product details */
    @FormUrlEncoded
    @POST("api_product_detail.php")
    Call<String> getProductDetails(@Header("token") String auth_key,
                               @Field("product_id") String product_id);

    /** get my downloads */
    @FormUrlEncoded
    @POST("api_my_download.php")
    Call<String> getMyDownloads(@Header("token") String auth_key,
                           @Field("user_id") String user_id,
                           @Field("start_from") String skip_count,
                           @Field("no_of") String no_of);

    /** get product search */
    @FormUrlEncoded
    @POST("api_products_search.php")
    Call<String> getSearchedProduct(@Header("token") String auth_key,
                                    @Field("str") String search_text,
                                    @Field("start_from") String skip,
                                    @Field("cid") String cid,
                                    @Field("no_of") String limit,
                                    @Field("vendor_id") String vendor_id);
    /** get product list by vendor */
    @FormUrlEncoded
    @POST("api_products_search.php")
    Call<String> getSubCategoryByVendors(@Header("token") String auth_key,
                                         @Field("str") String search_text,
                                         @Field("start_from") String skip,
                                         @Field("no_of") String limit,
                                         @Field("vendor_id") String vendor_id);

    /** get downloads amount */
    @FormUrlEncoded
    @POST("api_my_download.php")
    Call<String> getDownloadsAmount(@Header("token") String auth_key,
                                    @Field("user_id") String u_id);

    /** get wallet and withdrawal amount */
    @FormUrlEncoded
    @POST("api_login.php")
    Call<String> getWallet(@Header("token") String auth_key,
                           @Field("country_code") String mob_code,
                           @Field("mobile") String mobile);

    /** get wallet and withdrawal histories */
    @FormUrlEncoded
    @POST("api_wallet_history.php")
    Call<String> getPaymentHistories(@Header("token") String auth_key,
                                          @Field("user_id") String user_id,
                                          @Field("start_from") String start_from,
                                          @Field("no_of") String no_of);

    /** get my sales */
    @FormUrlEncoded
    @POST("api_my_sell.php")
    Call<String> getMySell(@Header("token") String auth_key,
                           @Field("user_id") String u_id,
                           @Field("start_from") String skip,
                           @Field("no_of") String limit);

    /** create wallet payment */
    @FormUrlEncoded
    @POST("api_add_wallet.php")
    Call<String> createWalletPayment(@Header("token") String auth_key,
                           @Field("user_id") String u_id,
                           @Field("amt") float amount);

    /** update profile */
    @FormUrlEncoded
    @POST("api_profile.php")
    Call<String> updateProfile(@Header("token") String auth_key,
                               @Field("id") String user_id,
                               @Field("fname") String fname,
                               @Field("lname") String lname,
                               @Field("mobile") String mobile,
                               @Field("vendor_detail") String vendor_detail,
                               @Field("email") String email,
                               @Field("address") String address,
                               @Field("city") String city,
                               @Field("state") String state,
                               @Field("country_name") String country_name,
                               @Field("pincode") String pincode,
                               @Field("profile_show") String profile_show);

    /**
     * Not form-encoded: the RequestBody becomes the whole request body with the media type it was
     * built with, so the caller chooses the encoding of the image data sent to the script that
     * updateProfile also posts to.
     */
    @POST("api_profile.php")
    Call<String> uploadProfileImage(@Header("token") String auth_key, @Body RequestBody image);

    /**
     * Two different tokens travel here: the header carries the auth hash, while the token form
     * field carries the caller's unique id. The product id goes under the field name product[] as
     * a single value per call.
     */
    @FormUrlEncoded
    @POST("api_add_cart.php")
    Call<String> addProductToCart(@Header("token") String auth_key, @Field("user_id") String user_id, @Field("token") String unique_id, @Field("product[]") String product_id);

    /**
     * Takes the same user id and unique-id pair as addProductToCart, again with the unique id in
     * the token form field.
     */
    @FormUrlEncoded
    @POST("api_list_cart.php")
    Call<String> getCartProductList(@Header("token") String auth_key, @Field("user_id") String user_id, @Field("token") String unique_id);

    /**
     * Removes one cart row by cart_id, sent with the same user id and unique-id pair as the other
     * cart calls.
     */
    @FormUrlEncoded
    @POST("api_del_cart.php")
    Call<String> deleteProductFromCart(@Header("token") String auth_key, @Field("user_id") String user_id, @Field("token") String unique_id, @Field("cart_id") String cart_id);

    /**
     * Takes the cart's user id and unique-id pair plus wallet_use as text; createSingleOrder is
     * the variant that also names one product_id.
     */
    @FormUrlEncoded
    @POST("api_add_order.php")
    Call<String> createOrder(@Header("token") String auth_key, @Field("user_id") String user_id, @Field("token") String unique_id, @Field("wallet_use") String wallet_use);

    /**
     * Paged like the other lists: start_from is the number of rows already loaded and no_of the
     * page size, both sent as strings.
     */
    @FormUrlEncoded
    @POST("api_manage_product.php")
    Call<String> getManageProduct(@Header("token") String auth_key, @Field("user_id") String user_id, @Field("start_from") String start_from, @Field("no_of") String no_of);
    
    /**
     * Used by WithdrawalsFragment, which passes its current list size as start_from and a fixed 20
     * as no_of; with 40 rows loaded, the next call asks for rows from offset 40.
     */
    @FormUrlEncoded
    @POST("api_withdrawal_history.php")
    Call<String> getWithdrawals(@Header("token") String auth_key, @Field("user_id") String user_id, @Field("start_from") String start_from, @Field("no_of") String no_of);

    /**
     * Same fields as createOrder plus one product_id, posted to a separate script.
     */
    @FormUrlEncoded
    @POST("api_add_order_direct.php")
    Call<String> createSingleOrder(@Header("token") String auth_key, @Field("user_id") String user_id, @Field("token") String unique_id, @Field("product_id") String product_id, @Field("wallet_use") String wallet_use);

    /**
     * Field for field the same as paidOrder, but posted to the direct-order script that sits
     * beside createSingleOrder's.
     */
    @FormUrlEncoded
    @POST("api_order_paid_direct.php")
    Call<String> paidSingleOrder(@Header("token") String auth_key, @Field("user_id") String user_id, @Field("razorpay_order_id") String razorpay_order_id, @Field("razorpay_payment_id") String razorpay_payment_id);

    /**
     * The only method returning a Gson JsonObject instead of raw text, so the Retrofit that
     * creates this call needs a converter able to produce JsonObject, such as the Gson converter.
     * It sends no body, only the token header.
     */
    @POST("api_version.php")
    Call<JsonObject> checkAppVersion(@Header("token") String auth_key);
}
