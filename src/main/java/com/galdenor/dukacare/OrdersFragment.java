/*
 * Shows the retailer's full list of sales. onCreateView hides the activity's static relativeLayout
 * and the parts of the shared orders layout used by the period reports, then posts a task that
 * turns the spinner on and calls fetchMyOrders. fetchMyOrders posts the retailer id and access
 * token from PrefManager to "order/myorders" on BaseUrl.getBaseUrl(), rebuilds the list from the
 * JSON array and sets a fresh OrderRecyclerView_Adapter. A pull to refresh repeats the fetch. Back
 * goes through showHome to HomeFragment, and every key is consumed.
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
import android.view.View;
import android.view.ViewGroup;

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
 * Lists the retailer's sales from "order/myorders"; each row opens its details. Back returns to
 * HomeFragment.
 */
public class OrdersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onCreateView before any fetch, because getParams reads it when Volley sends the
     * request.
     */
    private PrefManager prefManager;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same list object is kept across fetches and is cleared and refilled on each reply that
     * has rows.
     */
    private ArrayList<OrderModel> arrayList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_my_orders, container, false);
        prefManager = new PrefManager(getActivity());
        // MainActivity.relativeLayout is static; this fragment hides it and never shows it again.
        MainActivity.relativeLayout.setVisibility(View.GONE);

        // The title is set only when the host is MainActivity with an action bar; any failure is
        // ignored.
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("My Sales");
        } catch (Exception e) {
        }

        arrayList = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_my_orders);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The period table, the total and the sale-id search belong to the other sales screens.
        view.findViewById(R.id.card_view_rec).setVisibility(View.GONE);
        view.findViewById(R.id.grantTotal).setVisibility(View.GONE);
        view.findViewById(R.id.searchorder).setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_my_orders);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN);
        // Runs after layout so the spinner is visible when the first request goes out.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchMyOrders();
            }
        });

        // The root view needs focus to receive key events, so that Back reaches the listener
        // below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    try {
                        showHome();
                    } catch (Exception e) {
                    }
                }
                // Every key is consumed, including Back's ACTION_DOWN, so the activity's own Back
                // handling does not run.
                return true;
            }
        });

        return view;
    }

    private void showHome() {
        // Replaces the contents of frag_container with HomeFragment using the slide-down
        // animation.
        MainActivity.switchContent(R.id.frag_container, "HomeFragment", getActivity(), MainActivity.AnimationType.SLIDE_DOWN, null);
    }

    public void fetchMyOrders() {
        // Uses BaseUrl.getBaseUrl(), while the report tabs post to getBaseUrl2().
        StringRequest postRequest = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl() + "order/myorders",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP", "GET MY ORDERS" + response);
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // An empty array leaves the previous rows in place; the spinner was
                            // already stopped above.
                            if (jsonArray.length() > 0) {
                                arrayList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // An order missing any of these keys throws JSONException,
                                    // which stops the loop before a new adapter is set.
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
                                            jsonObject.getString("customer")));
                                }
                                // A new adapter is made on every reply that has rows, over the
                                // same list object.
                                OrderRecyclerView_Adapter adapter = new OrderRecyclerView_Adapter(getActivity(), arrayList);
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error only the spinner stops; no message is shown
                        // and the rows stay.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as form fields in the POST body.
                Map<String, String> params = new HashMap<String, String>();
                // Prefixing "" turns the id into a String whatever its type.
                params.put("retailer_id", "" + prefManager.getUserID());
                params.put("access_token", prefManager.getAccessToken());
                return params;
            }
        };
        RequestQueue requestQueue = Common.getRequestQueue(getActivity());
        // Sets a 250,000 ms timeout with zero retries, so each fetch makes one attempt.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    @Override
    public void onRefresh() {
        // Each pull sends a new request, and its reply replaces the list.
        fetchMyOrders();
    }
}
