/*
 * Lists one customer's orders or credits for the retailer. Which customer and which type are
 * chosen by the ID, name and type that CustomersRecyclerView_Adapter stores in Common before
 * opening this fragment. onCreateView titles the action bar from those fields, builds the list,
 * the total line and the search box, and posts the first fetchMyOrders; swipes call it again. Each
 * non-empty response refills arrayList, sums a grand total into txtTotal and binds a new adapter,
 * which the search box then filters by order ID. The hardware back key returns to
 * CustomersFragment.
 */
package com.galdenor.dukacare;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public class CustomerOrdersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private TextView txtTotal;
    public CardView card_customdate;
    CustomerOrderRecyclerView_Adapter adapter;
    private CardView tbl_layout;
    private boolean isShoppingList = false;
    private PrefManager prefManager;
    private RecyclerView recyclerView;
    private EditText editTextSearch1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<OrderModel> arrayList;

    String orderID;


    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.content_my_orders, container, false);
        prefManager = new PrefManager(getActivity());
        // MainActivity.relativeLayout is a static view shared with the host activity, and it is
        // hidden while this screen is shown.
        MainActivity.relativeLayout.setVisibility(View.GONE);

        try {

	    // The title is left alone while it reads "My Account", and a type other than "all" or
	    // "pendings" also leaves it unchanged. Any exception, such as a null action bar or title,
	    // is swallowed. Example: name X with type "pendings" gives "X's Credits".
	    if(!((MainActivity) getActivity()).getSupportActionBar().getTitle().equals("My Account"))
            {

            if(Common.activetypeoforders.equals("all"))
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(Common.activecustomername +"'s Orders");
            else if(Common.activetypeoforders.equals("pendings"))
                ((MainActivity) getActivity()).getSupportActionBar().setTitle(Common.activecustomername +"'s Credits");



            }
        } catch (Exception e){ }



        arrayList = new ArrayList<>();

        // Created over the still-empty list so that filter has an adapter to call before the first
        // response arrives; a non-empty response replaces it.
        adapter = new CustomerOrderRecyclerView_Adapter(getActivity(),arrayList);


        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view_my_orders);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        txtTotal = (TextView)view.findViewById(R.id.grantTotal);
        tbl_layout = (CardView) view.findViewById(R.id.card_view_rec);
        tbl_layout.setVisibility(View.GONE);
        // Shows zero until a non-empty response writes the real sum. An empty or failed response
        // leaves this text as it is.
        txtTotal.setText("TOTAL: KES 0.00");

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_my_orders);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN);
        // Posted so the spinner shows for the first load. The fetch reads the Common fields only
        // when Volley builds the request.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchMyOrders();
            }
        });

        editTextSearch1 = (EditText) view.findViewById(R.id.searchorder);

        // Each edit re-runs filter over the whole loaded list, so deleting characters widens the
        // result again. The other two callbacks do nothing.
        editTextSearch1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter(editable.toString());
            }
        });

        // The root view must be focusable and hold focus for its OnKeyListener to receive the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {

                // Acts on key-up only, so one press triggers one navigation. The listener returns
                // true for every key, including the back key-down, so no key it receives goes on
                // to default handling.
                if( event.getAction() == KeyEvent.ACTION_UP &&  keyCode == KeyEvent.KEYCODE_BACK ) {
                    try {
                        showCustomers();
                    } catch (Exception e) {

                    }

                }
                return true;
            }
        } );


        return view;
    }

    /**
     * Matching is a case-insensitive substring test on the order ID. Example: with rows A101, B210
     * and a300, the query "A1" lowercases to "a1" and matches only A101. An empty query matches
     * every row, because contains("") is true. The rows always come from arrayList, the full
     * loaded set, so each call starts fresh.
     */
    private void filter(String text)
    {
        ArrayList<OrderModel> filterdNames = new ArrayList<>();

        for (OrderModel row : arrayList)
        {
            if ((row.getOrderID().toLowerCase().contains(text.toLowerCase())))
            {
                filterdNames.add(row);
            }
        }
        adapter.filterList(filterdNames,text);
    }

    private void showCustomers()
    {
        try {
            // Replaces this fragment in frag_container with CustomersFragment, sliding up, with no
            // arguments. Any exception from the switch is swallowed.
            MainActivity.switchContent(R.id.frag_container, "CustomersFragment", getActivity(), MainActivity.AnimationType.SLIDE_UP, null);
        }catch (Exception e)
        {
        }
    }

    /**
     * Follows the same pattern as the activity's order fetch, but posts to order/customerorders
     * under getBaseUrl2 and adds the customer ID and Common.activetypeoforders as type.
     */
    public void fetchMyOrders()
    {

        StringRequest postRequest = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl2() + "order/customerorders",
                new Response.Listener<String>() {



                    @Override
                    public void onResponse(String response) {

                        Log.e("RESP", "GET MY ORDERS" + response);
                        swipeRefreshLayout.setRefreshing(false);

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if(jsonArray.length() > 0)
                            {
                                arrayList.clear();
                                // The grand total adds pending plus delivery_cost for each row,
                                // parsed as double; total_cost is not part of the sum. Example:
                                // rows with pending 150.5 and delivery 50, then pending 0 and
                                // delivery 20, give 200.5 + 20 = 220.5.
                                double total = 0.0;
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    total = total + Double.parseDouble(jsonObject.getString("pending"))
                                            + Double.parseDouble(jsonObject.getString("delivery_cost"));

                                    arrayList.add(new OrderModel(
                                            jsonObject.getString("order_id"),
                                            jsonObject.getString("status"),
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
                                // BigDecimal.valueOf goes through Double.toString, so 220.5
                                // becomes exactly 220.5 before Money.shillings formats it.
                                txtTotal.setText(""+ Money.shillings(BigDecimal.valueOf(total)));
                                txtTotal.setVisibility(View.VISIBLE);
                                // keep the shown adapter in the field so the search filter acts on it
                                adapter = new CustomerOrderRecyclerView_Adapter(getActivity(), arrayList);
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                            }
                            swipeRefreshLayout.setRefreshing(false);



                        }catch (JSONException e)
                        {
                            // A malformed body is only logged. The total text and the bound
                            // adapter keep their previous state.
                            e.printStackTrace();
                        }


                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error only stops the spinner, and the rows and total stay as they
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
                // Both values are set by the customers list just before it opens this fragment.
                // type is "all" or "pendings".
                params.put("customer", ""+Common.activecustomer);
                params.put("type", ""+Common.activetypeoforders);

                return params;
            }
        };
        RequestQueue requestQueue = Common.getRequestQueue(getActivity());
        // A 250000 ms timeout with zero retries means a slow reply can take over four minutes
        // before onErrorResponse runs, and a timed-out POST is not sent again.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        // The up arrow finishes the whole host activity, not only this fragment.
        if (item.getItemId() == android.R.id.home)
            getActivity().finish();
        else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }


    @Override
    public void onRefresh() {
        // A swipe reloads with the Common values as they are now.
        fetchMyOrders();
    }


}
