/*
 * Checks the cart against the real screens and server. Each test signs in, empties the shared cart
 * and opens MainActivity. It then taps views and compares the global shopping list, the rows
 * shown, and the bottom bar's item count and total. Helpers switch fragments through
 * MainActivity.switchContent, wait on settle for requests and on relayout for the layout pass, and
 * read a row only after scrolling it into view, so most taps are followed by one or both. Prices
 * and stock come from the server's seed, which is reset before each test.
 */
package com.galdenor.dukacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Adding to the cart from product rows, the cart screen, and checkout. */
@Config(qualifiers = "h1600dp") // tall enough for the window's own layout pass to hold every cart line
public class CartTest extends AppTest {
    /**
     * The activity under test; the helpers switch its fragments.
     */
    private MainActivity activity;

    @Before
    public void openMain() {
        signIn();
        // GlobaDataHolder outlives the activity, so without this one test's lines would carry into
        // the next.
        GlobaDataHolder.clearCart();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen's first requests are answered before any tap.
        settle();
    }

    @Test
    public void productRowsAddOneUnitATapAndRefuseAProductWithoutAPrice() {
        RecyclerView stock = openStockList(); // SearchProductAdapter
        View soda = row(stock, 0); // Soda 500ml at 60
        soda.findViewById(R.id.add_item_to_cart).performClick();
        assertEquals("[Soda 500ml x1]", cart());
        assertEquals("1", text(soda, R.id.iteam_amount));
        soda.findViewById(R.id.add_item_to_cart).performClick();
        assertEquals("[Soda 500ml x2]", cart());
        assertEquals("2", text(soda, R.id.iteam_amount));
        // Two units at 60 make 120, shown with two decimals after the currency.
        assertBar("2", "KES 120.00");
        // A product priced 0 is refused: a price dialog opens, and the cart, the counter and the
        // total stay as they were.
        row(stock, 9).findViewById(R.id.add_item_to_cart).performClick(); // Carrier Bag at 0
        assertPriceAskedAndNothingAdded("[Soda 500ml x2]", "2", "KES 120.00");

        // The same rule is checked through a category list, whose rows use a different adapter.
        MainActivity.switchContent(R.id.frag_container, "HomeFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        row((RecyclerView) activity.findViewById(R.id.home_category_recycler), 2).performClick(); // Household
        settle();
        RecyclerView household = activity.findViewById(R.id.category_product_recycler); // ProductListAdapter
        View soap = row(household, 0); // Bar Soap 800g at 120
        soap.findViewById(R.id.add_item_to_cart).performClick();
        soap.findViewById(R.id.add_item_to_cart).performClick();
        assertEquals("[Soda 500ml x2, Bar Soap 800g x2]", cart());
        assertEquals("2", text(soap, R.id.iteam_amount));
        // 120 for the sodas plus 2 x 120 for the soap gives 360 over four units.
        assertBar("4", "KES 360.00");
        row(household, 2).findViewById(R.id.add_item_to_cart).performClick(); // Carrier Bag
        assertPriceAskedAndNothingAdded("[Soda 500ml x2, Bar Soap 800g x2]", "4", "KES 360.00");
    }

    @Test
    public void cartPlusMinusAndRemoveChangeLinesUntilTheEmptyCartResetsTheBar() {
        add(0, 2); // Soda 500ml at 60
        add(1, 1); // Tea Leaves 250g at 150
        RecyclerView lines = openCart();
        // With lines in the cart the bar reads Checkout; it goes back to View cart once the cart
        // is empty.
        assertEquals("Checkout", MainActivity.tvCheckout.getText().toString());
        assertEquals("[Soda 500ml x2, Tea Leaves 250g x1]", shown(lines));
        // At 60 and 150 the cart holds three units worth 2 x 60 + 150 = 270.
        assertBar("3", "KES 270.00");

        View soda = row(lines, 0);
        soda.findViewById(R.id.add_item_to_cart).performClick();
        assertEquals("[Soda 500ml x3, Tea Leaves 250g x1]", cart());
        assertEquals("3", text(soda, R.id.iteam_amount));
        // One more soda gives 3 x 60 + 150 = 330.
        assertBar("4", "KES 330.00");
        soda.findViewById(R.id.remove_item_cart).performClick();
        assertEquals("2", text(soda, R.id.iteam_amount));
        assertBar("3", "KES 270.00");

        View teaMinus = row(lines, 1).findViewById(R.id.remove_item_cart); // Tea at one unit
        teaMinus.performClick();
        teaMinus.performClick(); // a second tap, on the line already gone, changes nothing
        // A removed row disappears only after the layout pass, so the shown lines are read after
        // relayout.
        relayout();
        assertEquals("[Soda 500ml x2]", cart());
        assertEquals("[Soda 500ml x2]", shown(lines));
        assertBar("2", "KES 120.00");

        View sodaRemove = row(lines, 0).findViewById(R.id.remove_cart_item);
        sodaRemove.performClick();
        sodaRemove.performClick(); // a double tap removes the line once
        relayout();
        assertEquals("[]", cart());
        // An empty cart hides the list and shows the no-data view in its place.
        assertEquals(View.GONE, lines.getVisibility());
        assertEquals(View.VISIBLE, cartScreen().getView().findViewById(R.id.default_nodata).getVisibility());
        assertEquals("View cart", MainActivity.tvCheckout.getText().toString());
        assertBar("0", "KES 0.00");
    }

    @Test
    public void aFailedStockCheckLeavesTheDetailsAddButtonUsable() {
        row(openStockList(), 1).performClick(); // Tea Leaves 250g at 150
        settle();
        View add = activity.getSupportFragmentManager().findFragmentByTag("ProductDetailsFragment").getView().findViewById(R.id.add_item);
        // With the proxy pointed at a closed port, the add's stock check fails; the button must
        // come back enabled and the cart must stay empty.
        serverReachable(false);
        add.performClick();
        settle();
        serverReachable(true);
        assertTrue(add.isEnabled());
        assertEquals("[]", cart());
        // Once the server is reachable again, the same button adds one unit at 150.
        add.performClick();
        settle();
        assertEquals("[Tea Leaves 250g x1]", cart());
        assertBar("1", "KES 150.00");
    }

    @Test
    public void draggingALineByItsPictureReordersTheCartAndItsControlsFollowIt() throws Exception {
        add(0, 1); // Soda 500ml at 60
        add(1, 2); // Tea Leaves 250g at 150
        add(2, 1); // Mango Juice 1L at 180
        RecyclerView lines = openCart();
        RecyclerView.ViewHolder soda = lines.findViewHolderForAdapterPosition(0);

        // A touch on the picture starts the drag; the callback moves the line as the finger passes Tea, then drops it.
        soda.itemView.findViewById(R.id.product_thumb).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A touch on the picture marks the row as picked with a light grey background.
        assertEquals(Color.LTGRAY, ((ColorDrawable) soda.itemView.getBackground()).getColor());
        ItemTouchHelper.Callback drag = dragCallback();
        // onMove returns true when it moved the line, here from position 0 to position 1.
        assertTrue(drag.onMove(lines, soda, lines.findViewHolderForAdapterPosition(1)));
        drag.clearView(lines, soda);
        // Dropping clears the highlight to colour 0, which is fully transparent.
        assertEquals(0, ((ColorDrawable) soda.itemView.getBackground()).getColor());
        relayout();
        assertEquals("[Tea Leaves 250g x2, Soda 500ml x1, Mango Juice 1L x1]", cart());
        assertEquals("[Tea Leaves 250g x2, Soda 500ml x1, Mango Juice 1L x1]", shown(lines));

        // The moved rows' "+", "-" and remove act on their own lines.
        soda.itemView.findViewById(R.id.add_item_to_cart).performClick();
        assertEquals("[Tea Leaves 250g x2, Soda 500ml x2, Mango Juice 1L x1]", cart());
        relayout();
        // Tea is now first, so its minus takes it from 2 to 1.
        row(lines, 0).findViewById(R.id.remove_item_cart).performClick();
        assertEquals("[Tea Leaves 250g x1, Soda 500ml x2, Mango Juice 1L x1]", cart());
        relayout();
        // Removing the top line drops Tea whatever its quantity.
        row(lines, 0).findViewById(R.id.remove_cart_item).performClick();
        relayout();
        assertEquals("[Soda 500ml x2, Mango Juice 1L x1]", cart());
        assertEquals("[Soda 500ml x2, Mango Juice 1L x1]", shown(lines));
        // 2 x 60 + 180 = 300 over three units.
        assertBar("3", "KES 300.00");
    }

    @Test
    public void checkoutRecordsTheSaleForTheCustomerAndClearsTheCart() {
        // Today's report is read before and after, so the test checks the increase rather than
        // whatever figure the seed already holds.
        String[] before = todaysReport();
        add(0, 2); // Soda 500ml: 2 x 60, bought at 45
        row(openStockList(), 1).performClick(); // Tea Leaves 250g: 150, bought at 118, held on its details
        settle();
        // Tea is added from its details screen, so both add paths feed the same checkout.
        activity.getSupportFragmentManager().findFragmentByTag("ProductDetailsFragment").getView().findViewById(R.id.add_item).performClick();
        settle();
        openCart();
        // The customer pays 100 of the 270, which leaves 170 on credit.
        AlertDialog dialog = checkoutDialog("Mary Wanjiru", "+254722000199", "100");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("[]", cart());
        assertEquals("View cart", MainActivity.tvCheckout.getText().toString());
        assertBar("0", "KES 0.00");

        View sale = saleOf("Mary Wanjiru");
        // A partly paid sale is listed as Pending.
        assertEquals("KES 270.00", text(sale, R.id.txt_order_amount));
        assertEquals("Pending", text(sale, R.id.txt_order_status));

        MainActivity.switchContent(R.id.frag_container, "CustomersFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        rowWith(activity.findViewById(R.id.recycler_view_my_customers), R.id.tvCustomername, "CUSTOMER NAME: Mary Wanjiru")
                .findViewById(R.id.view_customer_pendings).performClick();
        settle();
        Fragment credits = activity.getSupportFragmentManager().findFragmentByTag("CustomerOrdersFragment");
        assertEquals("KES 170.00", text(credits.getView(), R.id.grantTotal)); // 270 - 100 paid
        assertEquals(1, ((RecyclerView) credits.getView().findViewById(R.id.recycler_view_my_orders)).getAdapter().getItemCount());

        String[] after = todaysReport();
        // The sales total rises by the 270 checked out.
        assertEquals(money(before[0]) + 270, money(after[0]), 0.001);
        assertEquals(money(before[1]) + 2 * 45 + 118, money(after[1]), 0.001); // cost of sales from the buying prices

        RecyclerView stock = openStockList(); // lowered by exactly what was sold
        // 46 and 29 are the seed's 48 and 30, less the 2 sodas and the 1 tea sold.
        assertEquals("46 Available", text(row(stock, 0), R.id.change_qty));
        assertEquals("29 Available", text(row(stock, 1), R.id.change_qty));
    }

    @Test
    public void checkoutStatusFollowsThePaymentAndAnEmptyNameSendsNothing() {
        add(0, 1); // Soda 500ml at 60
        openCart();
        // A name made of spaces counts as empty, so no request may reach the server, and the
        // dialog stays open with an error.
        AlertDialog dialog = checkoutDialog("  ", "", "60");
        // answered() counts the server's replies; an unchanged count after settle shows that no
        // request went out.
        int before = server.answered();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("a request was sent", before, server.answered());
        assertTrue(dialog.isShowing());
        assertEquals("Customer name is required", ((EditText) dialog.findViewById(R.id.edt_checkout_name)).getError().toString());
        assertEquals("[Soda 500ml x1]", cart());

        ((EditText) dialog.findViewById(R.id.edt_checkout_name)).setText("Otieno Paid");
        // With 60 paid of 60, this sale should be listed as Paid.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        add(1, 1); // Tea Leaves 250g at 150
        openCart();
        // With nothing paid, the 150 sale is listed as Not paid.
        checkoutDialog("Otieno Owes", "", "").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals("Paid", text(saleOf("Otieno Paid"), R.id.txt_order_status));
        View owed = saleOf("Otieno Owes");
        assertEquals("Not paid", text(owed, R.id.txt_order_status));
        assertEquals("KES 150.00", text(owed, R.id.txt_order_amount));
    }

    /** Taps the bar (reading "Checkout") and fills the dialog it opens. */
    private AlertDialog checkoutDialog(String name, String phone, String paid) {
        // Confirms that the tap below should open the dialog and not the cart, which the same tap
        // opens while the bar reads View cart.
        assertEquals("Checkout", MainActivity.tvCheckout.getText().toString());
        MainActivity.relativeLayout.performClick();
        // The newest dialog shown is taken as the checkout form.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_checkout_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.edt_checkout_phone)).setText(phone);
        ((EditText) dialog.findViewById(R.id.edt_checkout_paid)).setText(paid);
        return dialog;
    }

    /** The sales list's row of the customer's sale. */
    private View saleOf(String customer) {
        MainActivity.switchContent(R.id.frag_container, "OrdersFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        // Rows are matched by customer name, so each test uses a name of its own.
        return rowWith(activity.findViewById(R.id.recycler_view_my_orders), R.id.customername, customer);
    }

    /** Today's report's Sales tab: {total, cost of sales}. */
    private String[] todaysReport() {
        Bundle bundle = new Bundle();
        bundle.putString("type", "today");
        MainActivity.switchContent(R.id.frag_container, "ReportOverviewFragment", activity, MainActivity.AnimationType.SLIDE_DOWN, bundle);
        settle();
        relayout();
        // The pager builds its tabs in the layout pass, so a second settle waits for the requests
        // those tabs start.
        settle();
        // Only the AnalyseFragment tab carries the two sale figures.
        for (Fragment tab : activity.getSupportFragmentManager().findFragmentByTag("ReportOverviewFragment").getChildFragmentManager().getFragments()) {
            if (tab instanceof AnalyseFragment) {
                return new String[]{text(tab.getView(), R.id.txt_order_sale_amount), text(tab.getView(), R.id.txt_order_c_sale)};
            }
        }
        throw new AssertionError("no Sales tab");
    }

    private static double money(String shown) {
        // Strips the currency and the thousands commas: "KES 1,270.00" becomes 1270.0.
        return Double.parseDouble(shown.replace("KES", "").replace(",", "").trim());
    }

    private void assertPriceAskedAndNothingAdded(String cart, String count, String total) {
        // The MaterialDialog's title is the only sign that the price prompt opened; dismissing it
        // must add nothing.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("SELLING PRICE", dialog.getTitleView().getText().toString());
        dialog.dismiss();
        assertEquals(cart, cart());
        assertBar(count, total);
    }

    private static void assertBar(String count, String total) {
        // The bar's views are static on MainActivity, so they are read without going through the
        // activity.
        assertEquals(count, MainActivity.itemCountTextView.getText().toString());
        assertEquals(total, MainActivity.checkOutAmount.getText().toString());
    }

    /** The cart's ItemTouchHelper callback, which the helper calls as a finger drags a line. */
    private ItemTouchHelper.Callback dragCallback() throws Exception {
        // Both fields are private, so the callback is reached by reflection; if either field is
        // renamed, the test fails here first.
        Field helper = MyCartFragment.class.getDeclaredField("mItemTouchHelper");
        helper.setAccessible(true);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        // callback.get reads mCallback from the helper that helper.get took from the cart
        // fragment.
        return (ItemTouchHelper.Callback) callback.get(helper.get(cartScreen()));
    }

    private RecyclerView openStockList() {
        MainActivity.switchContent(R.id.frag_container, "SearchProductFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        // The cart screen uses the same list id, so this lookup is made right after the switch.
        return activity.findViewById(R.id.product_list_recycler_view);
    }

    /** Taps the add button of the stock list's row. */
    private void add(int position, int taps) {
        // The row is scrolled into view once and then tapped the given number of times; each tap
        // adds one unit.
        View row = row(openStockList(), position);
        for (int i = 0; i < taps; i++) {
            row.findViewById(R.id.add_item_to_cart).performClick();
        }
    }

    /** Opens the cart as a tap on the bar ("View cart") does. */
    private RecyclerView openCart() {
        assertEquals("View cart", MainActivity.tvCheckout.getText().toString());
        MainActivity.relativeLayout.performClick();
        settle();
        // relayout lets the cart list lay out its rows before the caller reads them.
        relayout();
        return cartScreen().getView().findViewById(R.id.product_list_recycler_view);
    }

    private Fragment cartScreen() {
        Fragment cart = activity.getSupportFragmentManager().findFragmentByTag("ShoppingListFragment");
        // The tag finds the fragment, but it must be a MyCartFragment for dragCallback to read its
        // helper.
        assertTrue(cart instanceof MyCartFragment);
        return cart;
    }

    /** The cart's lines as "name xquantity". */
    private static String cart() {
        List<String> lines = new ArrayList<>();
        // Reads the shared cart, not the screen, so it shows the model even while the list has not
        // yet been laid out again.
        for (Product p : GlobaDataHolder.getGlobaDataHolder().getShoppingList()) {
            lines.add(p.getProduct_name() + " x" + p.getQuantity());
        }
        return lines.toString();
    }

    /** The lines the cart screen shows, in order, as "name xquantity". */
    private static String shown(RecyclerView list) {
        List<String> lines = new ArrayList<>();
        // Each row is scrolled into view by row before it is read, since only laid-out rows have
        // holders.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            lines.add(text(row, R.id.item_name) + " x" + text(row, R.id.iteam_amount));
        }
        return lines.toString();
    }

    /** The row whose text view reads the text, scrolled into view. */
    private static View rowWith(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (text.equals(text(row, id))) return row;
        }
        // When no row matches, the test fails with the text it was looking for.
        throw new AssertionError("no row reads " + text);
    }

    /** The row's view at an adapter position, scrolled into view by the window's layout pass. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // findViewHolderForAdapterPosition returns only rows already laid out, so the scroll needs
        // a layout pass first; the tall screen qualifier lets all the cart lines fit.
        relayout();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Runs the frames due, so the window lays out what changed, as before any next tap. */
    private static void relayout() {
        // 100 ms of main looper time runs the frame callbacks and the posted layout work due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
