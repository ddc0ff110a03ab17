package com.galdenor.dukacare;

public class BaseUrl {

    public static final String BASE_URL = "http://api.example/mainapi/index.php/";
    public static final  String BASE_URL2 = "http://api.example/inshop/inshopapi/index.php/";


    public static String getBaseUrl(){
        return BASE_URL;
    }

    public static String getBaseUrl2(){
        return BASE_URL2;
    }
}
