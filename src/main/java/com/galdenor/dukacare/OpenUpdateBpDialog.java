/*
 * Builds an AlertDialog whose field starts at Common.activebp. Pressing Update posts the retailer
 * id, Common.activeproduct as the stock id, the field's text as "bp" and the access token to
 * "stock/update_bp". The reply sets Common.activebp only when the JSON has code 1; a parse failure
 * or a network error shows a toast. The dialog closes as soon as either button is pressed, without
 * waiting for the reply.
 */
package com.galdenor.dukacare;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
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

/**
 * Dialog that posts a new buying price for Common.activeproduct. On success it refreshes
 * Common.activebp.
 */
public class OpenUpdateBpDialog extends AppCompatDialogFragment{
    /**
     * prefManager is assigned only when Update is pressed; getParams reads it later, when Volley
     * sends the request.
     */
    EditText ednewbp;private PrefManager prefManager;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.updateprice, null);

        ednewbp = (EditText)view.findViewById(R.id.price_change);
        // A null Common.activebp would appear in the field as the text "null".
        ednewbp.setText(""+ Common.activebp);
        builder.setView(view)
                .setTitle("ENTER NEW BUYING PRICE")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel does nothing more than the automatic dismissal that AlertDialog
                    // applies to every button.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Needs getContext() to be non-null at the moment Update is tapped.
                        prefManager = new PrefManager(getContext());

                        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                BaseUrl.getBaseUrl2() + "stock/update_bp",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.e("RESP", "Server Response: " + response);
                                        try {
                                            JSONObject jObj = new JSONObject(response);

                                            // On code 1 Common.activebp takes the server's "new" value.
                                            if(jObj.length()>0){
                                                if(jObj.getInt("code")==1){

                                                    Common.activebp = jObj.getString("new");

                                                }
                                            }

                                        }catch (JSONException jsone){
                                            // Also reached when the reply is not a JSON object, or
                                            // when "code", or "new" on code 1, is missing.
                                            Toast.makeText(ednewbp.getContext(), "Unable to update the buying price", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Uses the field's context, because by the time a reply
                                        // arrives the dialog has been dismissed and the fragment's
                                        // getContext() may return null.
                                        Toast.makeText(ednewbp.getContext(), "Unable to update the buying price. Check your network", Toast.LENGTH_LONG).show();
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                // Prefixing "" turns the id into a String whatever its type.
                                params.put("retailer_id", ""+ prefManager.getUserID());
                                params.put("stock_id", Common.activeproduct);
                                // Sent exactly as typed; an empty field sends an empty string.
                                params.put("bp", ""+ ednewbp.getText() );
                                params.put("access_token", prefManager.getAccessToken());
                                return params;
                            }
                        };
                        RequestQueue requestQueue = Common.getRequestQueue(getContext());
                        // Sets a 250,000 ms timeout with zero retries, so Volley makes a single
                        // attempt and never resends the update.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        requestQueue.add(stringRequest);
                    }
                });
        return builder.create();
    }
}
