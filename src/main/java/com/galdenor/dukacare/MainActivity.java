/*
 * Hosts the screens in one fragment container and keeps the cart bar in step with the cart.
 * onCreate stores the bar's views in static fields, recounts units and total from
 * GlobaDataHolder's shopping list, and shows the home screen on a fresh start. switchContent swaps
 * the fragment and resets the bar. Other code adjusts the counters through updateCheckOutAmount
 * and updateItemCount, each of which redraws the bar. Checkout runs from the bar: a dialog
 * collects the customer and payment, checkout posts the cart's lines, and a success clears the
 * cart and counters and returns home.
 */
package com.galdenor.dukacare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hub every screen switches through: a fragment container and the bottom cart bar, which
 * shows the number of units in the cart and their total, and opens the cart or, while the cart
 * shows ("Checkout"), sells it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Read by Category for its request and its title; static, so the value holds across fragment
     * switches.
     */
    public static String categoryID;
    public static String categoryName;
    /**
     * Static handles to the bar's views, assigned in onCreate; switchContent and showCartTotals
     * use them, so neither may run before an instance has been created.
     */
    public static RelativeLayout relativeLayout;
    public static TextView tvCheckout, checkOutAmount, itemCountTextView;
    /**
     * Units in the cart and their total; the bar shows both.
     */
    private static int itemCount = 0;
    /**
     * A BigDecimal, so adding and subtracting line amounts is exact.
     */
    private static BigDecimal checkoutTotal = BigDecimal.ZERO;
    private PrefManager prefManager;

    public enum AnimationType {SLIDE_LEFT, SLIDE_RIGHT, SLIDE_UP, SLIDE_DOWN}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefManager = new PrefManager(this);

        relativeLayout = (RelativeLayout) findViewById(R.id.cart_bar);
        tvCheckout = (TextView) findViewById(R.id.tvCheckout);
        checkOutAmount = (TextView) findViewById(R.id.checkOutAmount);
        itemCountTextView = (TextView) findViewById(R.id.itemCountTextView);

        // The cart outlives the activity, so the bar starts from what it holds.
        itemCount = 0;
        checkoutTotal = BigDecimal.ZERO;
        for (Product product : GlobaDataHolder.getGlobaDataHolder().getShoppingList()) {
            // Quantity and unit cost must be whole-number strings, since Integer.valueOf and
            // Long.valueOf throw NumberFormatException on text such as "2.5". The product is
            // computed in long. Example: unit cost "150" and quantity "2" add 2 units and 300 to
            // the total.
            int quantity = Integer.valueOf(product.getQuantity());
            itemCount += quantity;
            checkoutTotal = checkoutTotal.add(BigDecimal.valueOf(Long.valueOf(product.getUnit_cost()) * quantity));
        }
        showCartTotals();

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's label selects its action, so the cart screen's Checkout text is what
                // turns a tap into a sale.
                if (tvCheckout.getText().toString().equals(getString(R.string.checkout))) {
                    showCheckoutDialog();
                } else {
                    switchContent(R.id.frag_container, "ShoppingListFragment", MainActivity.this, AnimationType.SLIDE_UP, null);
                }
            }
        });

        // On recreation the fragment manager restores the previous screen, so home is added only
        // on a fresh start.
        if (savedInstanceState == null) {
            switchContent(R.id.frag_container, "HomeFragment", this, AnimationType.SLIDE_UP, null);
        }
    }

    /**
     * Replaces the fragment in fragContainer with the screen named by tag, the bundle as its
     * arguments. The cart bar shows again and reads "View cart"; a screen may hide it, and the
     * cart sets "Checkout".
     */
    public static void switchContent(int fragContainer, String tag, FragmentActivity activity, AnimationType animationType, Bundle bundle) {
        Fragment fragment;
        // An unknown tag returns at once, leaving the screen and the bar untouched; the tag
        // "ProductOverView" opens the Category screen.
        switch (tag) {
            case "HomeFragment":
                fragment = new HomeFragment();
                break;
            case "ProductOverView":
                fragment = new Category();
                break;
            case "ProductDetailsFragment":
                fragment = new ProductDetailsFragment();
                break;
            case "ShoppingListFragment":
                fragment = new MyCartFragment();
                break;
            case "SearchProductFragment":
                fragment = new SearchProductFragment();
                break;
            case "CustomersFragment":
                fragment = new CustomersFragment();
                break;
            case "CustomerOrdersFragment":
                fragment = new CustomerOrdersFragment();
                break;
            case "OrderDetailsFragment":
                fragment = new OrderDetailsFragment();
                break;
            case "OrdersFragment":
                fragment = new OrdersFragment();
                break;
            case "ExpenseFragment":
                fragment = new ExpenseFragment();
                break;
            case "AnalyticsCategoryFragment":
                fragment = new AnalyticsCategoryFragment();
                break;
            case "ReportOverviewFragment":
                fragment = new ReportOverviewFragment();
                break;
            case "CustomDateFragment":
                fragment = new CustomDateFragment();
                break;
            default:
                return;
        }
        // A null bundle just means the fragment gets no arguments.
        fragment.setArguments(bundle);
        // Runs before the new fragment builds its view, so a screen that hides the bar during its
        // own setup overrides this.
        relativeLayout.setVisibility(View.VISIBLE);
        tvCheckout.setText(activity.getResources().getString(R.string.view_cart));

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Only an enter animation is set; the outgoing fragment leaves with none (0).
        switch (animationType) {
            case SLIDE_LEFT:
                transaction.setCustomAnimations(R.anim.switch_from_right, 0);
                break;
            case SLIDE_RIGHT:
                transaction.setCustomAnimations(R.anim.switch_from_left, 0);
                break;
            case SLIDE_UP:
                transaction.setCustomAnimations(R.anim.switch_from_bottom, 0);
                break;
            case SLIDE_DOWN:
                transaction.setCustomAnimations(R.anim.switch_from_top, 0);
                break;
        }
        // replace without addToBackStack removes the old fragment rather than stacking it, so
        // screens that want a back step, like Category, switch back themselves.
        transaction.replace(fragContainer, fragment, tag);
        // commit is asynchronous, so the new fragment appears on a later pass of the main thread.
        transaction.commit();
    }

    /**
     * Adds the amount to the cart total, or takes it off.
     */
    public static void updateCheckOutAmount(BigDecimal amount, boolean add) {
        // Example: a total of 300 with amount 150 and add false leaves 150, and the bar is redrawn
        // at once.
        checkoutTotal = add ? checkoutTotal.add(amount) : checkoutTotal.subtract(amount);
        showCartTotals();
    }

    public static int getItemCount() {
        return itemCount;
    }

    /**
     * One unit more in the cart, or one less.
     */
    public void updateItemCount(boolean add) {
        // Changes the count by exactly one unit per call, so a change of three units takes three
        // calls.
        itemCount = add ? itemCount + 1 : itemCount - 1;
        showCartTotals();
    }

    private static void showCartTotals() {
        // The total is formatted through Money.shillings; the count is shown as a plain integer.
        checkOutAmount.setText(Money.shillings(checkoutTotal).toString());
        itemCountTextView.setText(String.valueOf(itemCount));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu entry maps to one switchContent tag; any other item goes to the default
        // handling.
        switch (item.getItemId()) {
            case R.id.menu_products:
                switchContent(R.id.frag_container, "SearchProductFragment", this, AnimationType.SLIDE_LEFT, null);
                return true;
            case R.id.menu_cart:
                switchContent(R.id.frag_container, "ShoppingListFragment", this, AnimationType.SLIDE_UP, null);
                return true;
            case R.id.menu_customers:
                switchContent(R.id.frag_container, "CustomersFragment", this, AnimationType.SLIDE_LEFT, null);
                return true;
            case R.id.menu_sales:
                switchContent(R.id.frag_container, "OrdersFragment", this, AnimationType.SLIDE_LEFT, null);
                return true;
            case R.id.menu_expense:
                switchContent(R.id.frag_container, "ExpenseFragment", this, AnimationType.SLIDE_LEFT, null);
                return true;
            case R.id.menu_analytics:
                switchContent(R.id.frag_container, "AnalyticsCategoryFragment", this, AnimationType.SLIDE_LEFT, null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for the customer and the amount paid, then sells the cart's lines.
     */
    private void showCheckoutDialog() {
        View mView = LayoutInflater.from(this).inflate(R.layout.dialog_checkout, null);
        final EditText customerName = (EditText) mView.findViewById(R.id.edt_checkout_name);
        final EditText customerPhone = (EditText) mView.findViewById(R.id.edt_checkout_phone);
        final EditText amountPaid = (EditText) mView.findViewById(R.id.edt_checkout_paid);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.checkout)
                .setView(mView)
                .setPositiveButton(R.string.checkout_sell, null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        // Set after show, so an empty name keeps the dialog open with its error.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a name of only spaces counts as empty.
                String name = customerName.getText().toString().trim();
                if (name.isEmpty()) {
                    customerName.setError("Customer name is required");
                    return;
                }
                String paid = amountPaid.getText().toString().trim();
                dialog.dismiss();
                // A blank paid field is sent as "0"; the phone may be empty.
                checkout(name, customerPhone.getText().toString().trim(), paid.isEmpty() ? "0" : paid);
            }
        });
    }

    private void checkout(final String name, final String phone, final String paid) {
        // Built here, so the request carries the lines that are in the cart at the moment of the
        // tap.
        final JSONArray items = new JSONArray();
        try {
            for (Product product : GlobaDataHolder.getGlobaDataHolder().getShoppingList()) {
                JSONObject line = new JSONObject();
                line.put("stock_id", product.getStock_id());
                line.put("quantity", product.getQuantity());
                line.put("unit_cost", product.getUnit_cost());
                line.put("bp", product.getUnit_bp());
                items.put(line);
            }
        } catch (JSONException e) {
            // On a JSON error the array keeps the lines built before it, and the checkout still
            // goes out.
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                BaseUrl.getBaseUrl2() + "order/checkout",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("RESP", "CHECKOUT" + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // The reply's message is shown whatever the code.
                            Toast.makeText(MainActivity.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                            // Only code 1 empties the cart: the shared list, the TinyDB store and
                            // both counters, then the bar is redrawn and home is shown. Any other
                            // code keeps the cart as it was.
                            if (jObj.getInt("code") == 1) {
                                GlobaDataHolder.clearCart();
                                new TinyDB(MainActivity.this).clear();
                                itemCount = 0;
                                checkoutTotal = BigDecimal.ZERO;
                                showCartTotals();
                                switchContent(R.id.frag_container, "HomeFragment", MainActivity.this, AnimationType.SLIDE_DOWN, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and HTTP error statuses land here too, and the cart is kept.
                Toast.makeText(MainActivity.this, "Unable to checkout. Check your network", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("retailer_id", "" + prefManager.getUserID());
                params.put("access_token", prefManager.getAccessToken());
                params.put("customer_name", name);
                params.put("customer_phone", phone);
                params.put("amount_paid", paid);
                // The lines go as one JSON array string in a single form field, e.g.
                // [{"stock_id":"7","quantity":"2","unit_cost":"150","bp":"120"}].
                params.put("items", items.toString());
                return params;
            }
        };
        RequestQueue requestQueue = Common.getRequestQueue(this);
        // 250-second timeout with no retries, so a sale is posted once even if the reply is slow.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(250000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
