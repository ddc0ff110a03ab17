/*
 * Holds the views of one order card in the customer order list and wires taps on them. The
 * constructor looks up each view once from the inflated card, so the adapter can fill them on
 * every bind without searching again. The static order fields are written by the adapter during
 * binding and read by the holder's click listener and both network methods, so every holder sees
 * the values of whichever row was bound most recently. Both network methods work the same way:
 * they show a blocking progress dialog, post order_id and the stored access token through the
 * Volley queue, and dismiss the dialog on reply or error.
 */
package com.galdenor.dukacare;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CustomerOrderRecyclerViewHolder extends RecyclerView.ViewHolder{

    public ImageView img_rate,img_directions;
    private PrefManager prefManager;

    public TextView_Lato customername;
    public TextView_Lato txt_order_track;
    public CardView orderitemlist;
    public TextView ordertxtid;
    public TextView_Lato txtOrderID,txtAmount;
    public Textview_lato_thin txtDate;

    /**
     * Static, so one copy is shared by every holder; the adapter overwrites them on each bind, so
     * they hold the last bound row's values rather than this card's.
     */
    public static String orderID,amount,orderDate,status,deliveryCost,vat,deliveryVat,paymentStatus;

    public TextView_Lato txtStatus,txt_rate_rider;
    public TextView_Lato txtReorder;

    public View viewCardLeft,view1,view2,viewDot;
    /**
     * Static and replaced with an empty list by every holder constructor, so creating a new holder
     * drops whatever an earlier one stored there.
     */
    private static ArrayList<Order> orderList;


    /**
     * Each cast must match the widget type declared in the card layout; a mismatch throws
     * ClassCastException here, when the adapter creates the holder.
     */
    public CustomerOrderRecyclerViewHolder(final View itemView) {
        super(itemView);

        ordertxtid=(TextView)itemView.findViewById(R.id.ordertxtid);
        orderitemlist = (CardView) itemView.findViewById(R.id.card_view);
        txtOrderID = (TextView_Lato) itemView.findViewById(R.id.tvOrderID);
        txtStatus = (TextView_Lato) itemView.findViewById(R.id.txt_order_status);
        customername = (TextView_Lato) itemView.findViewById(R.id.customername);

        txtAmount = (TextView_Lato) itemView.findViewById(R.id.txt_order_amount);
        txtReorder = (TextView_Lato) itemView.findViewById(R.id.txt_order_reorder);
        txt_order_track= (TextView_Lato) itemView.findViewById(R.id.txt_order_track);
        txtDate = (Textview_lato_thin) itemView.findViewById(R.id.txtOrderDate);
        txt_rate_rider= (TextView_Lato) itemView.findViewById(R.id.txt_rate_rider);

        viewCardLeft = itemView.findViewById(R.id.viewCardLeft);
        viewDot = itemView.findViewById(R.id.dot);

        view1 = itemView.findViewById(R.id.spacer);
        view2 = itemView.findViewById(R.id.spaceradd_tocart);

        img_directions = (ImageView) itemView.findViewById(R.id.img_directions);


        // Created per holder from the card's context; both network methods read the access token
        // through it.
        prefManager = new PrefManager(itemView.getContext());
        orderList = new ArrayList<>();

        // Gathers the static order fields plus the status text shown on this card into a bundle,
        // with keys that the adapter's card listener also uses.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();

                bundle.putString("orderID", orderID);
                bundle.putString("total", amount);
                bundle.putString("status",status);
                bundle.putString("deliveryCost",deliveryCost);
                bundle.putString("vat",vat);
                bundle.putString("deliveryVat",deliveryVat);
                bundle.putString("paymentStatus",paymentStatus);
                bundle.putString("statusText",txtStatus.getText().toString());

            }
        });


        txtReorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the card's listener, which the adapter sets for this row's own sale
                orderitemlist.performClick();
            }
        });

        txt_order_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

       img_directions.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
           }
       });
    }

    public void fetchOrderDetails(final View v){
        // Not cancelable, so the user cannot close it; only the response or error callback below
        // dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(v.getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Fetching order...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The body is sent as form fields built in getParams, and Volley delivers both callbacks
        // on the main thread, so the dialog can be dismissed there.
        StringRequest sr = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl2() + "order/order_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response){
                progressDialog.dismiss();
                Log.e("RESP", "fetchOrderDetails"+response);
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Read when Volley builds the request body, so this is the static orderID at send
                // time, that is, the id of the last bound row.
                params.put("order_id",orderID);
                params.put("access_token", prefManager.getAccessToken());
                return params;
            }
        };
        // Adding the request starts it asynchronously, so the method returns while the dialog
        // stays up.
        com.android.volley.RequestQueue requestQueue = Common.getRequestQueue(v.getContext());
        requestQueue.add(sr);

    }

    /**
     * Same flow as fetchOrderDetails, but against the location endpoint; the reply is only written
     * to the log.
     */
    public void fetchOrderLocation(final View v){
        final ProgressDialog progressDialog = new ProgressDialog(v.getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Fetching order...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example:8090/index.php/location/view", new Response.Listener<String>() {
            @Override
            public void onResponse(String response){
                progressDialog.dismiss();
                Log.e("fetchOrderLocation", response);
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                progressDialog.dismiss();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_id", orderID);
                params.put("access_token", prefManager.getAccessToken());
                return params;
            }
        };
        com.android.volley.RequestQueue requestQueue = Common.getRequestQueue(v.getContext());
        requestQueue.add(sr);

    }


}
