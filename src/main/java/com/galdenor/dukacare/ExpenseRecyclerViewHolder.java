/*
 * Holds the views of one card in a list, plus the row values that the binding code writes into its
 * public fields. Tapping the reorder label opens OrderDetailsFragment through MainActivity and
 * passes those values in a Bundle. Two methods post the card's orderID and the saved access token
 * to the server while a blocking progress dialog is shown. Each closes the dialog when Volley
 * answers and only logs a successful reply.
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExpenseRecyclerViewHolder extends RecyclerView.ViewHolder {
    public CardView orderitemlist;
    public TextView txtDescription;
    public TextView ordertxtid;
    public TextView_Lato customername;
    public TextView_Lato txtOrderID;
    public TextView_Lato txtStatus;
    public TextView_Lato txtAmount;
    public Textview_lato_thin txtDate;
    public TextView_Lato txtReorder;
    public TextView_Lato txt_order_track;
    public TextView_Lato txt_rate_rider;
    public View viewCardLeft;
    public View viewDot;
    public View view2;
    public View view1;
    /**
     * The values of the row this card shows; the adapter sets them on each bind (all but orderDate,
     * which nothing reads).
     */
    public String orderID;
    public String amount;
    public String status;
    public String orderDate;
    public String deliveryCost;
    public String vat;
    public String paymentStatus;
    public String deliveryVat;
    public ImageView img_rate;
    public ImageView img_directions;
    private PrefManager prefManager;
    private static ArrayList<Order> orderList;

    /**
     * Looks up each view once when the holder is made. RecyclerView reuses the holder, so later
     * binds only change text and the fields below.
     */
    public ExpenseRecyclerViewHolder(View itemView) {
        super(itemView);
        ordertxtid = (TextView) itemView.findViewById(R.id.ordertxtid_ex);
        txtDescription = (TextView) itemView.findViewById(R.id.txtExpenseDescription);
        orderitemlist = (CardView) itemView.findViewById(R.id.card_view_my_expense);
        // The layout must hold these views with these exact types, or the casts fail when the
        // holder is created.
        txtOrderID = (TextView_Lato) itemView.findViewById(R.id.tvOrderID_ex_type);
        txtStatus = (TextView_Lato) itemView.findViewById(R.id.txt_order_status_ex);
        customername = (TextView_Lato) itemView.findViewById(R.id.customername_ex);
        txtAmount = (TextView_Lato) itemView.findViewById(R.id.txt_expense_amount_list_ex);
        txtReorder = (TextView_Lato) itemView.findViewById(R.id.txt_order_reorder_ex);
        txt_order_track = (TextView_Lato) itemView.findViewById(R.id.txt_order_track_ex);
        txtDate = (Textview_lato_thin) itemView.findViewById(R.id.txtExpenseDate);
        txt_rate_rider = (TextView_Lato) itemView.findViewById(R.id.txt_rate_rider_ex);
        viewCardLeft = itemView.findViewById(R.id.viewCardLeft);
        viewDot = itemView.findViewById(R.id.dot);
        view1 = itemView.findViewById(R.id.spacer);
        view2 = itemView.findViewById(R.id.spaceradd_tocart);
        img_directions = (ImageView) itemView.findViewById(R.id.img_directions);
        // Supplies the access token that both requests below send.
        prefManager = new PrefManager(itemView.getContext());
        orderList = new ArrayList<>();

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("orderID", orderID);
                b.putString("total", amount);
                b.putString("status", status);
                b.putString("deliveryCost", deliveryCost);
                b.putString("vat", vat);
                b.putString("deliveryVat", deliveryVat);
                b.putString("paymentStatus", paymentStatus);
                b.putString("statusText", txtStatus.getText().toString());

            }
        });
        // Reads the fields at tap time, so it passes whatever the latest bind stored. statusText
        // is the label's displayed text, separate from the raw status value.
        txtReorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("orderID", orderID);
                b.putString("total", amount);
                b.putString("status", status);
                b.putString("deliveryCost", deliveryCost);
                b.putString("vat", vat);
                b.putString("deliveryVat", deliveryVat);
                b.putString("paymentStatus", paymentStatus);
                b.putString("statusText", txtStatus.getText().toString());
                // The view's context must be a MainActivity for this cast. The details screen
                // replaces the content of frag_container with a slide-down animation and receives
                // the Bundle.
                MainActivity.switchContent(R.id.frag_container, "OrderDetailsFragment", (MainActivity) v.getContext(), MainActivity.AnimationType.SLIDE_DOWN, b);
            }
        });

        txt_order_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Shows a progress dialog the user cannot dismiss. Both listeners close it, so the screen is
     * unlocked whether the request succeeds or fails.
     */
    public void fetchOrderDetails(final View view) {
        final ProgressDialog dialog = new ProgressDialog(view.getContext());
        dialog.setIndeterminate(true);
        dialog.setMessage("Fetching order...");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                BaseUrl.getBaseUrl2() + "order/order_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // The reply is only logged, under tag RESP at error level; nothing on the
                        // card changes.
                        Log.e("RESP", "fetchOrderDetails" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Reads this card's orderID when the request body is built, not when this
                // method is called.
                params.put("order_id", orderID);
                params.put("access_token", prefManager.getAccessToken());
                return params;
            }
        };
        // The app's one RequestQueue, with Volley's default retry policy since none is set.
        RequestQueue requestQueue = Common.getRequestQueue(view.getContext());
        requestQueue.add(stringRequest);
    }

    public void fetchOrderLocation(final View view) {
        final ProgressDialog dialog = new ProgressDialog(view.getContext());
        dialog.setIndeterminate(true);
        dialog.setMessage("Fetching order...");
        dialog.setCancelable(false);
        dialog.show();

        // Follows the same flow as fetchOrderDetails, but posts to a fixed address instead of the
        // BaseUrl prefix and logs the reply under its own tag.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://api.example:8090/index.php/location/view",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        Log.e("fetchOrderLocation", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_id", orderID);
                params.put("access_token", prefManager.getAccessToken());
                return params;
            }
        };
        RequestQueue requestQueue = Common.getRequestQueue(view.getContext());
        requestQueue.add(stringRequest);
    }
}
