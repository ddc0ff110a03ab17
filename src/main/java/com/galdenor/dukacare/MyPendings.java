/*
 * Lists the report period's sales that still have money owed, with the sum owed. It posts to
 * "order/thisweeksales" through PeriodRequest, skips each sale whose "pending" is zero or less,
 * and shows the rest in an OrderRecyclerView_Adapter. It reuses the sales layout with the sales
 * table and the search hidden. The spinner turns on at start and off on a reply or an error, and a
 * pull to refresh repeats the fetch.
 */
package com.galdenor.dukacare;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report tab: the period's sales that still have money pending, and the total pending.
 */
public class MyPendings extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private ArrayList<OrderModel> arrayList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtTotal;
    /**
     * The fragment's arguments; only the log line of the reply reads from them, for "type".
     */
    Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_my_orders, container, false);
        bundle = getArguments();

        arrayList = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_my_orders);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The sales table (total, cost of sales, profit) belongs to the Sales tab.
        view.findViewById(R.id.card_view_rec).setVisibility(View.GONE);
        // The sale-id search is hidden as well, leaving only the list and the pending total.
        view.findViewById(R.id.searchorder).setVisibility(View.GONE);
        txtTotal = (TextView) view.findViewById(R.id.grantTotal);
        // Placeholder that stays when the reply is empty or cannot be parsed.
        txtTotal.setText("TOTAL PENDING: KES 0.00");

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_my_orders);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA,
                Color.CYAN);
        // Deferred until after layout so the spinner shows before the first request is sent.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchMyPendings();
            }
        });

        return view;
    }

    public void fetchMyPendings() {
        PeriodRequest.post(this, "order/thisweeksales", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("RESP", BaseUrl.getBaseUrl2() + "order/thisweeksales  GET MY PENDINGS " + bundle.getString("type") + response);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONArray ja_data = new JSONArray(response);
                    // An empty array changes nothing on screen. A non-empty array in which every
                    // sale has pending of 0 or less clears the list and sets the total to KES
                    // 0.00.
                    if (ja_data.length() > 0) {
                        arrayList.clear();
                        double totalpending = 0.00, pending = 0.00;
                        for (int i = 0; i < ja_data.length(); i++) {
                            JSONObject obj = ja_data.getJSONObject(i);
                            // Text that is not a number throws NumberFormatException, which the
                            // JSONException catch below does not take.
                            pending = Double.parseDouble(obj.getString("pending"));
                            // Sales with nothing pending, or a negative amount, are left out of
                            // both the list and the total.
                            if (pending <= 0) {
                                continue;
                            }
                            // as CustomerOrdersFragment's credits total: what is owed plus the delivery
                            totalpending += pending + Double.parseDouble(obj.getString("delivery_cost"));

                            // Every field is read with getString, so a sale missing any one of
                            // them throws JSONException and stops the loop before the total label
                            // and adapter are updated.
                            arrayList.add(new OrderModel(obj.getString("order_id"), obj.getString("status"), obj.getString("status_id"),
                                    obj.getString("total_cost"), obj.getString("timestamp"), obj.getString("delivery_cost"),
                                    obj.getString("vat"), obj.getString("payment_status"), obj.getString("delivery_vat"),
                                    obj.getString("pending"), obj.getString("customer")));
                        }
                        txtTotal.setText("TOTAL PENDING: " + Money.shillings(BigDecimal.valueOf(totalpending)));

                        // A new adapter is made on each reply that has rows, over the same list
                        // object.
                        OrderRecyclerView_Adapter adapter = new OrderRecyclerView_Adapter(getActivity(), arrayList);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the spinner stops; the last rows and total stay.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        fetchMyPendings();
    }
}
