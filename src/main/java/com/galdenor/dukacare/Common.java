/*
 * Global static holder for the app: API base addresses, response and SMS tag constants, and
 * mutable fields that screens use to hand the current selection to each other. For example, the
 * analysis period and label are written by the analytics cards and the custom date search. These
 * fields belong to the process, are shared by every screen and are not guarded by any lock. Also
 * provides a connectivity check and the one lazily created Volley queue that
 * ChangePasswordActivity and other callers post to.
 */
package com.galdenor.dukacare;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class Common {


    /**
     * Using CONSTANTS
     */
    public static final String API_URL = "https://api.example/mainapi/index.php/";
    public static final String APP_UPDATE_SERVER_URL = "https://updates.example/appupdater/updater/index.php";
    public static final String ABOUT_URL = "https://updates.example/appupdater/about.php";
    public static final String TERMSURL = "https://updates.example/appupdater/terms.html";
    public static final String HELP_URL = "https://updates.example/appupdater/help_app.php";


    public static final String RYDA_API_URL = "https://rides.example:8090/index.php/";

    public static final String SMS_ORIGIN = "ShopSender";
    public static final String SMS_DELIMITER = ":";

    /**
     * Key names looked up in server responses rather than values.
     */
    public static final String TAG_RESP_CODE = "respCode";
    public static final String TAG_USER_DETAILS = "userdetails";

    public static final String API_URL2 = "https://api.example/inshop/inshopapi/index.php/";

    /**
     * Defaults differ by field: most start null, activeprice, activebp and aftercash start at "0",
     * and the date fields hold prompt text until a date replaces them.
     */
    public static String activeproduct =  null;
    public static String activequantity =  null;
    public static String activeprice =  "0";
    public static String activebp =  "0";
    public static String activeorder =  null;
    public static String activependingamount =  null;
    public static String activecustomer =  null;
    public static String activecustomername =  null;
    public static String activetypeoforders =  null;
    public static String expense_time =  null;
    /**
     * Written as a pair: a period key such as "thisweek" or "custom", and its display label such
     * as "This Week".
     */
    public static  String filetranalysistime = null;
    public static  String filelabelanalysis = null;
    /**
     * CustomDateFragment sets this to "cs" when the start picker opens and to "ce" when the end
     * picker opens.
     */
    public static  String typeofdate = "";
    public static  String search_values = "0";
    public static  String activecategory = null;
    public static  String activecategoryname = null;
    public static  String startdate = "Choose start date";
    public static  String enddate = "Choose end date";
    public static  String aftercash = "0";
    public static  String mycustomerid = "";


    /**
     * An inner class holding only compile-time constants: the result codes 0 and 1, and intent
     * keys built by appending suffixes to PACKAGE_NAME so they share one prefix.
     */
    public class LocationConstants {

        public static final int SUCCESS_RESULT = 0;

        public static final int FAILURE_RESULT = 1;

        public static final String PACKAGE_NAME =
                "com.familymart.duka_android";

        public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

        public static final String RESULT_DATA_KEY = PACKAGE_NAME +
                ".RESULT_DATA_KEY";

        public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME +
                ".LOCATION_DATA_EXTRA";

        public static final String LOCATION_DATA_AREA = PACKAGE_NAME +
                ".LOCATION_DATA_AREA";

        public static final String LOCATION_DATA_STREET = PACKAGE_NAME +
                ".LOCATION_DATA_STREET";

        public static final String LOCATION_DATA_CITY = PACKAGE_NAME +
                ".LOCATION_DATA_CITY";
    }

    /**
     * Returns true only when an active network exists and reports connected; a null NetworkInfo
     * gives false, and a NullPointerException, e.g. from a null context or service, is caught and
     * also gives false.
     */
    public static boolean isNetworkAvailable (Context context){
        boolean isAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvailable = true;
            }
        }catch (NullPointerException e){}
        return isAvailable;
    }

    static RequestQueue requestQueue;

    /** The app's one Volley queue, made on first use: every request shares its dispatcher threads. */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // Built on the application context so the queue does not keep the first calling activity
        // alive.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }
}
