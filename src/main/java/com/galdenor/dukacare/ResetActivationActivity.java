/*
 * Lets a user confirm an activation code sent for their phone number, then moves on to choosing a
 * new password. onCreate wires the activate button, reads the phone number from the starting
 * Intent and starts a 60-second countdown; only when the countdown ends does the resend link
 * become clickable. Tapping the button checks that the code field is not empty, then posts the
 * phone and the trimmed code through the shared Volley request queue. A reply with code 1 opens
 * ChangePasswordActivity with the phone and closes this screen. Resending posts only the phone,
 * and both requests report failures in a Snackbar.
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

public class ResetActivationActivity extends AppCompatActivity{
    private static final String TAG = "ResetActivationActivity";

    AppCompatButton _btnActivate;
    TextView _linkResendCode;
    /**
     * Countdown that gates the resend link. It is kept in a field so onDestroy can stop it.
     */
    CountDownTimer cTimer = null;
    EditText _activationCode;
    private String phone;
    private PrefManager prefManager;
    /**
     * Most recent connection Snackbar. Its own action listener reads this field to dismiss it.
     */
    private Snackbar snackbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);
        prefManager = new PrefManager(this);
        _btnActivate = (AppCompatButton) findViewById(R.id.btnActivate);
        _activationCode = (EditText) findViewById(R.id.input_activationCode);
        _linkResendCode = (TextView) findViewById(R.id.link_resend);
        _btnActivate.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // An empty field gets an error and stops here. The empty message means no Toast
                // appears, and the button is only re-enabled.
                if (!validate()) {
                    onActivateFailed("");
                } else {
                    // Sends the trimmed text, so a field holding only spaces passes validate and
                    // goes out as an empty code.
                    activateAccount(_activationCode.getText().toString().trim());
                }
            }
        });
        // Requires the starting Intent to carry a "phone" extra. Both requests send this value.
        phone = getIntent().getExtras().getString("phone");
        startTimer();
    }
    void startTimer() {
        // Runs 60000 ms in total with a tick every 1000 ms. The label shows whole seconds left, so
        // 59400 ms remaining reads "59 seconds" because of integer division.
        cTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                String message = "Resend code in: " + millisUntilFinished / 1000 + " seconds";
                _linkResendCode.setText(message);
            }
            public void onFinish() {
                _linkResendCode.setText(getString(R.string.prompt_resend_code));
                // The resend handler is attached only here, so the link does nothing until the
                // full minute has passed. The handler is never removed, so later taps resend again
                // without a new countdown.
                _linkResendCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resendActivationCode();
                    }
                });
            }
        };
        cTimer.start();
    }
    //cancel timer
    void cancelTimer() {
        if(cTimer!=null)
            cTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the countdown keeps onTick and onFinish from touching views of a destroyed
        // activity.
        cancelTimer();
    }
    private boolean validate() {
        boolean valid = true;
        String code = _activationCode.getText().toString();
        // Only emptiness is checked, and on the untrimmed text. A nonempty value also clears any
        // earlier error on the field.
        if (code.isEmpty()) {
            _activationCode.setError("Field is required");
            valid = false;
        } else {
            _activationCode.setError(null);
        }
        return valid;
    }

    private void onActivateFailed(String message) {
        // A nonempty message appears as a long Toast. The button is re-enabled either way.
        if (!message.equals("")) Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();

        _btnActivate.setEnabled(true);
    }

    private void activateAccount(final String act_code) {
        // The dialog is shown before the network check, so it has to be dismissed on every exit:
        // no network, a server reply or a Volley error.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Validating...");
        progressDialog.show();
        //handle network errors
        if (!Common.isNetworkAvailable(this)){
            progressDialog.dismiss();
            showSnackbar(act_code,1);
            return;
        }
        String reset_link = "https://api.shop.example/shopapi/index.php/retailer/activate";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                reset_link,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "Reset Response: " + response);
                        progressDialog.dismiss();
                        JSONObject jObj = null;
                        try {
                            jObj = new JSONObject(response);
                            String message = jObj.getString("message");
                            // The reply must be a JSON object with a "message" string and an
                            // integer "code". A missing key or a non-JSON body lands in the catch
                            // below.
                            int ret_code = jObj.getInt("code");
                            // Code 1 means the code was accepted. Any other value shows the
                            // server's own message.
                            if (ret_code == 1){
                                Intent intent = new Intent(ResetActivationActivity.this, ChangePasswordActivity.class);
                                // pass phone here
                                intent.putExtra("phone", phone);
                                startActivity(intent);
                                // finish removes this screen, so pressing Back in
                                // ChangePasswordActivity does not return to code entry.
                                finish();
                            }
                            else{
                                Snackbar.make(_btnActivate, message, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Snackbar.make(_btnActivate, "Unable to validate code. Check your network", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Volley errors, such as a timeout or an HTTP failure, get the same generic text
                // as an unreadable reply.
                Snackbar.make(_btnActivate, "Unable to validate code. Check your network", Snackbar.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("activation_code", act_code);
                return params;
            }
        };
        // Each call uses the app's one request queue.
        RequestQueue requestQueue = Common.getRequestQueue(this);
        // A 250000 ms timeout with 0 retries means one attempt that waits up to 250 seconds before
        // the error listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                250000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(strReq);
    }

    /**
     * Unlike activateAccount, no network check runs first, so a missing connection surfaces only
     * through the error listener.
     */
    private void resendActivationCode() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Resending...");
        progressDialog.show();
        String reset_link = "https://api.shop.example/shopapi/index.php/retailer/resend_activation";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                reset_link,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "Resend Response: " + response);
                        progressDialog.dismiss();
                        JSONObject jObj = null;
                        try {
                            jObj = new JSONObject(response);
                            String message = jObj.getString("message");
                            int ret_code = jObj.getInt("code");
                            // On code 1 the server's message is shown. Any other code shows the
                            // generic resend failure text instead of the server's message.
                            if (ret_code == 1){
                                Snackbar.make(_btnActivate, message, Snackbar.LENGTH_LONG).show();
                            }
                            else{
                                Snackbar.make(_btnActivate, "Unable to resend code. Check your network", Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Snackbar.make(_btnActivate, "Unable to resend code. Check your network", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Snackbar.make(_btnActivate, "Unable to resend code. Check your network", Snackbar.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                return params;
            }
        };
        RequestQueue requestQueue = Common.getRequestQueue(this);
        // Uses the same single attempt with a 250000 ms timeout as activateAccount.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                250000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(strReq);
    }
    /**
     * type 0 shows a CLOSE action and type 1 shows a RETRY action that submits the code again. Any other
     * value leaves snackbar as it was, which is null on the first call.
     */
    private void showSnackbar(final String code, int type) {
        String message = this.getResources().getString(R.string.no_connection);
        if (type == 0){
            snackbar = Snackbar
                    .make(_btnActivate, message, Snackbar.LENGTH_INDEFINITE)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });
        }
        else if (type == 1){
            snackbar = Snackbar
                    .make(_btnActivate, message, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                            activateAccount(code);
                        }
                    });
        }

// Changing action button text color
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        if (type == 0){
            snackbar.setActionTextColor(Color.GREEN);
            textView.setTextColor(Color.YELLOW);
        }
        else {
            snackbar.setActionTextColor(Color.RED);
            textView.setTextColor(Color.WHITE);
        }
        snackbar.show();

    }
}
