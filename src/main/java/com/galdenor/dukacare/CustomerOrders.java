/*
 * Shows the signed-in retailer's orders in a pull-to-refresh list, loaded from the server as a
 * JSON array. onCreate sets up the toolbar, list and refresh widget, then queues the first
 * fetchMyOrders, and each later swipe calls it again through onRefresh. fetchMyOrders posts the
 * retailer ID, access token and Common.activecustomer as form fields. Its response callback
 * refills arrayList and sets a new adapter over it. The spinner is turned off on every outcome: a
 * parsed array, an unparsable body or a network error.
 */
package com.galdenor.dukacare;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.android.volley.AuthFailureError;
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

public class CustomerOrders extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{


    private PrefManager prefManager;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<OrderModel> arrayList;
    String orderID;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);




        prefManager = new PrefManager(this);
        arrayList = new ArrayList<>();
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view_my_orders);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_my_orders);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN);
        // The first load is posted to the view's message queue, so it runs on the UI thread after
        // onCreate returns. Turning the spinner on there makes it show for the initial load just
        // as it does for a user swipe.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchMyOrders();
            }
        });



    }

    /**
     * Queues one POST per call on the queue from Common. Volley delivers both callbacks on the
     * main thread, so they can touch the views directly.
     */
    public void fetchMyOrders()
    {

        StringRequest postRequest = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl() + "order/myorders",
                new Response.Listener<String>() {



                    @Override
                    public void onResponse(String response) {

                        Log.e("RESP", "GET MY ORDERS" + response);
                        swipeRefreshLayout.setRefreshing(false);

                        try {
                            // The body must be a JSON array. An object or plain text throws
                            // JSONException here and goes to the catch below without touching
                            // arrayList.
                            JSONArray jsonArray = new JSONArray(response);
                            // Only a non-empty array replaces the rows. With an empty array the
                            // list keeps whatever it showed before, which is nothing on the first
                            // load.
                            if(jsonArray.length() > 0)
                            {
                                arrayList.clear();
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Any missing key makes getString throw JSONException. That
                                    // abandons the rest of the loop; a list already shown is
                                    // redrawn with the rows read before it.
                                    arrayList.add(new OrderModel(
                                            jsonObject.getString("order_id"),
                                            jsonObject.getString("payment_status"),
                                            jsonObject.getString("status_id"),
                                            jsonObject.getString("total_cost"),
                                            jsonObject.getString("timestamp"),
                                            jsonObject.getString("delivery_cost"),
                                            jsonObject.getString("vat"),
                                            jsonObject.getString("payment_status"),
                                            jsonObject.getString("delivery_vat"),
                                            jsonObject.getString("pending"),
                                            jsonObject.getString("customer")

                                    ));
                                }
                                // Each load sets a fresh adapter that wraps the same arrayList
                                // instance, and notifyDataSetChanged asks it to draw every row.
                                OrderRecyclerView_Adapter adapter = new OrderRecyclerView_Adapter(CustomerOrders.this, arrayList);
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                            }
                            swipeRefreshLayout.setRefreshing(false);


                        }catch (JSONException e)
            {
                e.printStackTrace();
                if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
            }


        }
    },

    new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network or server error only stops the spinner. The list keeps its last rows and
            // no message is shown.
            swipeRefreshLayout.setRefreshing(false);


            }
            }) {
        @Override
        protected Map<String, String> getParams() throws AuthFailureError
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("retailer_id", ""+prefManager.getUserID());
            params.put("access_token", prefManager.getAccessToken());
            // String concatenation turns the value into text, so a null Common.activecustomer is
            // sent as the word null.
            params.put("customer_name", ""+Common.activecustomer);

            return params;
        }
    };
    RequestQueue requestQueue = Common.getRequestQueue(this);
        requestQueue.add(postRequest);
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes this activity.
        // Every other item goes to the superclass, and its result is returned.
        if (item.getItemId() == android.R.id.home)
            finish();
        else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }


    @Override
    public void onRefresh() {
        // On a user swipe the layout has already shown its spinner, so only the fetch is needed
        // here.
        fetchMyOrders();
    }


}
