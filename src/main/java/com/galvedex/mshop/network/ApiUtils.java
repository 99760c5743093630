/*
 * Declares only a private static Retrofit field, with no methods.
 */
package com.galvedex.mshop.network;

import retrofit2.Retrofit;

public class ApiUtils {

    private static Retrofit retrofit;
}
