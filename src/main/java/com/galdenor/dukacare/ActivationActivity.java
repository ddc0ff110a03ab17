/*
 * Lets a user activate an account by entering a code, which is posted with the phone number stored
 * in PrefManager. When the server answers with code 1, the activated flag is saved and the user is
 * sent back to LoginActivity. A 60-second countdown starts in onCreate and keeps the resend link
 * inactive. Only when the countdown finishes does the link get a click listener that asks the
 * server to resend the code. If there is no network when activating, an indefinite snackbar offers
 * a retry that calls activateAccount again with the same code.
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

public class ActivationActivity extends AppCompatActivity {
    private static final String TAG = "ActivationActivity";
    /**
     * Supplies the phone number sent in both requests and stores the activated flag after success.
     */
    private PrefManager prefManager;
    /**
     * Holds the snackbar currently shown so its own action listener can dismiss it.
     */
    private Snackbar snackbar;
    AppCompatButton _btnActivate;
    EditText _activationCode;
    TextView _linkResendCode,txt_back_to_login;
    /**
     * Stays null until startTimer runs, which is why cancelTimer checks for null.
     */
    CountDownTimer cTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation);


        prefManager =new PrefManager(this);

        _btnActivate=(AppCompatButton)findViewById(R.id.btnActivate);
        _activationCode=(EditText)findViewById(R.id.input_activationCode);
        _linkResendCode=(TextView)findViewById(R.id.link_resend);
        txt_back_to_login=(TextView)findViewById(R.id.txt_back_to_login);

        txt_back_to_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ActivationActivity.this, LoginActivity.class);
                // The "isback" extra is set to true for LoginActivity, and finish removes this
                // screen from the back stack.
                i.putExtra("isback", true);
                startActivity(i);
                finish();
            }
        });
        // Activate button click
        _btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // validate only rejects an empty raw field; the trimmed text is what gets sent.
                if(validate()){
                    String activationCode = _activationCode.getText().toString().trim();
                    activateAccount(activationCode);

                }
            }
        });

        // The timer starts on creation, so resending is possible only after a full minute on this
        // screen.
        startTimer();

    }

    void startTimer() {
        // Runs for 60000 ms with a tick every 1000 ms. Integer division turns the remaining
        // milliseconds into whole seconds; for example, 45900 ms shows "45 seconds".
        cTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                String resendCodeText = "Resend code in: "+millisUntilFinished / 1000+" seconds";
                _linkResendCode.setText(resendCodeText);
            }
            public void onFinish() {
                _linkResendCode.setText(getString(R.string.prompt_resend_code));
                // The listener is attached only here, so taps on the link do nothing during the
                // countdown. startTimer is called only from onCreate, so once attached the link
                // stays clickable after each resend.
                _linkResendCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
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
        // Stops pending ticks and onFinish so they do not update views of a destroyed activity.
        cancelTimer();
    }

    private void activateCustomer(){
        Log.d(TAG, "Activate Retailer");

        if (!validate()) {
            onActivateFailed("");
            return;
        }

        _btnActivate.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Activating Account...");
        progressDialog.show();

    }

    private void resendCode(){
        Log.d(TAG, "Resend Code");

        if (!validate()) {
            onActivateFailed("");
            return;
        }

        _btnActivate.setEnabled(false);

        String code=_activationCode.getText().toString();
    }
    /**
     * Sets an error on the field when it is empty and clears any earlier error otherwise. It
     * returns false only for an empty string.
     */
    private boolean validate() {
        boolean valid = true;

        String code=_activationCode.getText().toString();

        if (code.isEmpty() ) {
            _activationCode.setError("Field is required");
            valid = false;
        } else{
            _activationCode.setError(null);
        }
        return valid;
    }
    private void onActivateFailed(String message) {
        // An empty message skips the toast; either way the activate button is enabled again.
        if(!message.equals(""))
            Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
        _btnActivate.setEnabled(true);
    }
    private void onActivateSuccess() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
    /**
     * The progress dialog is shown before the network check and is dismissed on every path:
     * offline, response, or Volley error.
     */
    private void activateAccount(final String act_code    ) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Activating...");
        progressDialog.show();


        if(!Common.isNetworkAvailable(this)) {
            progressDialog.dismiss();
            // Type 1 builds a RETRY snackbar that keeps act_code, so a retry resends the same
            // code.
            showSnackbar(act_code, 1);
            return;
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://team.example/api/index.php/retailer/activate" ,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "Activation Response: " + response);
                progressDialog.dismiss();

                try {
                    // A body that is not a JSON object, or lacks "message" or "code", throws
                    // JSONException and falls to the generic failure snackbar.
                    JSONObject jObj = new JSONObject(response);
                    String message = jObj.getString("message");
                    int code = jObj.getInt("code");
                    // Only code 1 counts as success; any other value leaves the user on this
                    // screen to try again.
                    if(code==1){
                        Snackbar.make(_btnActivate, "Activation Successful, please Log In", Snackbar.LENGTH_LONG).show();
                        prefManager.setIsActivated(true);
                        //Redirect back to login
                        Intent i=new Intent(ActivationActivity.this,LoginActivity.class);
                        startActivity(i);
                        finish();
                    }else{
                        Snackbar.make(_btnActivate, "Activation failed", Snackbar.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(_btnActivate, "Unable to activate account. Check your network", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Snackbar.make(_btnActivate, "Unable to activate account. Check your network", Snackbar.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the phone is read
                // from prefs at that time.
                params.put("phone", prefManager.getPhone());
                params.put("activation_code", act_code);
                // Only the parameter names are logged, not the phone or code values.
                Log.e("ACT-PARAM", params.keySet().toString());

                return params;
            }
        };

        RequestQueue MyRequestQueue = Common.getRequestQueue(this);
        // DefaultRetryPolicy takes a 250000 ms timeout and 0 retries here. The request is tried
        // once, and a timeout goes to the error listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(strReq);
    }
    /**
     * Unlike activateAccount, this skips the network check and sends only the stored phone. A
     * network problem surfaces through the error listener.
     */
    private void resendActivationCode() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Resending...");
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://team.example/api/index.php/retailer/resend_activation" ,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "Resend Response: " + response);
                progressDialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    String message = jObj.getString("message");
                    int code = jObj.getInt("code");
                    if(code==1){
                        // On success the server's own message is shown; every failure path shows
                        // the same fixed text.
                        Snackbar.make(_btnActivate, message, Snackbar.LENGTH_LONG).show();
                    }else{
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
                params.put("phone", prefManager.getPhone());
                return params;
            }
        };

        RequestQueue MyRequestQueue = Common.getRequestQueue(this);
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(strReq);
    }

    /**
     * Type 0 gives a CLOSE action in green with yellow text; type 1 gives RETRY in red with white
     * text. In this file only activateAccount calls it, always with type 1.
     */
    private void showSnackbar(final String code,int type) {
        // Snackbar to show offline message
        String offline_msg = getResources().getString(R.string.no_connection);
        if (type == 0) {
            snackbar = Snackbar
                    .make(_btnActivate, offline_msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                        }
                    });
        } else if (type == 1) {
            snackbar = Snackbar
                    .make(_btnActivate, offline_msg, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            snackbar.dismiss();
                            activateAccount(code);
                        }
                    });
        }
        // snackbar_text is the support library's id for the snackbar's message TextView, which
        // lets its text color be changed.
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        if (type == 0) {
            snackbar.setActionTextColor(Color.GREEN);
            tv.setTextColor(Color.YELLOW);
        } else {
            snackbar.setActionTextColor(Color.RED);
            tv.setTextColor(Color.WHITE);
        }
        snackbar.show();
    }
}
