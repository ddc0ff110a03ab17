/*
 * Loads the signed-in retailer's stock from the server, turns each JSON record into a Product with
 * a review count and average rating, and shows the result in a RecyclerView that the user can
 * narrow by typing. onCreateView wires the views and queues the first fetch; onRefresh (swipe)
 * repeats it. Each successful response clears and refills productList in place, shares that list
 * object with GlobaDataHolder, and builds a new SearchProductAdapter over it. The shared
 * Common.search_values flag, set by each fetch, decides whether typed text filters the list.
 * Tapping a row opens the details screen with the stock ID and the row's index in the full list.
 */
package com.galdenor.dukacare;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "RESP";
    PrefManager prefManager;
    /**
     * Scratch values reset for every product inside the response loop; after a fetch they hold the
     * figures of the last product only.
     */
    private double totalStars = 0;
    private double average = 0;
    private int reviews = 0;
    private Bundle bundle;
    private Snackbar snackbar;
    private RecyclerView recyclerView;
    SearchProductAdapter adapter;
    /**
     * Holds the full, unfiltered fetch result; the same object is given to the adapter and to
     * GlobaDataHolder, so clearing it changes what both see.
     */
    private List<Product> productList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Fixed to "0" in onCreateView and sent as sub_category_id with every fetch.
     */
    private String subcategoryKey;
    /**
     * Passed to each new adapter and gates the slide-down handle; no line here sets it true.
     */
    private boolean isShoppingList = false;
    private EditText editTextSearch1;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.frag_product_list_fragment, container, false);
        bundle =getArguments();
        subcategoryKey = "0";

        prefManager = new PrefManager(getActivity());

        if (isShoppingList) {
            root.findViewById(R.id.slide_down).setVisibility(View.VISIBLE);
            root.findViewById(R.id.slide_down).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        MainActivity.switchContent(R.id.frag_container, "ProductOverView", (MainActivity) getActivity(), MainActivity.AnimationType.SLIDE_RIGHT,null);
                        MainActivity.tvCheckout.setText(getActivity().getResources().getString(R.string.view_cart));
                    } catch (Exception e) {}
                    return false;
                }
            });
        }

        recyclerView = (RecyclerView) root.findViewById(R.id.product_list_recycler_view);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        editTextSearch1 = (EditText)root.findViewById(R.id.newstock);
        editTextSearch1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering is gated on the shared flag the last fetch sets: "1" when it returned
                // items and "0" when it returned an empty array; and on this screen's own list
                // having arrived (the flag may be left from an earlier visit).
                if (Common.search_values == "1" && adapter != null) {
                    filter(editable.toString());
                }
            }
        });



        // The root must be focusable and focused to receive key events, otherwise the back-key
        // listener below would never fire.
        root.setFocusableInTouchMode(true);

        root.requestFocus();

        root.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Acting only on ACTION_UP makes one back press navigate once; returning true for
                // every key consumes them, so the activity's own back handling does not run while
                // this view has focus.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){

                    try {
                        showHome();
                    }catch (Exception e){}

                }
                return true;
            }
        } );



        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN);

        // Posting defers the first fetch until onCreateView has returned, so the spinner and
        // request start after the view is in place.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchStockBySubcategory();

            }
        });

        return root;
    }


    private void showHome() {
        MainActivity.switchContent(R.id.frag_container, "HomeFragment", getActivity(), MainActivity.AnimationType.SLIDE_DOWN,null);
    }


    public void fetchStockBySubcategory() {

        // Posts the form parameters from getParams; the body is expected to be a JSON array of
        // stock records.
        StringRequest stockReq = new StringRequest(Request.Method.POST,
                BaseUrl.getBaseUrl2() + "stock/get_allstock", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "GET ALL STOCK" + response);
                // Stopped before parsing so the spinner ends even if parsing throws.
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    // Cleared before the length check, so an empty array leaves an empty list.
                    productList.clear();
                    if (jsonArray.length() > 0) {
                        Common.search_values = "1";
                        for (int m = 0; m < jsonArray.length(); m++) {
                            JSONObject jStock = jsonArray.getJSONObject(m);

                            JSONArray jImageURLs = jStock.getJSONArray("image_url");
                            JSONArray jReviews = jStock.getJSONArray("reviews");

                            // rating is computed per product
                            totalStars = 0;
                            average = 0;

                            // Example: rates 4, 5 and 3 give totalStars 12, reviews 3 and average
                            // 4.0. With no reviews the division is skipped and average stays 0.
                            reviews = jReviews.length();

                            if (jReviews.length() > 0) {

                                for (int s = 0; s < jReviews.length(); s++) {
                                    JSONObject jReview = jReviews.getJSONObject(s);
                                    totalStars += jReview.getDouble("rate");
                                }

                                average = totalStars / reviews;

                            }


                            String imageURL;
                            // Only the first image of a record is used; records without images get
                            // a fixed placeholder address.
                            if (jImageURLs.length() > 0) {
                                JSONObject jImages = jImageURLs.getJSONObject(0);
                                imageURL = jImages.getString("image_url");
                            } else {
                                imageURL = "https://placesnextdoor.com/themes/resources/generic_product_large.gif";
                            }


                            // reviews and average become strings by concatenation, for example "3"
                            // and "4.0". A missing key throws JSONException, which ends the loop
                            // early, leaving the list partly filled and the adapter not rebuilt.
                            productList.add(new Product(
                                    jStock.getString("stock_id"),
                                    jStock.getString("product_id"),
                                    jStock.getString("supplier_id"),
                                    jStock.getString("sku_id"),
                                    jStock.getString("unit_cost"),
                                    jStock.getString("unit_bp"),
                                    jStock.getString("quantity"),
                                    jStock.getString("product_name"),
                                    jStock.getString("product_description"),
                                    jStock.getString("sku_name"),
                                    jStock.getString("weight"),
                                    jStock.getString("supplier_code"),
                                    jStock.getString("sub_category_id"),
                                    jStock.getString("sub_category_name"),
                                    imageURL,
                                    ""+reviews,
                                    "" + average,
                                    jStock.getString("latitude"),
                                    jStock.getString("longitude"),
                                    jStock.getString("vat")
                                    ));
                        }


                        // Shares the same list reference, not a copy, with the global holder.
                        GlobaDataHolder.getGlobaDataHolder().setProductList(productList);


                        // A new adapter replaces any earlier one on every successful non-empty
                        // fetch, so the earlier click listener goes with it.
                        adapter = new SearchProductAdapter(productList, getActivity(),isShoppingList);
                        recyclerView.setAdapter(adapter);
                        JazzyRecyclerViewScrollListener jazzyScrollListener = new JazzyRecyclerViewScrollListener();
                        // The scroll listener animates rows as they scroll into view, using the
                        // effect number given below.
                        recyclerView.setOnScrollListener(jazzyScrollListener);
                        jazzyScrollListener.setTransitionEffect(11);

                        adapter.SetOnItemClickListener(new SearchProductAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                int quantity = 0;
                                try{
                                    quantity = Integer.valueOf(GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(position).getQuantity());
                                }catch (Exception e){}
                                // position refers to the adapter's possibly filtered rows; indexOf
                                // maps the tapped product back to its index in the full
                                // productList.
                                Product tapped = adapter.getItem(position);
                                Bundle b = new Bundle();
                                b.putBoolean("isCart", false);
                                b.putInt("id", productList.indexOf(tapped));
                                b.putString("stockID", tapped.getStock_id());
                                b.putString("quantity", quantity+"");

                                // Resets the activity's checkout label before moving to the
                                // details screen, which receives bundle b.
                                MainActivity.tvCheckout.setText(getActivity().getResources().getString(R.string.view_cart));
                                MainActivity.switchContent(R.id.frag_container, "ProductDetailsFragment", getActivity(), MainActivity.AnimationType.SLIDE_LEFT, b);
                            }
                        });



                    } else {
                        Common.search_values = "0";
                        if (adapter != null) adapter.callnotify(); // its rows were the list just cleared
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only stops the spinner; the list, adapter and search flag keep
                // their previous state.
                swipeRefreshLayout.setRefreshing(false);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The access token and retailer ID come from stored preferences; the retailer ID
                // is turned into a string by concatenation.
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_token", prefManager.getAccessToken());
                params.put("sub_category_id", subcategoryKey);
                params.put("retailer_id", prefManager.getUserID() + "");

                return params;
            }
        };

        try {
            // Each fetch uses the app's one request queue.
            RequestQueue requestQueue = Common.getRequestQueue(getActivity());
            // Timeout of 250000 ms with zero retries, so a slow POST is never resent by Volley.
            stockReq.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stockReq);
        } catch (Exception xp) {
            xp.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // A swipe refresh runs the same fetch as the first load; the layout itself has already
        // started the spinner.
        fetchStockBySubcategory();
    }

    /**
     * Modal dialog that cannot be cancelled by back or outside taps; only OK dismisses it.
     */
    private void showUnlinked() {
        new MaterialDialog.Builder(getActivity())
                .title("Service Reply")
                .backgroundColor(getResources().getColor(R.color.main_color_green))
                .contentColor(getResources().getColor(R.color.white))
                .titleColor(getResources().getColor(R.color.white))
                .positiveColor(getResources().getColor(R.color.white))
                .negativeColor(getResources().getColor(R.color.white))
                .content("No products found!")
                .cancelable(false)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    private void showSnack(String message) {
        // Stays until CLOSE is tapped; the field is needed so the click listener can reach the
        // snackbar it belongs to.
        snackbar = Snackbar.make(swipeRefreshLayout, message, Snackbar.LENGTH_INDEFINITE).setAction("CLOSE", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });

        // Looks up the snackbar's own message view to recolour its text.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbar.setActionTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
        textView.setTextColor(getActivity().getResources().getColor(R.color.white));
        snackbar.show();
    }

    /**
     * Only shows the spinner; it does not start a fetch, so nothing stops it unless a fetch or
     * refresh follows.
     */
    public void refreshthis() {
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Case-insensitive substring match on product names, e.g. "mil" keeps "Milk"; an empty string
     * matches every product and restores the full list. Order follows productList.
     */
    private void filter(String s){
        ArrayList<Product> filterdNames = new ArrayList<>();

        //looping through existing elements
        for (Product product : productList) {
            //if the existing elements contains the search input
            if (product.getProduct_name().toLowerCase().contains(s.toLowerCase())) {
                //adding the element to filtered list
                filterdNames.add(product);
            }
        }

        //calling a method of the adapter class and passing the filtered list
        adapter.filterList(filterdNames);



    }


    /**
     * Adds nothing beyond the base behaviour; data is loaded from onCreateView, not on resume.
     */
    @Override
    public void onResume() {
        super.onResume();


    }
}
