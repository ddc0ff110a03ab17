/*
 * Lets the user set a new password for the phone number passed in the starting intent's extras.
 * Submit runs validate. When that passes, changePassword shows a progress dialog, checks
 * connectivity and POSTs the phone and the trimmed new password to retailer/new_password on the
 * shared Volley queue. A JSON reply with code 1 shows its message, opens LoginActivity and
 * finishes this activity. Any other code, an unparsable reply or a network error shows a Snackbar
 * instead. When offline, a RETRY Snackbar validates the fields again and resubmits.
 */
package com.galdenor.dukacare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    private static final String TAG = "ChangePassword";

    EditText _newPassword, _confirmPassword;
    AppCompatButton _btnSubmit;

    private PrefManager prefManager;
    private String phone;

    /**
     * Kept in a field so the Snackbar's own action listener can dismiss that same instance.
     */
    private Snackbar snackbar;

    CountDownTimer cTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        prefManager = new PrefManager(this);

        _btnSubmit = (AppCompatButton) findViewById(R.id.btnActivate);
        _newPassword = (EditText) findViewById(R.id.input_new_password);
        _confirmPassword = (EditText) findViewById(R.id.input_cnew_password);

        _btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validate()) {
                    // Passing an empty message shows no toast, so the field errors set by validate
                    // are the only feedback on invalid input.
                    onChangeFailed("");
                } else {
                    changePassword();
                }
            }
        });

        // The intent must carry extras; without any, getExtras returns null and onCreate throws
        // before the phone is read.
        Bundle extras = getIntent().getExtras();
        phone = extras.getString("phone");

    }

    /**
     * Both checks always run, with no early return, so each field shows its own error at once;
     * e.g. if both fields are empty, the first is flagged as required and the second passes
     * because the two strings are equal.
     */
    private boolean validate() {
        boolean valid = true;

        String newPassword = _newPassword.getText().toString();
        String confirmnewPassword = _confirmPassword.getText().toString();

        if (newPassword.isEmpty()) {
            _newPassword.setError("Field is required");
            valid = false;
        } else {
            _newPassword.setError(null);
        }
        // The comparison uses the untrimmed text while getParams sends the trimmed one; e.g. " abc
        // " typed in both fields passes here and "abc" is posted.
        if (!confirmnewPassword.equals(newPassword)) {
            _confirmPassword.setError("Passwords do not match");
            valid = false;
        } else {
            _confirmPassword.setError(null);
        }
        return valid;
    }

    private void onChangeFailed(String err_msg) {
        if (!err_msg.equals("")) {
            Toast.makeText(getBaseContext(), err_msg, Toast.LENGTH_LONG).show();
        }
    }

    private void changePassword() {
        // The dialog is shown before the connectivity check, so the offline path has to dismiss it
        // before returning.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Sending request...");
        progressDialog.show();

        if (!Common.isNetworkAvailable(this)) {
            progressDialog.dismiss();
            // Type 1 selects the RETRY variant; the Snackbar text always comes from the
            // no_connection string resource, and the message argument is not read.
            showSnackbar("", 1);
            return;
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Common.API_URL + "retailer/new_password", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "new_password Response: " + response);
                progressDialog.dismiss();
                try {
                    // The reply must be a JSON object with a "message" string and an integer
                    // "code"; if either is missing, a JSONException is raised and the user sees
                    // the same Snackbar as a network failure.
                    JSONObject jObj = new JSONObject(response);
                    String message = jObj.getString("message");
                    int code = jObj.getInt("code");
                    if (code == 1) {
                        Toast.makeText(ChangePasswordActivity.this, message, Toast.LENGTH_LONG).show();
                        // Only code 1 counts as success; the login screen is started before
                        // finish, so the user lands there with this screen removed.
                        startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        Snackbar.make(_btnSubmit, message, Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(_btnSubmit, "Unable to change password. Check your network", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Snackbar.make(_btnSubmit, "Unable to change password. Check your network", Snackbar.LENGTH_LONG).show();
            }
        }) {

            // Volley calls getParams when it builds the request body, so the password is read from
            // the field at send time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters to the new password url
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("password", _newPassword.getText().toString().trim());

                return params;
            }
        };

        // Adding request to request queue
        // Setting the timeout to 250 seconds, without retries
        RequestQueue queue = Common.getRequestQueue(this);
        // With zero retries, a timeout goes straight to onErrorResponse and its network Snackbar.
        strReq.setRetryPolicy(new DefaultRetryPolicy(25 * 10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    /**
     * Type 0 gives a CLOSE action with a green action and yellow text; type 1 gives a RETRY action
     * with a red action and white text. Both stay up until the action is tapped.
     */
    private void showSnackbar(String message, int type) {
        String snack = getResources().getString(R.string.no_connection);

        if (type == 0) {
            snackbar = Snackbar.make(_btnSubmit, snack, Snackbar.LENGTH_INDEFINITE)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
        } else if (type == 1) {
            snackbar = Snackbar.make(_btnSubmit, snack, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                            // Retry validates again first, so fields edited while offline are
                            // rechecked; invalid input only shows the field errors.
                            if (validate()) {
                                changePassword();
                            }
                        }
                    });
        }

        // Changing message text color
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        if (type == 0) {
            snackbar.setActionTextColor(Color.GREEN);
            tv.setTextColor(Color.YELLOW);
        } else {
            snackbar.setActionTextColor(Color.RED);
            tv.setTextColor(Color.WHITE);
        }

        // Showing Snackbar
        snackbar.show();
    }
}
