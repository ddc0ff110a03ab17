package com.galdenor.dukacare;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in retailer's details, kept in SharedPreferences. The preferences are held in a
 * static field set by the constructor, so the static getters work once any PrefManager has been
 * made in the process.
 */
public class PrefManager {
    private static final String PREF_NAME = "dukacare_retailer";

    private static final String KEY_USER_ID = "retailer_id";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_IS_ACTIVATED = "is_activated";
    private static final String KEY_RATED_PREFIX = "rated_";

    private static SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getUserID() {
        return pref.getString(KEY_USER_ID, null);
    }

    public void setUserID(String userID) {
        pref.edit().putString(KEY_USER_ID, userID).apply();
    }

    public static String getAccessToken() {
        return pref.getString(KEY_ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        pref.edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    /** Whether the rider of this order has been rated already. */
    public static boolean getRated(String orderID) {
        return pref.getBoolean(KEY_RATED_PREFIX + orderID, false);
    }

    public static void setRated(String orderID) {
        pref.edit().putBoolean(KEY_RATED_PREFIX + orderID, true).apply();
    }

    public String getPhone() {
        return pref.getString(KEY_PHONE, null);
    }

    public void setPhone(String phone) {
        pref.edit().putString(KEY_PHONE, phone).apply();
    }

    public void setIsActivated(boolean isActivated) {
        pref.edit().putBoolean(KEY_IS_ACTIVATED, isActivated).apply();
    }

    public static String getUserType() {
        return pref.getString(KEY_USER_TYPE, null);
    }

    public void setUserType(String userType) {
        pref.edit().putString(KEY_USER_TYPE, userType).apply();
    }

    /** The phone an order's payment is asked from: the signed-in retailer's own phone. */
    public String getOrderPhone() {
        return getPhone();
    }
}
