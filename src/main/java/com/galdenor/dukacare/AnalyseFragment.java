/*
 * Shows the orders for a period and their totals. On first display and on every swipe-to-refresh,
 * it posts the retailer id, access token, the "type" argument and Common's start and end dates to
 * the server. Each returned order adds total_cost plus delivery_cost to the sales total and its
 * "bp" value to the cost of sales. Profit is sales minus cost of sales, and all three are
 * formatted with Money.shillings. Orders are listed through OrderRecyclerView_Adapter, and the
 * Back key switches MainActivity to HomeFragment.
 */
package com.galdenor.dukacare;

import android.graphics.Color;
import android.os.Bundle;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {

    private RecyclerView recyclerView;
    private ArrayList<OrderModel> arrayList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtTotal;
    private PrefManager prefManager;
    Bundle bundle;
    String orderID,analysetype;
    private TextView tbltxtcostofsales,tbltxtprofits,tbltxttotalcost;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_my_orders, container, false);
        // The host activity must be MainActivity; the cast fails otherwise.
        prefManager=new PrefManager((MainActivity)getActivity());
        MainActivity.relativeLayout.setVisibility(View.GONE);

        // Arguments must be present with a "type" entry, since the bundle is dereferenced below
        // and in the request.
        bundle=getArguments();

        //set title
        try {
            ((MainActivity)getActivity()).getSupportActionBar().setTitle("Analysis For " + Common.filelabelanalysis);
            ((MainActivity) getActivity()).getSupportActionBar().getTitle().equals("My Account");
        }catch (Exception e){}

        Log.e("RESP","GET MY ORDERS for"+bundle.getString("type"));

        //Set up Recycler view
        arrayList = new ArrayList<>();
        //recyclerview configuration
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_my_orders);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager myLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(myLayoutManager);

        txtTotal = (TextView) view.findViewById(R.id.grantTotal);
        tbltxttotalcost=(TextView) view.findViewById(R.id.txt_order_sale_amount);
        tbltxtcostofsales=(TextView_Lato) view.findViewById(R.id.txt_order_c_sale);
        tbltxtprofits=(TextView_Lato) view.findViewById(R.id.txt_order_profit);
        // This text stays if the server returns an empty array.
        txtTotal.setText("TOTAL: KES 0.00");

        //Swipe refresh
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_my_orders);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA,
                Color.CYAN);

        // Posting defers the spinner and the first fetch until the layout has been attached.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                        fetchMyOrders();

                                    }
                                }
        );

        //Back press listener
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // The root view takes focus to receive key events. Back on key-up goes home, and returning
        // true consumes every key event that reaches it.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    try {
                        showHome();
                    }catch (Exception e){}
                }
                return true;
            }
        });

        return view;

    }
    private void showHome(){
        MainActivity.switchContent(R.id.frag_container,"HomeFragment",getActivity(), MainActivity.AnimationType.SLIDE_DOWN,null);
    }

    public void fetchMyOrders() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                BaseUrl.getBaseUrl2()+ "order/thisweeksales", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("RESP", BaseUrl.getBaseUrl2()+ "order/thisweeksales  GET MY ORDERS test "+bundle.getString("type")+ response);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONArray ja_data = new JSONArray(response);
                    // An empty array leaves the list, totals and adapter from the previous fetch
                    // untouched.
                    if(ja_data.length()>0){
                        arrayList.clear();
                        double total = 0.00,saleTotal=0.00;
                        double costsales=0.00;
                        double profit=0.00;
                        for (int i = 0; i < ja_data.length(); i++) {
                            JSONObject obj=ja_data.getJSONObject(i);
                            // Delivery is counted in sales. For example, total_cost "100" and
                            // delivery_cost "20" give 120; with bp "70", profit is 120 − 70 = 50.
                            saleTotal=Double.parseDouble(obj.getString("total_cost"))+Double.parseDouble(obj.getString("delivery_cost"));
                            total+=saleTotal;
                            costsales+=Double.parseDouble(obj.getString("bp"));

                            // A missing key throws JSONException, which skips the totals and
                            // adapter update for this response.
                            arrayList.add(new OrderModel(obj.getString("order_id"),obj.getString("status"),obj.getString("status_id"),
                                    obj.getString("total_cost"),obj.getString("timestamp"),obj.getString("delivery_cost"),
                                    obj.getString("vat"),obj.getString("payment_status"),obj.getString("delivery_vat"),
                                    obj.getString("pending"),obj.getString("customer")));

                        }
                        txtTotal.setText(""+ Money.shillings(BigDecimal.valueOf(total)));
                        txtTotal.setVisibility(View.VISIBLE);
                        profit=total-costsales;
                        tbltxttotalcost.setText(""+Money.shillings(BigDecimal.valueOf(total)));
                        tbltxtcostofsales.setText(""+Money.shillings(BigDecimal.valueOf(costsales)));
                        tbltxtprofits.setText(""+Money.shillings(BigDecimal.valueOf(profit)));


                        //adding data to recyclerview
                        OrderRecyclerView_Adapter adapter = new OrderRecyclerView_Adapter(getActivity(), arrayList);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    swipeRefreshLayout.setRefreshing(false);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("retailer_id", "" + prefManager.getUserID());
                params.put("access_token",prefManager.getAccessToken());
                // The "type" argument chooses which orders the server returns; the dates come from
                // shared static state in Common.
                params.put("type",""+bundle.getString("type"));
                params.put("startdate", Common.startdate);
                params.put("enddate", Common.enddate);
                return params;
            }
        };

        RequestQueue MyRequestQueue = Common.getRequestQueue(getActivity());
        // There is one attempt with a 250000 ms timeout; a failure only stops the spinner.
        strReq.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(strReq);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home button finishes the whole activity, not just this fragment.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // SwipeRefreshLayout already shows its spinner here, and fetchMyOrders turns it off when
        // the request finishes.
        fetchMyOrders();

    }
}
