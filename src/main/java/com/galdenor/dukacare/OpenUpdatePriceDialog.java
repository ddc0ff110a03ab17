/*
 * Lets the user edit the price of the stock item in Common.activeproduct, with the field prefilled
 * from Common.activeprice. Update POSTs the field text as unit_cost to stock/update_price. On a
 * JSON reply with code 1, it stores the server's "new" value into Common.activeprice. A network
 * failure shows a toast.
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

public class OpenUpdatePriceDialog extends AppCompatDialogFragment{
    /**
     * ednewprice is read again when the request body is built, and its context is used for the
     * toasts. prefManager is created only in the Update click, before the request is queued.
     */
    EditText ednewprice;private PrefManager prefManager;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.updateprice, null);

        ednewprice = (EditText)view.findViewById(R.id.price_change);
        // String concatenation shows a null activeprice as the text "null" in the field.
        ednewprice.setText(""+ Common.activeprice);
        builder.setView(view)
                .setTitle("ENTER NEW STOCK PRICE")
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
                                BaseUrl.getBaseUrl2() + "stock/update_price",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.e("RESP", "Server Response: " + response);
                                        // A non-JSON body, or a missing "code" or "new" key,
                                        // throws JSONException. The user is told the price was not
                                        // updated, and activeprice keeps its old value.
                                        try {
                                            JSONObject jObj = new JSONObject(response);

                                            // An empty object {} parses and lands here. It is
                                            // skipped with no toast and no change.
                                            if(jObj.length()>0){
                                                // A code that is present but not 1 also leaves the
                                                // price as it was and shows no message. Only a parse
                                                // failure or a missing key reaches the catch.
                                                if(jObj.getInt("code")==1){

                                                    // Stores the reply's value, not the typed text, so
                                                    // if the two differ, the reply's value is what
                                                    // Common.activeprice holds.
                                                    Common.activeprice = jObj.getString("new");


                                                }
                                            }



                                        }catch (JSONException jsone){
                                            Toast.makeText(ednewprice.getContext(), "Unable to update the price", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Runs for any Volley error, including the 250-second
                                        // timeout. No retry follows, because the retry count is 0.
                                        Toast.makeText(ednewprice.getContext(), "Unable to update the price. Check your network", Toast.LENGTH_LONG).show();
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("retailer_id", ""+ prefManager.getUserID());
                                // This value is passed as is, without ""+, unlike retailer_id
                                // and unit_cost.
                                params.put("stock_id", Common.activeproduct);
                                params.put("unit_cost", ""+ ednewprice.getText() );
                                params.put("access_token", prefManager.getAccessToken());
                                return params;
                            }
                        };
                        RequestQueue requestQueue = Common.getRequestQueue(getContext());
                        // One attempt with a 250000 ms timeout.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        requestQueue.add(stringRequest);
                    }
                });
        return builder.create();
    }
}
