/*
 * Builds a profit summary for the report period from two requests that onCreateView sends one
 * after the other without waiting. fetchSales sets sales (total_cost plus delivery_cost for each
 * sale) and cost of sales (the sum of "bp"). fetchExpenses sets expenses. Each callback writes
 * only its own fields and then calls showFigures, which redraws all four labels from the three
 * shared fields. The replies can come back in either order, so the profit shown before the second
 * reply counts only one side.
 */
package com.galdenor.dukacare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report tab: the period's sales, cost of sales (sum of "bp"), expenses and the profit left after
 * both, from "order/thisweeksales" and "analytics/myexpenses".
 */
public class MyProfitabilityFragment extends Fragment {

    Bundle bundle;
    private TextView txtSales, txtCostOfSales, txtExpenses, txtProfit;
    /**
     * Shared by both callbacks and reset in onCreateView, so a recreated view starts from zero and
     * not from the last figures.
     */
    private double sales = 0.00, costsales = 0.00, expenses = 0.00;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_profitability, container, false);
        bundle = getArguments();

        txtSales = (TextView) view.findViewById(R.id.txt_profitability_sales);
        txtCostOfSales = (TextView) view.findViewById(R.id.txt_profitability_costofsales);
        txtExpenses = (TextView) view.findViewById(R.id.txt_profitability_expenses);
        txtProfit = (TextView) view.findViewById(R.id.txt_profitability_profit);
        sales = 0.00;
        costsales = 0.00;
        expenses = 0.00;
        // Shows KES 0.00 in all four labels until the replies arrive.
        showFigures();

        fetchSales();
        fetchExpenses();
        return view;
    }

    private void showFigures() {
        txtSales.setText("" + Money.shillings(BigDecimal.valueOf(sales)));
        txtCostOfSales.setText("" + Money.shillings(BigDecimal.valueOf(costsales)));
        txtExpenses.setText("" + Money.shillings(BigDecimal.valueOf(expenses)));
        // Profit is sales minus cost of sales minus expenses: sales 10,000, bp 6,000 and expenses
        // 1,500 give "KES 2,500.00", and a loss shows with a minus sign, for example "KES
        // -500.00".
        txtProfit.setText("" + Money.shillings(BigDecimal.valueOf(sales - costsales - expenses)));
    }

    public void fetchSales() {
        PeriodRequest.post(this, "order/thisweeksales", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("RESP", BaseUrl.getBaseUrl2() + "order/thisweeksales  PROFITABILITY " + bundle.getString("type") + response);
                try {
                    JSONArray ja_data = new JSONArray(response);
                    // An empty array leaves sales and cost of sales at their previous values,
                    // which are zero on first load.
                    if (ja_data.length() > 0) {
                        double total = 0.00, bp = 0.00;
                        for (int i = 0; i < ja_data.length(); i++) {
                            JSONObject obj = ja_data.getJSONObject(i);
                            // Each sale counts with its delivery charge; total_cost "900" and
                            // delivery_cost "100" add 1,000.
                            total += Double.parseDouble(obj.getString("total_cost")) + Double.parseDouble(obj.getString("delivery_cost"));
                            bp += Double.parseDouble(obj.getString("bp"));
                        }
                        // The fields are assigned only after the whole array has parsed, so a
                        // JSONException part way through leaves the earlier figures on screen.
                        sales = total;
                        costsales = bp;
                        showFigures();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void fetchExpenses() {
        PeriodRequest.post(this, "analytics/myexpenses", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("RESP", BaseUrl.getBaseUrl2() + "analytics/myexpenses  PROFITABILITY " + bundle.getString("type") + response);
                try {
                    JSONArray ja_data = new JSONArray(response);
                    // An empty array keeps expenses at its previous value.
                    if (ja_data.length() > 0) {
                        double total = 0.00;
                        for (int i = 0; i < ja_data.length(); i++) {
                            total += Double.parseDouble(ja_data.getJSONObject(i).getString("amount"));
                        }
                        // Replaces the earlier value instead of adding to it, so the same reply
                        // arriving twice does not double the figure.
                        expenses = total;
                        showFigures();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
