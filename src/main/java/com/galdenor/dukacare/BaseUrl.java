/*
 * Holds the two API base addresses as constants, each returned unchanged by its static getter.
 */
package com.galdenor.dukacare;

public class BaseUrl {

    public static final String BASE_URL = "https://api.example/mainapi/index.php/";
    public static final  String BASE_URL2 = "https://api.example/inshop/inshopapi/index.php/";


    public static String getBaseUrl(){
        return BASE_URL;
    }

    public static String getBaseUrl2(){
        return BASE_URL2;
    }
}
