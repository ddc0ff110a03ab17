/*
 * Holds the views of one order card and two request helpers that act on an order. On every bind
 * the adapter fills the widgets and overwrites the static order fields, so every holder reads the
 * values of the last row bound rather than its own. The reorder link passes its tap on to the
 * card, whose listener the adapter sets for each row. fetchOrderDetails and fetchOrderLocation
 * each show a blocking progress dialog and post the static order ID with the stored access token
 * through the shared Volley queue. On success they log the reply body.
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

public class OrderRecyclerViewHolder extends RecyclerView.ViewHolder {

    public TextView_Lato txtOrderID;
    public TextView_Lato txtAmount;
    public TextView_Lato txtStatus;
    public TextView_Lato txtReorder;
    public TextView_Lato txt_order_track;
    public TextView_Lato txt_rate_rider;
    public Textview_lato_thin txtDate;
    public TextView ordertxtid;
    // Details of the most recently bound order, shared by all holders
    public static String orderID;
    public static String amount;
    public static String status;
    public static String deliveryCost;
    public static String vat;
    public static String deliveryVat;
    public static String paymentStatus;
    public static String orderDate;
    private static ArrayList<Order> orderList;
    public CardView orderitemlist;
    public View viewCardLeft;
    public TextView_Lato customername;
    /**
     * Built from the item view's context in the constructor; both request helpers read the access
     * token from it.
     */
    private PrefManager prefManager;
    public ImageView img_directions;
    public View viewDot;
    public ImageView img_rate;
    public View view1,view2;


    /**
     * Looks up each widget once so that binding only sets content. An ID missing from the inflated
     * card layout leaves its field null, and the listener setup below then throws for the four
     * views that get listeners.
     */
    public OrderRecyclerViewHolder(View itemView) {
        super(itemView);

        ordertxtid = itemView.findViewById(R.id.ordertxtid);
        orderitemlist = (CardView) itemView.findViewById(R.id.card_view);
        txtOrderID = itemView.findViewById(R.id.tvOrderID);
        txtStatus = itemView.findViewById(R.id.txt_order_status);
        customername = itemView.findViewById(R.id.customername);
        txtAmount = itemView.findViewById(R.id.txt_order_amount);
        txtReorder = itemView.findViewById(R.id.txt_order_reorder);
        txt_order_track = itemView.findViewById(R.id.txt_order_track);
        txtDate = itemView.findViewById(R.id.txtOrderDate);
        txt_rate_rider = itemView.findViewById(R.id.txt_rate_rider);
        viewCardLeft = itemView.findViewById(R.id.viewCardLeft);
        viewDot = itemView.findViewById(R.id.dot);
        view1 = itemView.findViewById(R.id.spacer);
        view2 = itemView.findViewById(R.id.spaceradd_tocart);
        img_directions = itemView.findViewById(R.id.img_directions);
        prefManager = new PrefManager(itemView.getContext());
        // Runs on every construction, so all holders share the list created by the newest holder.
        orderList = new ArrayList<>();


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("orderID", orderID);
                bundle.putString("total", amount);
                bundle.putString("status", status);
                bundle.putString("deliveryCost", deliveryCost);
                bundle.putString("vat", vat);
                bundle.putString("deliveryVat", deliveryVat);
                bundle.putString("paymentStatus", paymentStatus);
                // statusText is the only value here read from this holder's own view, and it holds
                // the payment status text the adapter set.
                bundle.putString("statusText",txtStatus.getText().toString());
            }
        });

        txtReorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the card's listener, which the adapter sets for this row's own sale
                orderitemlist.performClick();
            }
        });

        txt_order_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        img_directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }


    /**
     * Posts the order ID and access token as form parameters to the order-details endpoint under
     * the second base URL.
     */
    public void fetchOrderDetails(final View view){

        final ProgressDialog progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Fetching order...");
        progressDialog.setCancelable(false);
        // The user cannot cancel the dialog, so the success and error callbacks must both dismiss
        // it or the screen stays blocked.
        progressDialog.show();


        StringRequest strReq = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl2()+"order/order_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("RESP","fetchOrderDetails"+response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Volley calls getParams when it builds the request body, so the order sent is
                // whatever the static orderID holds at that moment, which changes if another row
                // is bound in between.
                params.put("order_id",orderID);
                params.put("access_token",prefManager.getAccessToken());

                return params;
            }

        };

        // Adding request to request queue
        Common.getRequestQueue(view.getContext()).add(strReq);

    }
    /**
     * Same flow as fetchOrderDetails, against the location endpoint, with the same dialog message
     * and parameters; a successful reply is logged under its own tag.
     */
    public void fetchOrderLocation(final View view){

        final ProgressDialog progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Fetching order...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.delivery.example:8090/index.php/location/view", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("fetchOrderLocation",response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are neither logged nor shown; only the dialog is closed.
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("order_id",orderID);
                params.put("access_token",prefManager.getAccessToken());

                return params;
            }

        };

        // Adding request to request queue
        Common.getRequestQueue(view.getContext()).add(strReq);

    }

}
