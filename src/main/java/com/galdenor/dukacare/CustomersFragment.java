/*
 * Lists the retailer's customers and their count in a pull-to-refresh list, from a JSON array the
 * server returns. onCreateView titles the screen, sets up the list, the count label and the
 * refresh widget, then posts the first fetchMyCustomers; swipes call it again through onRefresh.
 * Each non-empty response refills arrayList and binds a new CustomersRecyclerView_Adapter, whose
 * row buttons lead to CustomerOrdersFragment. The back key returns to HomeFragment.
 */
package com.galdenor.dukacare;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class CustomersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private TextView txtTotal;
    private PrefManager prefManager;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<CustomerModel> arrayList;
    String orderID;


    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.content_my_customers, container, false);
        prefManager = new PrefManager(getActivity());
        // Hides the static view shared with MainActivity while this list is shown.
        MainActivity.relativeLayout.setVisibility(View.GONE);

        try {
            // The braceless if governs only the setTitle line, so the title becomes "My Customers"
            // unless it currently reads "My Account". Exceptions, such as a null title, are
            // swallowed.
            if(!((MainActivity) getActivity()).getSupportActionBar().getTitle().equals("My Account"))
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("My Customers");
        } catch (Exception e){ }


        arrayList = new ArrayList<>();
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_my_customers);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        txtTotal = (TextView)view.findViewById(R.id.grantTotalcustomers);
        // Starts at zero, and a later response replaces it only when it holds at least one
        // customer.
        txtTotal.setText("TOTAL CUSTOMERS: 0");

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_my_customers);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN);
        // Posted so the spinner is visible for the first load, as it is after a swipe.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchMyCustomers();
            }
        });


        // The root view must be focusable and hold focus for the OnKeyListener to receive the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                // Acts on key-up only. Returning true for every key keeps all key events the view
                // receives from default handling.
                if( event.getAction() == KeyEvent.ACTION_UP &&  keyCode == KeyEvent.KEYCODE_BACK ) {
                    try {
                        showHome();
                    } catch (Exception e) {

                    }

                }
                return true;
            }
        } );


        return view;
    }


    private void showHome()
    {
        // Slides down to HomeFragment with no arguments. Exceptions here are caught by the try in
        // onKey.
        MainActivity.switchContent(R.id.frag_container, "HomeFragment", getActivity(), MainActivity.AnimationType.SLIDE_DOWN, null);
    }


    /**
     * Posts only the retailer ID and token to order/mycustomers under getBaseUrl2, with a 250000
     * ms timeout and no retries.
     */
    public void fetchMyCustomers()
    {

        StringRequest postRequest = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl2() + "order/mycustomers",
                new Response.Listener<String>() {



                    @Override
                    public void onResponse(String response) {

                        Log.e("RESP", "GET MY CUSTOMERS" + response);
                        swipeRefreshLayout.setRefreshing(false);

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if(jsonArray.length() > 0)
                            {
                                arrayList.clear();
                                // The count rises once per row added, so after the loop it equals
                                // arrayList.size(); an array of 3 customers gives "TOTAL
                                // CUSTOMERS: 3". A missing key on any row throws before the label
                                // changes, so the previous count stays.
                                int total = 0;
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    total++;
                                    // Each row must carry customername, customerid and phone,
                                    // passed in that order.
                                    arrayList.add(new CustomerModel(
                                            jsonObject.getString("customername"),
                                            jsonObject.getString("customerid"),
                                            jsonObject.getString("phone")));
                                }
                                txtTotal.setText("TOTAL CUSTOMERS: "+ total);
                                // The adapter keeps this arrayList, and its click handlers read
                                // from it when a row is tapped.
                                CustomersRecyclerView_Adapter adapter = new CustomersRecyclerView_Adapter(getActivity(), arrayList);
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                            }
                            swipeRefreshLayout.setRefreshing(false);



                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                        }


                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error only stops the spinner, and the list and count stay as they
                        // were.
                        swipeRefreshLayout.setRefreshing(false);


                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("retailer_id", ""+prefManager.getUserID());
                params.put("access_token", prefManager.getAccessToken());

                return params;
            }
        };
        RequestQueue requestQueue = Common.getRequestQueue(getActivity());
        postRequest.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        // The up arrow finishes the whole host activity.
        if (item.getItemId() == android.R.id.home)
            getActivity().finish();
        else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }


    @Override
    public void onRefresh() {
        fetchMyCustomers();
    }


}
