/*
 * Sends one report period query. post reads the signed-in retailer from PrefManager and the tab's
 * type from the fragment's arguments. It adds Common's date range, builds a Volley POST and hands
 * it to the queue Common keeps for the activity. Volley delivers the answer or the failure to the
 * given listeners on the main thread.
 */
package com.galdenor.dukacare;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The report tabs' POST of the period (retailer, token, the arguments' "type" and Common's custom
 * dates) to BaseUrl.getBaseUrl2() + path.
 */
final class PeriodRequest {

    private PeriodRequest() {
    }

    /**
     * Failures are dropped here: the empty error listener leaves the caller's screen as it was.
     */
    static void post(Fragment fragment, String path, Response.Listener<String> listener) {
        post(fragment, path, listener, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    static void post(Fragment fragment, String path, Response.Listener<String> listener,
                     Response.ErrorListener errorListener) {
        final PrefManager prefManager = new PrefManager(fragment.getActivity());
        final Bundle bundle = fragment.getArguments();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                BaseUrl.getBaseUrl2() + path, listener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Concatenation turns a missing value into the text "null", so a missing user ID
                // or an argument bundle without "type" still sends every field.
                params.put("retailer_id", "" + prefManager.getUserID());
                params.put("access_token", prefManager.getAccessToken());
                params.put("type", "" + bundle.getString("type"));
                params.put("startdate", Common.startdate);
                params.put("enddate", Common.enddate);
                return params;
            }
        };

        RequestQueue MyRequestQueue = Common.getRequestQueue(fragment.getActivity());
        // A 250000 ms timeout and zero retries: a slow answer is waited for and never resent, so
        // the backoff multiplier has no effect.
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(strReq);
    }
}
