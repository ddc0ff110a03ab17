/*
 * Shows every category in a two-column grid. onCreateView sets the app name as the title and calls
 * fetchCategories. That method posts the stored access token and, once the JSON array reply
 * arrives, builds one CategoryModel per object and sets a new AllCategoryRecyclerView_Adapter on
 * the grid.
 */
package com.galdenor.dukacare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
 * The first screen: every category in a grid; a tap opens that category's products.
 */
public class HomeFragment extends Fragment {
    private RecyclerView recyclerView;
    private PrefManager prefManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        prefManager = new PrefManager(getActivity());
        // Any failure while setting the title, such as an activity that is not a MainActivity, is
        // ignored.
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        } catch (Exception e) {
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.home_category_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        fetchCategories();
        return view;
    }

    /**
     * The reply is a JSON array of objects with category_id, category_name, category_description
     * and image_url.
     */
    public void fetchCategories() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                BaseUrl.getBaseUrl() + "category/fetch",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP", "GET CATEGORIES" + response);
                        // Replies that arrive after the fragment has left its activity are
                        // dropped, since getActivity() would then be null.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            ArrayList<CategoryModel> arrayList = new ArrayList<>();
                            // One object missing any of the four keys throws JSONException, and
                            // then no adapter is set and the grid keeps its previous content.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                arrayList.add(new CategoryModel(obj.getString("category_id"), obj.getString("category_name"), obj.getString("category_description"), obj.getString("image_url")));
                            }
                            // A fresh adapter each time, so a repeated fetch replaces the grid
                            // rather than adding to it.
                            recyclerView.setAdapter(new AllCategoryRecyclerView_Adapter(getActivity(), arrayList));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network and server errors are ignored, so on a first load the grid simply stays
            // empty.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Only the access token is sent, read from PrefManager where LoginActivity stores
                // it on a successful sign-in.
                params.put("access_token", prefManager.getAccessToken());
                return params;
            }
        };
        RequestQueue requestQueue = Common.getRequestQueue(getActivity());
        // 250-second timeout and no retries, so the request is sent once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
