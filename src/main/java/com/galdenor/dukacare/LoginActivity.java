/*
 * Signs a retailer in. onCreate wires the phone field, with its default country taken from the
 * mobile network, the password field and two tap targets to onClick. A login tap runs
 * attemptLogin, which validates both fields and calls login. login shows a progress dialog, posts
 * phone and password to retailer/login and branches on the reply's code. Code 1 stores the session
 * in PrefManager and opens MainActivity, code 2 marks the account not activated and opens
 * ActivationActivity, and any other code shows the server's message; both screen changes finish
 * this activity.
 */
package com.galdenor.dukacare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * Signs the retailer in with phone and password. An activated account opens MainActivity; one
 * not yet activated opens ActivationActivity with its phone stored.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    private PrefManager prefManager;
    PhoneInputLayout _phoneNumberText;
    EditText _passwordText;
    Button btn_login;
    TextView txt_forgot_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefManager = new PrefManager(this);

        _phoneNumberText = (PhoneInputLayout) findViewById(R.id.login_phone);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        _phoneNumberText.setHint(R.string.prompt_mobile);
        // The phone field's default country comes from the mobile network the device is currently
        // on.
        _phoneNumberText.setDefaultCountry(tm.getNetworkCountryIso());

        _passwordText = (EditText) findViewById(R.id.login_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        txt_forgot_password = (TextView) findViewById(R.id.txt_forgot_password);
        txt_forgot_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.txt_forgot_password:
                startActivity(new Intent(LoginActivity.this, ForgotPassActivity.class));
                // finish() closes this screen, so it is not kept beneath the recovery screen.
                finish();
                break;
        }
    }

    public void attemptLogin() {
        boolean cancel = false;

        // Both fields are checked before deciding, so the user sees every error at once; cancel
        // ends true if either check fails.
        if (_phoneNumberText.isValid()) {
            _phoneNumberText.setError(null);
        } else {
            _phoneNumberText.setError("Valid phone number is required");
            cancel = true;
        }

        if (_passwordText.getText().toString().isEmpty()) {
            _passwordText.setError("Field is required");
            cancel = true;
        } else {
            _passwordText.setError(null);
        }

        if (!cancel) {
            // The phone is taken from the field's getPhoneNumber(), the same value that code 2
            // later stores.
            login(_phoneNumberText.getPhoneNumber(), _passwordText.getText().toString());
        }
    }

    private void login(final String phone, final String password) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Signing in...");
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Common.API_URL + "retailer/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "Login Response: " + response);
                // Dismissed before parsing so a malformed reply cannot leave the dialog spinning;
                // the error path dismisses it too.
                progressDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    int code = jObj.getInt("code");
                    // Code 1 is the only path here that stores the retailer ID and access token
                    // which the other screens send with their requests.
                    if (code == 1) {
                        prefManager.setUserID(jObj.getString("retailer_id"));
                        prefManager.setAccessToken(jObj.getString("access_token"));
                        prefManager.setPhone(jObj.getString("phone"));
                        prefManager.setUserType(jObj.getString("user_type"));
                        prefManager.setIsActivated(true);
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    } else if (code == 2) {
                        // Not yet activated: the activation screen sends the code for this phone.
                        prefManager.setPhone(phone);
                        prefManager.setIsActivated(false);
                        startActivity(new Intent(LoginActivity.this, ActivationActivity.class));
                        finish();
                    } else {
                        // Any other code shows the reply's message field; a reply without one
                        // throws and only the stack trace is printed.
                        Toast.makeText(getBaseContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not a JSON object with a numeric code ends here, with the
                    // dialog gone and no message shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Timeouts and HTTP error statuses land here as well as lost connections, all with
                // the same message.
                Toast.makeText(getBaseContext(), "Unable to sign in. Check your network", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as form fields of the POST body.
                params.put("phone", phone);
                params.put("password", password);
                return params;
            }
        };
        RequestQueue requestQueue = Common.getRequestQueue(this);
        // 250-second timeout and no retries, so one tap sends one login request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);
    }
}
