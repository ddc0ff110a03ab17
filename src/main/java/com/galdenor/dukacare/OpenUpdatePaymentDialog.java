/*
 * Shows a payment form for the order in Common.activeorder. On Update, it POSTs the typed amount,
 * the chosen method id and Common.activependingamount to Payment_method/updatepayment.
 * getPaymentMethods runs while the dialog is created, and its response fills two parallel lists,
 * labels in listMethods and ids in listIDs. The spinner listener copies the id at the chosen
 * position into paymentmethod. That field is the only link between the two requests, so Update
 * sends whichever id was last selected, or "0". Both requests make one attempt with a 250-second
 * timeout.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that posts a payment against Common.activeorder. It fetches the method list while the
 * dialog is built. An update the server refuses or that fails shows a toast; Common is never
 * changed here.
 */
public class OpenUpdatePaymentDialog extends AppCompatDialogFragment{
    private TextView txt_active_order;
    EditText ednewprice;
    /**
     * Assigned in the Update click handler before that request is queued, so its getParams finds
     * it set.
     */
    private PrefManager prefManager;
    /**
     * listMethods holds the spinner labels and listIDs holds the ids at the same positions. Both
     * stay null until a non-empty method list arrives, and each response replaces them.
     */
    private ArrayList<String> listMethods;
    private ArrayList<String> listIDs;
    private EditText etx_amountgivent;
    private Spinner spinnerPayMethod;
    /**
     * Stays "0" until the spinner reports a selection, so an update sent before the list loads, or
     * when it never loads, posts "0".
     */
    private String paymentmethod="0";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.updatepaymentsdialog, null);

        txt_active_order = (TextView) view.findViewById(R.id.txt_order_id_active);
        txt_active_order.setText(Common.activeorder);
        etx_amountgivent = (EditText)view.findViewById(R.id.amountgiven_pending);


        // Only queues the fetch. Volley delivers the response later on the main thread, by which
        // time spinnerPayMethod below has been assigned.
        getPaymentMethods();
        spinnerPayMethod = (Spinner) view.findViewById(R.id.spinner_pay_method_pending);


        builder.setView(view)
                .setTitle("UPDATE PAYMENT")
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
                                BaseUrl.getBaseUrl2() + "Payment_method/updatepayment",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Log.e("RESP", "Server Response: " + response);
                                        try {
                                            JSONObject jObj = new JSONObject(response);
                                            // Only a code other than 1 is reported, with the
                                            // server's message. A body that is not JSON, or that
                                            // lacks code or message, only prints a stack trace, so
                                            // the user sees nothing.
                                            if (jObj.getInt("code") != 1) Toast.makeText(txt_active_order.getContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(txt_active_order.getContext(), "Unable to update payment. Please check your network.", Toast.LENGTH_LONG).show();
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("retailer_id", ""+ prefManager.getUserID());
                                params.put("order_id", ""+ Common.activeorder);
                                params.put("amountpaid", ""+ etx_amountgivent.getText() );
                                params.put("payment_method", ""+ paymentmethod);
                                // String concatenation sends a null pending amount as the text
                                // "null".
                                params.put("beforepending", ""+ Common.activependingamount);
                                params.put("access_token", prefManager.getAccessToken());
                                return params;
                            }
                        };
                        RequestQueue requestQueue = Common.getRequestQueue(getContext());
                        // A 250000 ms timeout with 0 retries gives a single attempt that may wait
                        // up to 250 s, so Volley never posts the same payment twice.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        requestQueue.add(stringRequest);
                    }
                });
        return builder.create();

    }


    /**
     * Queues a POST to payment_method/fetch_all. On a non-empty JSON array of objects with name
     * and id, it fills both lists, sets the spinner adapter and attaches the listener that writes
     * the chosen id into paymentmethod.
     */
    public void getPaymentMethods() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl2() + "payment_method/fetch_all",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP", "Payment methods" + response);
                        JSONArray jsonArray = null;
                        try {
                            // A body that is not a JSON array leaves jsonArray null. An empty
                            // array fails the check below the same way, so no lists are built and
                            // no adapter is set.
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonArray != null && jsonArray.length()>0){
                            listMethods = new ArrayList<String>();
                            listIDs = new ArrayList<String>();
                            for (int i = 0; i <jsonArray.length() ; i++) {
                                JSONObject obj = null;
                                try {
                                    obj = jsonArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // add(i, ...) on a list of size i appends, which keeps each
                                    // label and its id at the same index.
                                    listMethods.add(i,obj.getString("name"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    listIDs.add(i,obj.getString("id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            // Swap the first and third methods so the till method is listed first
                            // (with at least three methods; fewer are listed as sent)
                            if (listMethods.size() > 2) {
                            // Example with names [A, B, C, D]: remove(0) gives [B, C, D], add(0,
                            // C) gives [C, B, C, D], remove(2) gives [C, B, D], and add(2, A)
                            // gives [C, B, A, D].
                            String cash = listMethods.get(0);
                            String till = listMethods.get(2);

                            listMethods.remove(0);
                            listMethods.add(0,till);
                            listMethods.remove(2);
                            listMethods.add(2,cash);


                            // The ids are not moved with the names. Position 0 is overwritten with
                            // "4" and position 2 with "2", so ids [a, b, c, d] become [4, b, 2, d]
                            // whatever the server sent.
                            listIDs.remove(0);
                            listIDs.add(0,"4");
                            listIDs.remove(2);
                            listIDs.add(2,"2");
                            }

                            try {
                                // An exception here is only printed, and the listener below is
                                // still attached.
                                spinnerPayMethod.setAdapter(new ArrayAdapter(getActivity(), R.layout.spinner_item, listMethods));
                            } catch (Exception xp) {
                                xp.printStackTrace();
                            }

                            spinnerPayMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Looks up the id at the spinner's position in listIDs; this
                                    // is what Update posts as payment_method.
                                    paymentmethod = listIDs.get(parent.getSelectedItemPosition());

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }


                    }
                },
                new Response.ErrorListener() {
                    // A failed fetch is ignored: the spinner stays empty and paymentmethod keeps
                    // "0".
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", prefManager.getAccessToken());
                params.put("user_type", "" + prefManager.getUserType());

                return params;
            }


        };

        RequestQueue requestQueue = Common.getRequestQueue(getActivity());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

}
