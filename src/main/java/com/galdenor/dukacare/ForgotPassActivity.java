/*
 * Lets a user who cannot log in ask for a new reset code by phone number. On create it sets up the
 * phone field with the network's country as the default, and wires the recover button and the
 * "remembered" link to onClick. Recover validates the number and, only if it is valid, posts it to
 * the server. A reply with code 1 opens ResetActivationActivity with the number and closes this
 * screen. Any other outcome shows a snackbar. Back and the "remembered" link both return to
 * LoginActivity.
 */
package com.galdenor.dukacare;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lamudi.phonefield.PhoneInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassActivity extends Activity implements View.OnClickListener {

    PhoneInputLayout _phoneNumberText;
    TextView txt_remembered;
    Button btn_recover;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pass);

        // mobile
        _phoneNumberText = (PhoneInputLayout) findViewById(R.id.edit_phone);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The two-letter ISO country code of the current mobile network, used as the phone field's
        // default country.
        String countryCodeValue = tm.getNetworkCountryIso();
        _phoneNumberText.setHint(R.string.prompt_mobile);
        _phoneNumberText.setDefaultCountry(countryCodeValue);


        txt_remembered = (TextView) findViewById(R.id.txt_remembered);
        txt_remembered.setOnClickListener(this);
        btn_recover = (Button) findViewById(R.id.btn_recover);
        btn_recover.setOnClickListener(this);

        // Keeps the soft keyboard hidden when the screen opens, until the user taps the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Clears the old error, checks the number with isValid, and sends the request only when the
     * check passes. Otherwise it leaves an error on the field.
     */
    public void attemptRecover() {

        // Reset errors.
        _phoneNumberText.setError(null);
        _phoneNumberText.getPhoneNumber().trim();

        boolean cancel = false;


        // Check for a valid phone number.
        if (_phoneNumberText.isValid()) {
            _phoneNumberText.setError(null);
        } else {
            _phoneNumberText.setError("Valid phone number is required");
            cancel = true;
        }

        if (!cancel) {
            getResetCode();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_recover:
                attemptRecover();
                break;
            case R.id.txt_remembered:
                // The finish call keeps this screen off the back stack after going to login.
                startActivity(new Intent(ForgotPassActivity.this, LoginActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens a fresh login screen instead of returning to whatever screen came
        // before this one.
        startActivity(new Intent(ForgotPassActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Get validation code for resetting activation
     */
    private void getResetCode() {

        // Posts the phone number and, on a code 1 reply, moves on to the reset screen with that
        // number. Every failure path shows the same network message.
        final ProgressDialog progressDialog = new ProgressDialog(ForgotPassActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Sending request...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/api/index.php/retailer/resend_activation", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Resend Response", response);
                progressDialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    final String message = jObj.getString("message");
                    // Only code 1 counts as success. Any other code shows the generic network
                    // message and ignores the server's own message.
                    if (jObj.getInt("code") == 1) {
                        Snackbar.make(btn_recover, message, Snackbar.LENGTH_LONG).show();

                        Intent intent = new Intent(ForgotPassActivity.this, ResetActivationActivity.class);
                        // The number is read from the field again here, and passed on under the
                        // key "phone".
                        intent.putExtra("phone",_phoneNumberText.getPhoneNumber());
                        startActivity(intent);
                        ForgotPassActivity.this.finish();
                    }else{
                        Snackbar.make(btn_recover, "Unable to send request. Check your network", Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON, or that has no "message" or "code", gives
                    // the same message as a network failure.
                    Snackbar.make(btn_recover, "Unable to send request. Check your network", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Snackbar.make(btn_recover, "Unable to send request. Check your network", Snackbar.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("phone", _phoneNumberText.getPhoneNumber());
                return params;
            }
        };
        RequestQueue requestQueue = Common.getRequestQueue(ForgotPassActivity.this);
        // The timeout is 250000 ms, which is 250 seconds, and there are 0 retries, so the request
        // is sent only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
