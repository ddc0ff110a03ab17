/*
 * Loads the expenses for a report period and shows them with their total. On creation it shows a
 * zero total, then posts a task that turns the refresh spinner on and calls fetchMyExpenses; a
 * pull to refresh calls it again. fetchMyExpenses posts to "analytics/myexpenses" through
 * PeriodRequest, rebuilds the list from the JSON array, sums the "amount" fields and sets a new
 * ExpensesRecycler_Adapter. Both the reply and the error stop the spinner.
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
 * Report tab: the expenses of the period in the arguments' "type" (custom dates from Common), and
 * their total.
 */
public class MyExpensesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private ArrayList<ExpenseModel> arrayList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtTotal;
    /**
     * The fragment's arguments; only the log line of the reply reads from them, taking "type".
     */
    Bundle bundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_expenses, container, false);
        bundle = getArguments();

        arrayList = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_my_expenses);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        txtTotal = (TextView) view.findViewById(R.id.grantTotalExpenses);
        // Placeholder that stays in place when the reply is empty or cannot be parsed.
        txtTotal.setText("TOTAL: KES 0.00");

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_my_expenses);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA,
                Color.CYAN);
        // Runs after the view is attached and laid out, so the spinner is shown before the first
        // request goes out.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                fetchMyExpenses();
            }
        });

        return view;
    }

    public void fetchMyExpenses() {
        PeriodRequest.post(this, "analytics/myexpenses", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("RESP", BaseUrl.getBaseUrl2() + "analytics/myexpenses " + bundle.getString("type") + response);
                swipeRefreshLayout.setRefreshing(false);
                try {
                    JSONArray ja_data = new JSONArray(response);
                    // On an empty array nothing is cleared, so the rows and total from the last
                    // non-empty reply stay on screen.
                    if (ja_data.length() > 0) {
                        arrayList.clear();
                        // Summed as a double; for example, amounts "1200" and "50.5" give 1250.5,
                        // which Money rounds half-up to two places and shows as "KES 1,250.50".
                        double total = 0.00;
                        for (int i = 0; i < ja_data.length(); i++) {
                            JSONObject obj = ja_data.getJSONObject(i);
                            // A missing key throws JSONException, which ends the loop before the
                            // total and adapter are set; text that is not a number throws
                            // NumberFormatException, which the catch below does not take.
                            total += Double.parseDouble(obj.getString("amount"));

                            // The adapter shows the first value as the category, the date, the
                            // amount plus a zero delivery cost, and the last value as the text.
                            arrayList.add(new ExpenseModel(obj.getString("category"), obj.getString("expense_id"), "0",
                                    obj.getString("amount"), obj.getString("timestamp"), "0",
                                    "0", "Paid", "0",
                                    "0", obj.getString("description")));
                        }
                        txtTotal.setText("TOTAL: " + Money.shillings(BigDecimal.valueOf(total)));

                        // A new adapter is made on every non-empty reply, always over the same
                        // list object.
                        ExpensesRecycler_Adapter adapter = new ExpensesRecycler_Adapter(getActivity(), arrayList);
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
                // On a network or server error only the spinner stops; rows and total keep their
                // last values.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        fetchMyExpenses();
    }
}
