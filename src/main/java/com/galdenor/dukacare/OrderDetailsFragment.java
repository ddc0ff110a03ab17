/*
 * Shows one past sale's line items and payment state, using values passed in through the fragment
 * arguments. onCreateView reads those arguments, wires the pay and confirm controls, and then
 * starts two POST requests: fetchItems fills the RecyclerView and the product-count title, and
 * checkPayment decides whether the pay control can be tapped. confirmOrder, reached through a
 * YES/NO dialog, marks the order as received, and makePayment sends the combined cost and then
 * runs checkPayment again. Each request sends the saved access token and the order ID, and its
 * callbacks update views held in fields, so onCreateView must run before any of them.
 */
package com.galdenor.dukacare;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.twotoasters.jazzylistview.recyclerview.JazzyRecyclerViewScrollListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so that the swipe container calls onRefresh on this fragment when
 * the user pulls down.
 */
public class OrderDetailsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private PrefManager prefManager;
    Bundle bundle;
    /**
     * Text values copied from the arguments in onCreateView. total_cost is computed from three of
     * them, and the amounts are kept as strings and parsed only where they are added up.
     */
    String orderID,total,statusID,paymentStatus,deliveryCost,vat,deliveryVat,total_cost,pendingamount;

    private RecyclerView recyclerView;
    private List<Product> productList = new ArrayList<>();
    private TextView_Lato titleProducts;
    /**
     * totalStars, average and reviews are scratch values that fetchItems resets for each product,
     * so after a load they hold the figures of the last product in the response.
     */
    private double totalStars = 0;
    private double average = 0;
    private int reviews = 0;
    private TextView_Lato txtOrderID ;
    private  TextView_Lato txtConfirmReceipt;
    private TextView_Lato txt_pending;
    private  TextView_Lato txtPay;
    /**
     * Starts false. It is passed to the adapter and decides whether the slide-down handle is shown
     * and wired.
     */
    private boolean isShoppingList =false;


    /**
     * Requires non-null arguments that contain "status" and "paymentStatus", because both are
     * compared with equals below and a missing key throws a NullPointerException.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_details_list_fragment,
                container, false);
        prefManager = new PrefManager(getActivity());
        // Shows MainActivity's shared relativeLayout while this screen is open.
        MainActivity.relativeLayout.setVisibility(View.VISIBLE);

        bundle = getArguments();
        orderID = bundle.getString("orderID");
        total = bundle.getString("total");
        statusID = bundle.getString("status");
        paymentStatus =  bundle.getString("paymentStatus");
        deliveryCost = bundle.getString("deliveryCost");
        vat = bundle.getString("vat");
        deliveryVat = bundle.getString("deliveryVat");
        pendingamount = bundle.getString("pending");
        // Also stores the order ID and pending amount in Common's static fields, where they stay
        // after this fragment is gone.
        Common.activeorder = bundle.getString("orderID");
        Common.activependingamount = bundle.getString("pending");
        try{
            // total_cost is order total plus delivery cost and delivery VAT, as a Double string:
            // "100", "20" and "3.2" give "123.2". If a value fails to parse, total_cost stays null
            // and the action bar title is also skipped, because both share this try.
            total_cost = (Double.parseDouble(total) + Double.parseDouble(deliveryCost) + Double.parseDouble(deliveryVat)) + "";

            ((MainActivity) getActivity()).getSupportActionBar().setTitle("SALE ID: " + orderID);
        }catch (Exception ignored){}

        titleProducts = (TextView_Lato)view.findViewById(R.id.titleProducts);
        titleProducts.setVisibility(View.VISIBLE);

        txtPay = (TextView_Lato)view.findViewById(R.id.pay);
        // Tapping pay opens OpenUpdatePaymentDialog through the activity's fragment manager, under
        // the tag "Update Pending Payment".
        txtPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenUpdatePaymentDialog oupayment = new OpenUpdatePaymentDialog();
                oupayment.show(getActivity().getSupportFragmentManager(),"Update Pending Payment");
            }
        });

        // The pay control is hidden only when the status is exactly "Paid", and the match is
        // case-sensitive. checkPayment can make it visible again with the status as its label.
        if(bundle.getString("paymentStatus").equals("Paid")){
            txtPay.setVisibility(View.GONE);
        }

        txtOrderID = (TextView_Lato)view.findViewById(R.id.prevOrderID);
        txtOrderID.setText("SALE ID: " + orderID);

        txtConfirmReceipt = (TextView_Lato)view.findViewById(R.id.txtConfirmOrder);

        // This is the default label. Status "3" replaces it below with a tappable "Confirm
        // Receipt".
        txtConfirmReceipt.setText("Status: " + paymentStatus);

        txt_pending = (TextView_Lato)view.findViewById(R.id.pendingamount);

        // Joining with "" means a missing "pending" argument is displayed as the text "null".
        txt_pending.setText("" + pendingamount);

        // Only status "3" gets the confirm action. For any other status the label stays "Status:
        // ..." and has no click listener.
        if(statusID.equals("3")){
            txtConfirmReceipt.setText("Confirm Receipt");
            txtConfirmReceipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showConfirmDialog();
                }
            });
        }



        recyclerView = (RecyclerView) view.findViewById(R.id.product_list_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // setHasFixedSize tells the RecyclerView that content changes do not alter its own size,
        // so it skips re-measuring itself.
        recyclerView.setHasFixedSize(true);

        view.setFocusableInTouchMode(true);
        view.requestFocus();

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA
                ,Color.CYAN);
        // Posting the first load runs it after the view is attached, so the refresh spinner is
        // shown while fetchItems waits for its answer.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchItems();
            }
        });


        // checkPayment runs alongside fetchItems, and the two responses can arrive in either
        // order.
        checkPayment();



        view.setFocusableInTouchMode(true);
        view.requestFocus();

        if(isShoppingList){
            view.findViewById(R.id.slide_down).setVisibility(View.VISIBLE);

            view.findViewById(R.id.slide_down).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    try{
                        showHome();
                    }
                    catch (Exception ignored){}
                    return false;
                }
            });
        }


        // Back on key release goes to the orders list, and any failure of that switch is ignored.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(event.getAction() == KeyEvent.ACTION_UP){
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //Handle back key.
                        try{
                            showOrders();
                        }catch (Exception ignored){}

                    }
                }

                // Returning true consumes every key event this view receives, not only Back.
                return true;
            }
        });


        return view;
    }

    /**
     * Replaces this screen in frag_container with OrdersFragment, sliding up and passing no
     * arguments.
     */
    private void showOrders() {

        MainActivity.switchContent(R.id.frag_container, "OrdersFragment",
                getActivity(), MainActivity.AnimationType.SLIDE_UP,null );
    }

    /**
     * Same switch as showOrders, but to HomeFragment.
     */
    private void showHome() {
        MainActivity.switchContent(R.id.frag_container, "HomeFragment",
                getActivity(), MainActivity.AnimationType.SLIDE_UP,null );
    }

    /**
     * POSTs the order ID to getBaseUrl2's order_details endpoint and expects a JSON array with one
     * object per item. A non-empty array rebuilds productList and installs a new adapter, while an
     * empty array leaves the previous list, title and adapter on screen.
     */
    public void fetchItems(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl2() + "order/order_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESP", "GET ORDER ITEMS" + response);

                // The spinner is stopped before parsing, so it also stops when the body is not a
                // JSON array.
                swipeRefreshLayout.setRefreshing(false);

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    if(jsonArray.length() > 0){
                        // The list is cleared only once a non-empty array has arrived. If a later
                        // item lacks a required key, the JSONException ends the loop, and the list
                        // is left partly filled without a new adapter.
                        productList.clear();

                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject obj = jsonArray.getJSONObject(i);


                            JSONArray imagesArray = obj.getJSONArray("image_url");
                            String imageURL;
                            // Uses the first image object's URL, or a fixed generic image when the
                            // item has no images.
                            if(imagesArray.length() > 0){
                                imageURL = imagesArray.getJSONObject(0).getString("image_url");
                            }
                            else{
                                imageURL = "https://products.example/themes/resources/generic_product_large.gif";
                            }

                            JSONArray reviewsArray = obj.getJSONArray("reviews");
                            reviews = reviewsArray.length();
                            // rating is computed per product
                            totalStars = 0;
                            average = 0;
                            if(reviewsArray.length() > 0){
                                for(int n = 0; n < reviewsArray.length(); n++){
                                    JSONObject revObj = reviewsArray.getJSONObject(n);
                                    totalStars = totalStars + revObj.getDouble("rate");
                                }
                                // Example: rates 4 and 5 give totalStars 9 and reviews 2, so
                                // average is 4.5. An item with no reviews keeps average 0, which
                                // also avoids dividing by zero.
                                average = totalStars/reviews;
                            }

                            // Reviews and average are stored as strings, for example "2" and
                            // "4.5". The other fixed arguments are passed unchanged for every
                            // item.
                            productList.add(new Product(obj.getString("stock_id"),obj.getString("product_id"),obj.getString("retailer_id")
                                    ,obj.getString("sku_id"),obj.getString("unit_cost"),obj.getString("unit_bp"),obj.getString("quantity")
                                    ,obj.getString("product_name"),obj.getString("product_description"),obj.getString("sku_name"),obj.getString("weight"),"111",
                                    "0","",imageURL,reviews + "",average + "","111","111",obj.getString("vat")));
                        }

                        try{
                            // The displayed total adds delivery VAT on top of total and delivery
                            // cost: 100 + 20 + 3.2 shows 123.2, the same as total_cost.
                            titleProducts.setText(jsonArray.length() + " Products. " + "Total: " + Money.shillings(BigDecimal.valueOf(Double.parseDouble(total) + Double.parseDouble(deliveryCost) + Double.parseDouble(deliveryVat))));
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                        // The rebuilt list is handed to GlobaDataHolder so that other screens can
                        // read it through that holder.
                        GlobaDataHolder.getGlobaDataHolder().setProductList(productList);
                        // A new adapter is created on each successful load and replaces the
                        // previous one.
                        OrderDetailsListAdapter adapter = new OrderDetailsListAdapter(productList, getActivity(),isShoppingList);

                        recyclerView.setAdapter(adapter);
                        JazzyRecyclerViewScrollListener jazzyScrollListener =	new JazzyRecyclerViewScrollListener();
                        // The jazzy scroll listener is created and set again on every load,
                        // replacing the earlier one.
                        recyclerView.setOnScrollListener(jazzyScrollListener);
                        jazzyScrollListener.setTransitionEffect(11);

                        adapter.SetOnItemClickListener(new OrderDetailsListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                int quantity;
                                try {
                                    // The quantity is read from GlobaDataHolder's shopping list at
                                    // the same position as the tapped item. A missing entry, a
                                    // null value or a non-number gives 0.
                                    quantity = Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(position).getQuantity());
                                } catch(Exception ignored) {quantity = 0; }

                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isCart",false);
                                // The position is passed as "id", together with this item's stock
                                // ID, so the details screen can identify the product.
                                bundle.putInt("id", position);
                                bundle.putString("stockID", productList.get(position).getStock_id());
                                bundle.putString("quantity", quantity + "");


                                // Sets the checkout label to the view_cart string before switching
                                // to ProductDetailsFragment, sliding left.
                                MainActivity.tvCheckout.setText(getActivity().getResources().getString(R.string.view_cart));
                                MainActivity.switchContent(R.id.frag_container, "ProductDetailsFragment", getActivity(), MainActivity.AnimationType.SLIDE_LEFT, bundle);


                            }
                        });
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only stops the spinner. The list on screen stays unchanged and
                // no message is shown.
                swipeRefreshLayout.setRefreshing(false);

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // For a POST, Volley's StringRequest sends these params form-encoded in the body.
                Map<String,String> params = new HashMap<String, String>();
                params.put("access_token", prefManager.getAccessToken());
                params.put("order_id", orderID);

                return params;
            }
        };

        // Each call uses the app's one RequestQueue (made from the current activity on first use).
        RequestQueue requestQueue = Common.getRequestQueue(getActivity());
        // The timeout is 5 × 50000 = 250000 ms, and 0 retries means the request is sent only once.
        // The same policy is used by every request here.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5* 50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * Pulling down reloads the items. checkPayment is not run again here.
     */
    public void onRefresh() {
        fetchItems();
    }

    private void showConfirmDialog() {

        // A YES/NO dialog in primary and white colours. Only YES calls confirmOrder.
        new MaterialDialog.Builder(getActivity())
                .title("Confirm Action")
                .backgroundColor(getResources().getColor(R.color.colorPrimary))
                .contentColor(getResources().getColor(R.color.white))
                .titleColor(getResources().getColor(R.color.white))
                .positiveColor(getResources().getColor(R.color.white))
                .negativeColor(getResources().getColor(R.color.white))
                .content("Are you sure you want to mark order as received?").positiveText("YES").negativeText("NO")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // confirmOrder is called before the dialog is dismissed, and it shows its
                        // own progress dialog.
                        confirmOrder();
                        dialog.dismiss();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show();

    }
    public void confirmOrder(){

        // A progress dialog that cannot be cancelled blocks the screen until the response or error
        // callback dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Sending request...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Sends to getBaseUrl rather than getBaseUrl2, unlike fetchItems.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl() + "order/update_order_status", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.e("RESP", "CONFIRM ORDER" +response);
                if (getActivity() == null) return; // the screen was left before the answer came
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An empty object does nothing. An object without "code" throws a
                    // JSONException, which is printed, and no message is shown.
                    if(jsonObject.length() > 0){
                        if(jsonObject.getInt("code") == 1){
                            txtConfirmReceipt.setText("Status: Received");
                            // Turning off clicks stops the listener added for status "3" from
                            // firing again once the order is received.
                            txtConfirmReceipt.setClickable(false);
                            Toast.makeText(getActivity(),"Order confirmed successfully",Toast.LENGTH_LONG).show();
                        }
                        else{
                            // Any code other than 1 shows the same network message.
                            Toast.makeText(getActivity(),"Unable to confirm order. Please check your network.",Toast.LENGTH_LONG).show();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the progress dialog is dismissed and no message is shown.
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("order_id", orderID);
                // Requests status "4" for an order whose current status is "3".
                params.put("status_id","4");
                params.put("access_token", prefManager.getAccessToken());
                return params;
            }
        };

        RequestQueue requestQueue = Common.getRequestQueue(getActivity());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5* 50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * POSTs total_cost, the order ID, the token and the saved order phone to make_payment. The
     * body is only logged, and success and failure both end with a fresh checkPayment.
     */
    public void makePayment(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl() + "order/make_payment", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESP", "MAKE PAYMENT" +response);

                try{

                    // The response is not parsed. The payment state is read back through
                    // checkPayment instead.
                    checkPayment();


                } catch (Exception x){
                    x.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{

                    // A failed payment request also runs checkPayment again, so the pay control
                    // shows whatever the server now reports.
                    checkPayment();


                } catch (Exception x){
                    x.printStackTrace();
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();

                // total_cost is the total, delivery and delivery VAT string from onCreateView,
                // for example "123.2". It is null if parsing failed there.
                params.put("cost", total_cost);
                params.put("order_id", orderID);
                params.put("access_token", prefManager.getAccessToken());
                // The phone number comes from PrefManager's saved order phone, not from the
                // fragment arguments.
                params.put("phone",prefManager.getOrderPhone());
                return params;

            }
        };

        RequestQueue requestQueue = Common.getRequestQueue(getActivity());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5* 50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * POSTs the order ID to check_payment and reads only the first object in the returned array.
     * An empty array, a bad body or a missing key leaves the pay control as it is.
     */
    public void checkPayment(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, BaseUrl.getBaseUrl() + "order/check_payment", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESP", "CHECK PAYMENT" + response);

                try{
                    JSONArray jsonArray = new JSONArray(response);
                    if(jsonArray.length() > 0){
                        JSONObject obj = jsonArray.getJSONObject(0);
                        // "0" leaves pay tappable. Any other value makes it untappable, shows it
                        // even if onCreateView hid it, and sets its label to the paymentStatus
                        // argument.
                        if(obj.getString("payment_status_id").equals("0")){
                            txtPay.setClickable(true);
                        }
                        else{
                            txtPay.setClickable(false);
                            txtPay.setVisibility(View.VISIBLE);
                            txtPay.setText(bundle.getString("paymentStatus"));
                        }
                    }

                } catch (Exception xpt){
                    xpt.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so the pay control keeps its current state.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("order_id", orderID);
                params.put("access_token", prefManager.getAccessToken());

                return params;
            }
        };

        RequestQueue requestQueue = Common.getRequestQueue(getActivity());
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5* 50000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

}
