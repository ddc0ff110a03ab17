/*
 * Shows the products of the chosen category. onCreateView titles the action bar, sets up a
 * vertical list and a back-key handler on its root view, then calls fetchProducts. fetchProducts
 * posts the access token, MainActivity.categoryID and the retailer ID, and turns each stock object
 * in the JSON array reply into a Product with its review count and average rating. It hands that
 * list both to GlobaDataHolder and to a ProductListAdapter. A tap on a row opens
 * ProductDetailsFragment through MainActivity.switchContent with the row's position and stock ID,
 * so the reply handler and the tap handler share the list field.
 */
package com.galdenor.dukacare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The products of one category (MainActivity.categoryID), titled by its name; a tap on a product
 * opens its details, back goes home.
 */
public class Category extends Fragment {
    private RecyclerView recyclerView;
    private PrefManager prefManager;
    /**
     * Filled by each reply; the same list object goes to GlobaDataHolder and to the adapter, so
     * the tap handler's position indexes the rows exactly as they are shown.
     */
    private List<Product> productList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category, container, false);
        prefManager = new PrefManager(getActivity());
        // Any failure here, such as an activity without a support action bar, is swallowed and the
        // previous title stays.
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(MainActivity.categoryName);
        } catch (Exception e) {
        }
        recyclerView = (RecyclerView) root.findViewById(R.id.category_product_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The root must be focusable and focused for its key listener to receive the back key.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release acts, so one press switches screens once; the handler
                // returns true for every key, so no key event on the root goes any further.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    MainActivity.switchContent(R.id.frag_container, "HomeFragment", getActivity(), MainActivity.AnimationType.SLIDE_RIGHT, null);
                }
                return true;
            }
        });

        fetchProducts();
        return root;
    }

    /**
     * Lists the stock whose category is MainActivity.categoryID, parsed as SearchProductFragment
     * parses stock.
     */
    public void fetchProducts() {
        StringRequest stockReq = new StringRequest(Request.Method.POST,
                BaseUrl.getBaseUrl2() + "stock/get_allstock", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RESP", "GET CATEGORY STOCK" + response);
                // The reply may arrive after the fragment has left its activity; without this
                // check getActivity() below would be null.
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Cleared first so a repeated fetch replaces the rows instead of appending to
                    // them.
                    productList.clear();
                    for (int m = 0; m < jsonArray.length(); m++) {
                        JSONObject jStock = jsonArray.getJSONObject(m);
                        JSONArray jImageURLs = jStock.getJSONArray("image_url");
                        JSONArray jReviews = jStock.getJSONArray("reviews");

                        double totalStars = 0;
                        double average = 0;
                        int reviews = jReviews.length();
                        for (int s = 0; s < reviews; s++) {
                            totalStars += jReviews.getJSONObject(s).getDouble("rate");
                        }
                        // Example: rates 4, 5 and 3 give totalStars 12 and average 4.0; with no
                        // reviews the division is skipped and average stays 0.
                        if (reviews > 0) {
                            average = totalStars / reviews;
                        }

                        String imageURL;
                        // Only the first image is used; with none, a fixed generic product image
                        // address is used.
                        if (jImageURLs.length() > 0) {
                            imageURL = jImageURLs.getJSONObject(0).getString("image_url");
                        } else {
                            imageURL = "https://placesnextdoor.com/themes/resources/generic_product_large.gif";
                        }

                        // Every field is read with getString, so one missing key throws
                        // JSONException: the list keeps the products parsed so far, the adapter is
                        // not replaced, and only the trace is printed. The count and average go in
                        // as text, e.g. "3" and "4.0".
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
                                "" + reviews,
                                "" + average,
                                jStock.getString("latitude"),
                                jStock.getString("longitude"),
                                jStock.getString("vat")
                        ));
                    }

                    // ProductDetailsFragment reads the product at the tapped position from here.
                    GlobaDataHolder.getGlobaDataHolder().setProductList(productList);
                    ProductListAdapter adapter = new ProductListAdapter(productList, getActivity(), false);
                    adapter.SetOnItemClickListener(new ProductListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // isCart is false here; id is the row position in the list just stored
                            // in GlobaDataHolder, and stockID names the same row's stock.
                            Bundle b = new Bundle();
                            b.putBoolean("isCart", false);
                            b.putInt("id", position);
                            b.putString("stockID", productList.get(position).getStock_id());
                            MainActivity.switchContent(R.id.frag_container, "ProductDetailsFragment", getActivity(), MainActivity.AnimationType.SLIDE_LEFT, b);
                        }
                    });
                    recyclerView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request is ignored, and the list keeps whatever it showed before.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // All three values go as form parameters; the category comes from the static
                // MainActivity.categoryID, so it must be set before this fragment is shown.
                params.put("access_token", prefManager.getAccessToken());
                params.put("category_id", "" + MainActivity.categoryID);
                params.put("retailer_id", prefManager.getUserID() + "");
                return params;
            }
        };
        RequestQueue requestQueue = Common.getRequestQueue(getActivity());
        // A 250-second timeout with zero retries: a slow server is waited for, and the request is
        // sent only once.
        stockReq.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stockReq);
    }
}
