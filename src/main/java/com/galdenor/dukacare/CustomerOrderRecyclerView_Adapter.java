/*
 * Binds a list of OrderModel entries to order cards and drives the rider rating flow. Each bind
 * fills the card text, picks a color from payment status and status id, shows or hides the track,
 * directions and rate links, and copies the row into the holder's static fields. Tapping the card
 * opens the order details fragment with that row's data. Tapping the rate link runs fetchAssigned,
 * which loads the rider assignment into the static orderList and then opens showReviewDialog. Its
 * Send button calls sendReview, which posts the rating for the first assignment and marks the
 * order as rated in PrefManager.
 */
package com.galdenor.dukacare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerOrderRecyclerView_Adapter extends RecyclerView.Adapter<CustomerOrderRecyclerViewHolder>{

    private Context context;
    private List<OrderModel> arrayList;
    private Picasso picasso;
    private OrderModel model;
    /**
     * Static and reset by the constructor. fetchAssigned fills it, and showReviewDialog and
     * sendReview read index 0, which is why the dialog opens only after a non-empty response.
     */
    private static ArrayList<Order> orderList;
    /**
     * Kept so that sendReview's callbacks can close the rating dialog once the server answers.
     */
    private AlertDialog alertDialogAndroid;

    public CustomerOrderRecyclerView_Adapter(Context context, ArrayList<OrderModel> arrayList)
    {
        this.context = context;
        this.arrayList = arrayList;
        picasso = Picasso.with(context);
        orderList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView draws no rows instead of failing.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final CustomerOrderRecyclerViewHolder holder, final int position) {


        // model is a field that every bind overwrites; the click listeners below re-read
        // arrayList.get(position) instead, so each acts on the row it was bound for.
        model = arrayList.get(position);



        holder.txtOrderID.setText("SALE ID: "+model.getOrderID());


        // Shows pending plus delivery cost, both parsed from strings as doubles. For example,
        // pending "1200.5" and delivery "150" give 1350.5, which is wrapped in a BigDecimal and
        // formatted by Money.shillings. If either getter returns null or non-numeric text,
        // parseDouble throws during the bind.
        holder.txtAmount.setText(""+Money.shillings(BigDecimal.valueOf(Double.parseDouble(model.getPending())+Double.parseDouble(model.getDeliveryCost()))));

        holder.txtStatus.setText(model.getPaymentStatus());

        holder.txtDate.setText(model.getOrderDate());

        //for clicks to the higher view
        CustomerOrderRecyclerViewHolder.orderID = model.getOrderID();
        // amount here is the raw model field, not the pending-plus-delivery sum shown on the card.
        CustomerOrderRecyclerViewHolder.amount = model.amount;
        CustomerOrderRecyclerViewHolder.status = model.statusID;
        CustomerOrderRecyclerViewHolder.deliveryCost = model.deliveryCost;
        CustomerOrderRecyclerViewHolder.vat = model.vat;
        CustomerOrderRecyclerViewHolder.deliveryVat = model.deliveryVat;
        CustomerOrderRecyclerViewHolder.paymentStatus = model.getPaymentStatus();



        holder.customername.setText(model.getCustomerName());

        // The checks run in this order, so payment status wins over status id. A Pending order
        // with status "3" is amber, and a Paid order with status "3" gets the transit color, not
        // green. Any other combination sets no color in this block.
        if(model.getPaymentStatus().equals("Not paid")){
            holder.viewCardLeft.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.txtAmount.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.viewDot.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        }else if(model.getPaymentStatus().equals("Pending")){
            holder.viewCardLeft.setBackgroundColor(context.getResources().getColor(R.color.amber));
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.amber));
            holder.txtAmount.setTextColor(context.getResources().getColor(R.color.amber));
            holder.viewDot.setBackgroundColor(context.getResources().getColor(R.color.amber));
        }else if(model.getStatusID().equals("3")){
            holder.viewCardLeft.setBackgroundColor(context.getResources().getColor(R.color.transit));
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.transit));
            holder.txtAmount.setTextColor(context.getResources().getColor(R.color.transit));
            holder.viewDot.setBackgroundColor(context.getResources().getColor(R.color.transit));
        }
        else if(model.getPaymentStatus().equals("Paid")){
            holder.viewCardLeft.setBackgroundColor(context.getResources().getColor(R.color.main_color_green_one));
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.main_color_green_one));
            holder.txtAmount.setTextColor(context.getResources().getColor(R.color.main_color_green_one));
            holder.viewDot.setBackgroundColor(context.getResources().getColor(R.color.main_color_green_one));
        }

        // Track and directions show only for status "3"; the status "4" branch below hides them
        // again explicitly.
        if (!model.getStatusID().equals("3")) {
            holder.txt_order_track.setVisibility(View.GONE);
            holder.img_directions.setVisibility(View.GONE);

        } else {
            holder.txt_order_track.setVisibility(View.VISIBLE);
            holder.img_directions.setVisibility(View.VISIBLE);
        }
        // Hidden on every bind, so a recycled card from a status "4" row does not keep the rate
        // link; only the branch below can show it again.
        holder.txt_rate_rider.setVisibility(View.GONE);

        if (model.getStatusID().equals("4")) {
            holder.txt_order_track.setVisibility(View.GONE);
            holder.img_directions.setVisibility(View.GONE);

            // Once sendReview succeeds, PrefManager.setRated records this order id, so later binds
            // keep the link hidden.
            if(PrefManager.getRated(model.orderID)){
                holder.txt_rate_rider.setVisibility(View.GONE);
            }
            else
            {
                holder.txt_rate_rider.setVisibility(View.VISIBLE);
            }
            // Captures position at bind time. The tap loads the rider assignment for that row and
            // opens the review dialog if the server returns any.
            holder.txt_rate_rider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { fetchAssigned(v, arrayList.get(position)); }
            });

        }

        holder.ordertxtid.setText(model.getOrderID());

            // Each value is read from arrayList at tap time. "total" takes getAmount, while the
            // card shows pending plus delivery cost; "pending" is passed separately.
            holder.orderitemlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();

                    bundle.putString("orderID", arrayList.get(position).getOrderID());
                    bundle.putString("total", arrayList.get(position).getAmount());
                    bundle.putString("status", arrayList.get(position).getStatusID());
                    bundle.putString("deliveryCost",arrayList.get(position).getDeliveryCost());
                    bundle.putString("vat",arrayList.get(position).getVat());
                    bundle.putString("deliveryVat",arrayList.get(position).getDeliveryVat());
                    bundle.putString("paymentStatus",arrayList.get(position).getPaymentStatus());
                    bundle.putString("statusText",arrayList.get(position).getStatus());
                    bundle.putString("pending",arrayList.get(position).getPending());

                    // Casts the view's context to MainActivity, so the list must be hosted in that
                    // activity or the tap throws ClassCastException.
                    MainActivity.switchContent(R.id.frag_container, "OrderDetailsFragment", (MainActivity) v.getContext(), MainActivity.AnimationType.SLIDE_DOWN,bundle);

                }
            });

        }

        @Override
        public CustomerOrderRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with attachToRoot false, because RecyclerView adds the item view to the
            // parent itself.
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.card_my_orders_list, viewGroup, false);
            return new CustomerOrderRecyclerViewHolder(itemView);
        }


    /**
     * orderList must hold at least one entry, because the title reads the rider name at index 0.
     */
    private void showReviewDialog(){

        View mView = LayoutInflater.from(context).inflate(R.layout.ratingdialog, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
        alertDialogBuilderUserInput.setView(mView);
        final RatingBar ratingDlg = (RatingBar) mView.findViewById(R.id.ratingBarDialog);
        final EditText ReviewDescr = (EditText) mView.findViewById(R.id.reviewdescription);
        final TextView txtRDialogTitle = (TextView) mView.findViewById(R.id.dialogTitle);
        txtRDialogTitle.setText("Rate "+orderList.get(0).rider_name);

        // Not cancelable, so back presses and outside taps cannot close it; only its buttons can.
        alertDialogBuilderUserInput.setCancelable(false)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {
                        String comment=ReviewDescr.getText().toString();
                        // RatingBar returns a float, so three stars are sent as "3.0".
                        String stars=ratingDlg.getRating()+"";
                        sendReview(stars,comment);
                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogBox, int id) {
                        dialogBox.cancel();
                    }
                });

        alertDialogAndroid = alertDialogBuilderUserInput.create();

        alertDialogAndroid.show();

    }

    /**
     * Posts the order id and access token and expects a JSON array of rider assignments for that
     * order.
     */
    public void fetchAssigned(final View v, final OrderModel order) {
        final ProgressDialog progressDialog = new ProgressDialog(v.getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Fetching order...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example:8090/index.php/orders/view_assigned", new Response.Listener<String>() {
            @Override
            public void onResponse(String response){
                progressDialog.dismiss();
                Log.e("fetchOrderLocation", response);

                try {
                    JSONArray jsonArray=new JSONArray(response);
                    // Cleared before parsing, so index 0 always refers to an assignment from this
                    // response, never from an earlier order.
                    orderList.clear();
                    // An empty array leaves the list empty and opens no dialog, which keeps the
                    // index 0 read in showReviewDialog in range.
                    if (jsonArray.length()>0) {
                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            JSONArray itemsArray = jo.getJSONArray("items");
                            // All 26 string keys and the items array must be present. A missing
                            // key throws JSONException, which the catch below absorbs, so no
                            // dialog opens and any entries parsed before it stay in the list.
                            orderList.add(new Order(jo.getString("assigned_order_id"), jo.getString("order_id"), jo.getString("vehicle_id"), jo.getString("rider_id"), jo.getString("rider_vehicle_id"),
                                    jo.getString("rider_name"), jo.getString("rider_email"), jo.getString("rider_phone"), jo.getString("registration_no"), jo.getString("max_weight"),
                                    jo.getString("status"), jo.getString("source_address"), jo.getString("source_latitude"), jo.getString("source_longitude"), jo.getString("destination_address"),
                                    jo.getString("destination_latitude"), jo.getString("destination_longitude"), jo.getString("customer_phone"), jo.getString("customer_email"), jo.getString("call_back_url"),
                                    jo.getString("expected_pickup_time"), jo.getString("expected_delivery_time"), jo.getString("special_notes"), jo.getString("order_placement_status"), jo.getString("dc_id"),
                                    jo.getString("dc_name"), itemsArray));
                        }
                        // Opened once, after the loop, whatever the number of assignments; only
                        // the first one is rated.
                        showReviewDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
                params.put("order_id", order.getOrderID());
                params.put("access_token", PrefManager.getAccessToken());
                return params;
            }
        };
        com.android.volley.RequestQueue requestQueue = Common.getRequestQueue(v.getContext());
        requestQueue.add(sr);

    }

    /**
     * Sends the star value and comment for the first loaded assignment, so fetchAssigned must have
     * filled orderList first.
     */
    public void sendReview(final String stars,final String message){
        final ProgressDialog prgDialog = new ProgressDialog(context);
        prgDialog.setIndeterminate(true);
        prgDialog.setMessage("Sending...");
        prgDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example:8090/index.php/rider/rate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESP", "Send Review"+response);
                prgDialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    if(jObj.length()>0){
                        // code 1 means success: the dialog closes and the order id is recorded as
                        // rated, which hides the rate link on the next bind. Any other code still
                        // shows the server's message.
                        if(jObj.getInt("code")==1){
                            try{
                                // The NullPointerException catch covers alertDialogAndroid being
                                // null when the reply arrives.
                                alertDialogAndroid.dismiss();
                                PrefManager.setRated(orderList.get(0).order_id);
                            }catch (NullPointerException e){
                            }

                            Toast.makeText(context, jObj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                        else{
                            Toast.makeText(context, jObj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        // An empty JSON object gets a fixed message; a reply that is not a JSON
                        // object is only logged.
                        Toast.makeText(context, "Unable to add review", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error both dialogs close with no message to the user, and
                // the order is not marked as rated, so the rate link stays.
                prgDialog.dismiss();

                try{
                    alertDialogAndroid.dismiss();
                }
                catch(NullPointerException e){
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("review", message);
                params.put("rating",stars);
                // Read when Volley builds the body, so orderList must still hold the assignment
                // when the request is sent.
                params.put("assigned_order_id", orderList.get(0).assigned_order_id);
                params.put("access_token",  PrefManager.getAccessToken());
                return params;
            }
        };
        com.android.volley.RequestQueue requestQueue = Common.getRequestQueue(context);
        requestQueue.add(sr);

    }


    /**
     * Takes the given list as the new data set and redraws every row; the adapter keeps this
     * reference rather than a copy.
     */
    public void filterList(ArrayList<OrderModel> filterdNames,String searchText) {

        this.arrayList = filterdNames;
        notifyDataSetChanged();
    }


}
