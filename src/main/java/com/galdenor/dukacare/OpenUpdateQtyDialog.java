/*
 * Lets the user set a new stock quantity for Common.activeproduct, with the field prefilled from
 * Common.activequantity. Update POSTs the field text as quantity to stock/update_qty. On a reply
 * with code 1, the typed text, not any value from the server, is copied into
 * Common.activequantity. A network error shows a toast.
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

public class OpenUpdateQtyDialog extends AppCompatDialogFragment{
    /**
     * Used three times: prefilled at creation, sent as quantity when Volley builds the body, and
     * copied into Common on success.
     */
    EditText ednewquantity;
    /**
     * Created in the Update click, before the request is queued, so getParams can read the user id
     * and token from it.
     */
    private PrefManager prefManager;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.updateqty, null);

        ednewquantity = (EditText)view.findViewById(R.id.qty_change);
        // String concatenation shows a null activequantity as the text "null".
        ednewquantity .setText(""+ Common.activequantity);
        builder.setView(view)
                .setTitle("ENTER NEW STOCK AMOUNT")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefManager = new PrefManager(getContext());

                        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                BaseUrl.getBaseUrl2() + "stock/update_qty",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.e("RESP", "Server Response: " + response);
                                        // A non-JSON body or a missing "code" key throws
                                        // JSONException. The user is told the quantity was not
                                        // updated, and activequantity stays unchanged.
                                        try {
                                            JSONObject jObj = new JSONObject(response);

                                            // An empty {} reply and a code other than 1 both fall
                                            // through silently, with no toast and activequantity
                                            // unchanged.
                                            if(jObj.length()>0){
                                                if(jObj.getInt("code")==1){
                                                    // Stores the typed text, so a "12" that was sent
                                                    // becomes "12" here whatever the server stored.
                                                    // Unlike the price dialog, no value is read from the
                                                    // reply.
                                                    Common.activequantity = ednewquantity.getText().toString() ;
                                                }
                                            }



                                        }catch (JSONException jsone){
                                            Toast.makeText(ednewquantity.getContext(), "Unable to update the quantity", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Any Volley error, including the 250-second timeout,
                                        // lands here. With 0 retries the request is not resent.
                                        Toast.makeText(ednewquantity.getContext(), "Unable to update the quantity. Check your network", Toast.LENGTH_LONG).show();
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("retailer_id", ""+ prefManager.getUserID());
                                params.put("stock_id", Common.activeproduct);
                                // String concatenation turns the Editable into its text; an empty
                                // field sends "" with no check.
                                params.put("quantity", ""+ ednewquantity.getText() );
                                params.put("access_token", prefManager.getAccessToken());
                                return params;
                            }
                        };
                        RequestQueue requestQueue = Common.getRequestQueue(getContext());
                        // Single attempt with a 250000 ms timeout.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        requestQueue.add(stringRequest);
                    }
                });
        return builder.create();
    }
}
