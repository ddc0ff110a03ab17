/*
 * Shows a list of expense rows and, for one chosen row, fetches its assignment and collects a
 * rating for it. The adapter creates and binds each row's card from arrayList, showing the
 * category, the amount plus delivery cost, the payment status and the date, and picks a colour
 * from the status. fetchAssigned posts the order id to the server and refills the shared
 * orderList. If any entries come back, it opens the rating dialog. Pressing Send in that dialog
 * calls sendReview, which reads the first entry of orderList, so these calls have to run in that
 * order.
 */
package com.galdenor.dukacare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpensesRecycler_Adapter extends RecyclerView.Adapter<ExpenseRecyclerViewHolder> {

    /**
     * Static, so every adapter instance shares one list. Each constructor replaces it with an
     * empty list, fetchAssigned fills it, and showReviewDialog and sendReview both read element 0.
     */
    private static ArrayList<Expense> orderList;

    private Context context;
    /**
     * Overwritten on every bind, so it holds only the row bound most recently and not the row a
     * given holder shows.
     */
    private ExpenseModel model;
    private ArrayList<ExpenseModel> arrayList;
    private Picasso picasso;

    /**
     * Stays null until showReviewDialog runs, so sendReview guards each dismiss call with a
     * NullPointerException catch.
     */
    private AlertDialog alertDialogAndroid;

    public ExpensesRecycler_Adapter(Context context, ArrayList<ExpenseModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        picasso = Picasso.with(context);

        orderList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return (arrayList != null) ? arrayList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final ExpenseRecyclerViewHolder holder, final int position) {
        model = arrayList.get(position);

        holder.txtOrderID.setText("Category : " + model.getOrderID());
        // Both strings are parsed as doubles and summed before formatting. For example, amount
        // "100" and delivery cost "20" give 120.0, which goes to Money.shillings. A non-numeric
        // string throws NumberFormatException and a null one throws NullPointerException, either
        // of which stops the bind.
        holder.txtAmount.setText("" + Money.shillings(BigDecimal.valueOf(Double.parseDouble(model.getAmount()) + Double.parseDouble(model.getDeliveryCost()))));
        holder.txtStatus.setText(model.getPaymentStatus());
        holder.txtDate.setText(model.getOrderDate());
        holder.orderID = model.getOrderID();
        holder.amount = model.amount;
        holder.status = model.statusID;
        holder.deliveryCost = model.deliveryCost;
        holder.vat = model.vat;
        holder.deliveryVat = model.deliveryVat;
        holder.paymentStatus = model.getPaymentStatus();

        holder.customername.setText(model.getCustomerName());
        holder.customername.setVisibility(View.GONE);
        holder.ordertxtid.setVisibility(View.GONE);

        // The first matching branch wins. "Not paid" and "Pending" are checked before status ID
        // "3", so a pending row with status 3 is coloured amber. "Paid" is reached only when the
        // status ID is not "3". If nothing matches, no colour call runs for the row.
        if (model.getPaymentStatus().equals("Not paid")) {
            holder.viewCardLeft.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.txtAmount.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.viewDot.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        } else if (model.getPaymentStatus().equals("Pending")) {
            holder.viewCardLeft.setBackgroundColor(context.getResources().getColor(R.color.amber));
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.amber));
            holder.txtAmount.setTextColor(context.getResources().getColor(R.color.amber));
            holder.viewDot.setBackgroundColor(context.getResources().getColor(R.color.amber));
        } else if (model.getStatusID().equals("3")) {
            holder.viewCardLeft.setBackgroundColor(context.getResources().getColor(R.color.transit));
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.transit));
            holder.txtAmount.setTextColor(context.getResources().getColor(R.color.transit));
            holder.viewDot.setBackgroundColor(context.getResources().getColor(R.color.transit));
        } else if (model.getPaymentStatus().equals("Paid")) {
            holder.viewCardLeft.setBackgroundColor(context.getResources().getColor(R.color.main_color_green_one));
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.main_color_green_one));
            holder.txtAmount.setTextColor(context.getResources().getColor(R.color.main_color_green_one));
            holder.viewDot.setBackgroundColor(context.getResources().getColor(R.color.main_color_green_one));
        }

        // Only status "3" leaves the track view as it is. Every other status hides it.
        if (!model.getStatusID().equals("3"))
            holder.txt_order_track.setVisibility(View.GONE);

        if (model.getStatusID().equals("4")) {
            holder.txt_order_track.setVisibility(View.GONE);
            if (PrefManager.getRated(model.orderID)) {
            }
        }

        holder.ordertxtid.setText(model.getOrderID());
        holder.txtDescription.setText(model.getCustomerName());

    }

    @Override
    public ExpenseRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the view itself. The parent is still
        // passed so the layout params from the card layout are applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_my_expenses_list, viewGroup, false);
        return new ExpenseRecyclerViewHolder(view);
    }

    /**
     * The title uses the rider name of orderList element 0, so this must only run after
     * fetchAssigned has added at least one entry. An empty list throws IndexOutOfBoundsException.
     */
    private void showReviewDialog() {
        LayoutInflater li = LayoutInflater.from(context);
        View mView = li.inflate(R.layout.ratingdialog, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
        alertDialogBuilderUserInput.setView(mView);

        final RatingBar ratingDlg = (RatingBar) mView.findViewById(R.id.ratingBarDialog);
        final EditText ReviewDescr = (EditText) mView.findViewById(R.id.reviewdescription);
        TextView txtRDialogTitle = (TextView) mView.findViewById(R.id.dialogTitle);
        txtRDialogTitle.setText("Rate " + orderList.get(0).rider_name);

        // Not cancelable, so only Send or Cancel can close the dialog. Back or an outside tap does
        // nothing.
        alertDialogBuilderUserInput.setCancelable(false).setPositiveButton("Send", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogBox, int id) {

                String comment = ReviewDescr.getText().toString();
                // The float rating becomes text; for example, 4 stars become "4.0" and half a star
                // more becomes "4.5".
                String stars = ratingDlg.getRating() + "";
                sendReview(stars, comment);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogBox, int id) {
                dialogBox.cancel();
            }
        });

        alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
    }

    /**
     * Shows a blocking progress dialog and posts the order id with the stored access token. On
     * success it rebuilds orderList from the JSON array of assignments.
     */
    public void fetchAssigned(final View view, final ExpenseModel order) {
        final ProgressDialog progressDialog = new ProgressDialog(view.getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Fetching order...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example:8090/index.php/orders/view_assigned", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("fetchOrderLocation", response);

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // The list is cleared before the length check, so an empty array leaves it
                    // empty and no dialog opens.
                    orderList.clear();

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject jo = jsonArray.getJSONObject(i);
                            // Each entry needs an "items" array and every string key read below. A
                            // missing key throws JSONException, which the catch below only prints.
                            // The list then keeps the entries added before the failure, and no
                            // dialog opens.
                            final JSONArray itemsArray = jo.getJSONArray("items");

                            orderList.add(new Expense(
                                    jo.getString("assigned_order_id"),
                                    jo.getString("order_id"),
                                    jo.getString("vehicle_id"),
                                    jo.getString("rider_id"),
                                    jo.getString("rider_vehicle_id"),
                                    jo.getString("rider_name"),
                                    jo.getString("rider_email"),
                                    jo.getString("rider_phone"),
                                    jo.getString("registration_no"),
                                    jo.getString("max_weight"),
                                    jo.getString("status"),
                                    jo.getString("source_address"),
                                    jo.getString("source_latitude"),
                                    jo.getString("source_longitude"),
                                    jo.getString("destination_address"),
                                    jo.getString("destination_latitude"),
                                    jo.getString("destination_longitude"),
                                    jo.getString("customer_phone"),
                                    jo.getString("customer_email"),
                                    jo.getString("call_back_url"),
                                    jo.getString("expected_pickup_time"),
                                    jo.getString("expected_delivery_time"),
                                    jo.getString("special_notes"),
                                    jo.getString("order_placement_status"),
                                    jo.getString("dc_id"),
                                    jo.getString("dc_name"),
                                    itemsArray)
                            );
                        }
                        // Runs once after the loop, and only when the array was not empty.
                        showReviewDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the progress dialog and shows the user nothing.
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("order_id", order.getOrderID());
                params.put("access_token", PrefManager.getAccessToken());
                return params;
            }
        };
        RequestQueue requestQueue = Common.getRequestQueue(view.getContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the review text, the rating and the assigned_order_id of orderList element 0 with the
     * access token, then reports the server's reply in a toast.
     */
    public void sendReview(final String stars, final String message) {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Sending...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://backend.example:8090/index.php/rider/rate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESP", "Send Review" + response);
                progressDialog.dismiss();

                try {
                    final JSONObject jObj = new JSONObject(response);
                    // An empty object shows a fixed failure toast. Code 1 closes the dialog, marks
                    // the order as rated and shows the server's message. Any other code shows only
                    // the server's message.
                    if (jObj.length() > 0) {
                        if (jObj.getInt("code") == 1) {
                            try {
                                // If the dialog was never created, dismiss throws, the catch
                                // swallows it, and setRated on the next line is skipped as well.
                                alertDialogAndroid.dismiss();
                                // The rated flag is keyed by the order_id of the first fetched
                                // entry.
                                PrefManager.setRated(orderList.get(0).order_id);
                            } catch (NullPointerException ne) {
                            }
                            Toast.makeText(context, jObj.getString("message"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, jObj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context,"Unable to add review", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error both dialogs close with no message. The typed review is lost.
                progressDialog.dismiss();
                try {
                    alertDialogAndroid.dismiss();
                } catch (NullPointerException ne) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("review", message);
                params.put("rating", stars);
                // Reads element 0 when the body is built, so the list must still hold the entry
                // fetched for this order.
                params.put("assigned_order_id", orderList.get(0).assigned_order_id);
                params.put("access_token", PrefManager.getAccessToken());
                return params;
            }
        };
        RequestQueue requestQueue = Common.getRequestQueue(context);
        requestQueue.add(stringRequest);
    }
}
