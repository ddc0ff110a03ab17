/*
 * Robolectric tests drive MainActivity, and separately CustomerOrders, through customers, sales, a
 * sale's details, and the payment, receipt and rider-rating dialogs, then check views, toasts and
 * PrefManager against the seeded sales. Each test starts a signed-in activity, moves between
 * screens with MainActivity.switchContent or row clicks, and calls settle() before reading
 * results. Lists are laid out tall enough that every row has a view holder, so row() and
 * rowTexts() can read any position. Several tests bind one reused or spare holder to other
 * positions, sometimes while an answer is still awaited, to check that a row shows and acts on
 * only the sale it is bound to.
 */
package com.galdenor.dukacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Customers, sales, a sale's details, payments, confirming receipt, a customer's own screen, rating a rider. */
public class SalesTest extends AppTest {

    @Test
    public void customersOpenTheirOrdersAndCreditsAndTheSearchNarrowsBySaleId() {
        // The list starts with Jane, so position 1 below is Peter Kamau, whose "all" and
        // "pendings" links are clicked.
        MainActivity activity = start();
        MainActivity.switchContent(R.id.frag_container, "CustomersFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        assertEquals("TOTAL CUSTOMERS: 4", text(activity.findViewById(R.id.grantTotalcustomers)));
        RecyclerView customers = laidOut(activity, R.id.recycler_view_my_customers);
        assertEquals(Arrays.asList("CUSTOMER NAME: Jane Achieng", "CUSTOMER NAME: Peter Kamau", "CUSTOMER NAME: Grace Mutua",
                "CUSTOMER NAME: Walk-in customer"), rowTexts(customers, R.id.tvCustomername));

        // Peter's sales: 103 and 105 paid with delivery 100 and 150, 110 owes 410, 114 paid.
        row(customers, 1).findViewById(R.id.view_customer_all).performClick();
        settle();
        assertTrue(shown(activity) instanceof CustomerOrdersFragment);
        assertEquals("Peter Kamau's Orders", activity.getSupportActionBar().getTitle().toString());
        RecyclerView orders = laidOut(activity, R.id.recycler_view_my_orders);
        assertEquals(Arrays.asList("SALE ID: 103", "SALE ID: 105", "SALE ID: 110", "SALE ID: 114"), rowTexts(orders, R.id.tvOrderID));
        // The asserted 660 equals the seeded 100 + 150 delivery plus the 410 owed, so paid sales
        // without delivery add nothing to it.
        assertEquals("KES 660.00", text(activity.findViewById(R.id.grantTotal)));
        // The check runs on this customer's four sales, so Track must appear only on 103 and Rate
        // rider only on 105 here.
        assertLinksOfEachSale(orders);

        ((EditText) activity.findViewById(R.id.searchorder)).setText("11");
        // The filter matches anywhere in the id: "11" keeps 110 and 114 and drops 103 and 105.
        assertEquals(Arrays.asList("SALE ID: 110", "SALE ID: 114"), rowTexts(laidOut(activity, R.id.recycler_view_my_orders), R.id.tvOrderID));
        ((EditText) activity.findViewById(R.id.searchorder)).setText("");
        // An empty query brings back all four sales rather than none.
        assertEquals(4, laidOut(activity, R.id.recycler_view_my_orders).getAdapter().getItemCount());
        // A row's "Details" link opens its own sale, not the row bound last.
        row(laidOut(activity, R.id.recycler_view_my_orders), 0).findViewById(R.id.txt_order_reorder).performClick();
        settle();
        // The details screen shows the id of the row that was clicked, here position 0, sale 103.
        assertEquals("SALE ID: 103", text(activity.findViewById(R.id.prevOrderID)));

        // The credits link is reached from the customers list again, so the list is switched back
        // before clicking.
        MainActivity.switchContent(R.id.frag_container, "CustomersFragment", activity, MainActivity.AnimationType.SLIDE_UP, null);
        settle();
        row(laidOut(activity, R.id.recycler_view_my_customers), 1).findViewById(R.id.view_customer_pendings).performClick();
        settle();
        assertEquals("Peter Kamau's Credits", activity.getSupportActionBar().getTitle().toString());
        orders = laidOut(activity, R.id.recycler_view_my_orders);
        // Only 110 still owes money, so it is the one credit. Its row amount and the grand total
        // are both the 410 owed, not the sale's full price.
        assertEquals(Arrays.asList("SALE ID: 110"), rowTexts(orders, R.id.tvOrderID));
        assertEquals(Arrays.asList("KES 410.00"), rowTexts(orders, R.id.txt_order_amount));
        assertEquals("KES 410.00", text(activity.findViewById(R.id.grantTotal)));
        // Its "Details" link opens that sale, with what it owes.
        row(orders, 0).findViewById(R.id.txt_order_reorder).performClick();
        settle();
        assertEquals("SALE ID: 110", text(activity.findViewById(R.id.prevOrderID)));
        // The details screen shows the pending amount as a bare number, without the "KES" and
        // decimals of the list rows.
        assertEquals("410", text(activity.findViewById(R.id.pendingamount)));
    }

    @Test
    public void salesAreListedNewestFirstColouredByPaymentAndOpenTheirDetails() {
        MainActivity activity = start();
        RecyclerView sales = sales(activity);
        // The first three ids are left out because their relative order can vary; the thirteen
        // older sales must appear exactly in this order.
        List<String> ids = rowTexts(sales, R.id.ordertxtid);
        // Today's three sales may share a time early in the day; the older ones have a fixed order.
        assertEquals(Arrays.asList("104", "105", "106", "107", "108", "109", "111", "110", "112", "113", "115", "114", "116"),
                ids.subList(3, ids.size()));
        List<String> dates = rowTexts(sales, R.id.txtOrderDate), newestFirst = new ArrayList<>(dates);
        // Sorting a copy of the shown date texts in reverse string order must give back the shown
        // order, which checks newest-first across all rows.
        newestFirst.sort((a, b) -> b.compareTo(a));
        assertEquals(newestFirst, dates);

        // Positions come from the shown ids, so the checks hold whatever order today's three sales
        // take.
        int i = ids.indexOf("101"); // paid
        assertEquals(color(R.color.main_color_green_one), leftColor(row(sales, i)));
        assertEquals("Paid", text(row(sales, i).findViewById(R.id.txt_order_status)));
        assertEquals(color(R.color.amber), leftColor(row(sales, ids.indexOf("102")))); // part paid
        assertEquals(color(R.color.transit), leftColor(row(sales, ids.indexOf("103")))); // paid, on its way
        assertEquals(color(R.color.colorPrimary), leftColor(row(sales, ids.indexOf("104")))); // not paid
        assertEquals("Not paid", text(row(sales, ids.indexOf("104")).findViewById(R.id.txt_order_status)));
        assertLinksOfEachSale(sales);

        // A row's "Details" link opens its own sale, as a tap on the row does.
        row(sales, ids.indexOf("104")).findViewById(R.id.txt_order_reorder).performClick();
        settle();
        assertTrue(shown(activity) instanceof OrderDetailsFragment);
        assertEquals("SALE ID: 104", activity.getSupportActionBar().getTitle().toString());
        // Sale 104 is unpaid, and its details open with 330 pending.
        assertEquals("330", text(activity.findViewById(R.id.pendingamount)));
    }

    @Test
    public void saleDetailsShowItemsTotalsAndStatusAndAnItemOpensItsProduct() {
        MainActivity activity = start();
        openSale(activity, "102"); // Maize Flour 2 x 210, Bar Soap 1 x 120; 300 paid
        assertEquals("SALE ID: 102", text(activity.findViewById(R.id.prevOrderID)));
        assertEquals("Status: Pending", text(activity.findViewById(R.id.txtConfirmOrder)));
        // 240 pending is the 540 total less the 300 already paid.
        assertEquals("240", text(activity.findViewById(R.id.pendingamount)));
        // 540 is Maize Flour 2 × 210 = 420 plus Bar Soap 1 × 120.
        assertEquals("2 Products. Total: KES 540.00", text(activity.findViewById(R.id.titleProducts)));
        RecyclerView items = laidOut(activity, R.id.product_list_recycler_view);
        assertEquals(Arrays.asList("Maize Flour 2kg", "Bar Soap 800g"), rowTexts(items, R.id.item_name1));
        assertEquals(Arrays.asList("Quantity Sold: 2", "Quantity Sold: 1"), rowTexts(items, R.id.change_qty1));
        // Maize Flour's line shows no VAT while Bar Soap's 120 line shows 19.20, so the figures
        // come from each item's own rate and not one rate for the whole sale.
        assertEquals(Arrays.asList("VAT KES 0.00  ", "VAT KES 19.20  "), rowTexts(items, R.id.txtVat1)); // each line's own rate
        View pay = activity.findViewById(R.id.pay);
        assertTrue(pay.isShown());
        assertTrue(pay.isClickable());

        // Tapping the Bar Soap row opens that product, passing its stock id "8" as the "stockID"
        // argument.
        row(items, 1).performClick();
        settle();
        assertTrue(shown(activity) instanceof ProductDetailsFragment);
        assertEquals("8", shown(activity).getArguments().getString("stockID"));

        // A paid sale opens with "pay" hidden; once the stand-in's check says paid it reads "Paid" and does nothing.
        MainActivity.switchContent(R.id.frag_container, "OrdersFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        RecyclerView sales = laidOut(activity, R.id.recycler_view_my_orders);
        row(sales, rowTexts(sales, R.id.ordertxtid).indexOf("106")).performClick();
        // Running the pending transaction without settling shows the details screen before any
        // answer arrives, when "pay" must still be hidden.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.GONE, activity.findViewById(R.id.pay).getVisibility());
        // After settle() the paid answer has arrived, so the button reads "Paid" and is no longer
        // clickable.
        settle();
        pay = activity.findViewById(R.id.pay);
        assertEquals("Paid", text(pay));
        assertFalse(pay.isClickable());
    }

    @Test
    public void anItemsHeartIsRedOnlyWhileItsProductIsOnTheWishlist() {
        MainActivity activity = start();
        openSale(activity, "102");
        RecyclerView items = laidOut(activity, R.id.product_list_recycler_view);
        // Position 1 is Bar Soap. After the tap and settle(), only that row's heart turns red.
        row(items, 1).findViewById(R.id.favorite_icon1).performClick(); // Bar Soap
        settle();
        assertTrue(isRed(row(items, 1)));
        assertFalse(isRed(row(items, 0)));

        // One row reused for each item in turn, as scrolling does; last, moved on from Bar Soap
        // before the answer for Bar Soap came.
        RecyclerView.Adapter adapter = items.getAdapter();
        // A fresh holder of view type 0 stands in for a row recycled by scrolling.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(items, 0);
        adapter.bindViewHolder(reused, 1);
        settle();
        assertTrue(isRed(reused.itemView));
        adapter.bindViewHolder(reused, 0);
        settle();
        assertFalse(isRed(reused.itemView));
        // Binding Bar Soap and then Maize Flour without settling means the wishlist answer for Bar
        // Soap comes while the holder already shows Maize Flour, and it must not paint that row
        // red.
        adapter.bindViewHolder(reused, 1);
        adapter.bindViewHolder(reused, 0);
        settle();
        assertFalse(isRed(reused.itemView));

        // Bar Soap is on the wishlist from the first tap, so this tap removes it: the toast
        // confirms and the heart is no longer red.
        row(items, 1).findViewById(R.id.favorite_icon1).performClick(); // a second tap takes it off
        settle();
        assertEquals("Removed from your wishlist", ShadowToast.getTextOfLatestToast());
        assertFalse(isRed(row(items, 1)));
    }

    @Test
    public void aPaymentWithTheChosenMethodLowersThePendingAmount() {
        MainActivity activity = start();
        openSale(activity, "102");
        activity.findViewById(R.id.pay).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog carries the id of the sale whose details were open.
        assertEquals("102", text(dialog.findViewById(R.id.txt_order_id_active)));
        Spinner methods = dialog.findViewById(R.id.spinner_pay_method_pending);
        // Three methods in this order; selecting position 0 picks "Till".
        assertEquals(3, methods.getAdapter().getCount());
        assertEquals(Arrays.asList("Till", "Mobile Money", "Cash"),
                Arrays.asList(methods.getAdapter().getItem(0), methods.getAdapter().getItem(1), methods.getAdapter().getItem(2)));
        methods.setSelection(0);
        // More than is owed: the stand-in's refusal shows.
        ((EditText) dialog.findViewById(R.id.amountgiven_pending)).setText("1000");
        // 1000 is more than the 240 owed, so the server's refusal arrives as a toast and the
        // pending amount is left as it was.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("That is more than is owed", ShadowToast.getTextOfLatestToast());

        // The dialog is opened again for a valid payment, and 100 is then sent.
        activity.findViewById(R.id.pay).performClick();
        settle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.amountgiven_pending)).setText("100");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // Reopening the sale reloads it: 240 owed less the 100 paid leaves 140.
        openSale(activity, "102");
        assertEquals("140", text(activity.findViewById(R.id.pendingamount)));

        // Jane's credits: 102 now owes 140, 107 owes 260 plus 100 delivery, 115 owes 300.
        MainActivity.switchContent(R.id.frag_container, "CustomersFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        row(laidOut(activity, R.id.recycler_view_my_customers), 0).findViewById(R.id.view_customer_pendings).performClick();
        settle();
        RecyclerView credits = laidOut(activity, R.id.recycler_view_my_orders);
        // Credit rows are looked up by sale id, since their positions are not fixed.
        assertEquals("KES 140.00", rowTexts(credits, R.id.txt_order_amount).get(rowTexts(credits, R.id.ordertxtid).indexOf("102")));
        assertEquals("KES 360.00", rowTexts(credits, R.id.txt_order_amount).get(rowTexts(credits, R.id.ordertxtid).indexOf("107")));
        // 800 is 140 for 102, plus 360 for 107 (260 owed and 100 delivery), plus 300 for 115.
        assertEquals("KES 800.00", text(activity.findViewById(R.id.grantTotal)));
    }

    @Test
    public void confirmingReceiptMarksTheSaleReceived() {
        MainActivity activity = start();
        // An in-transit sale shows "Confirm Receipt" instead of a status, and that text is the
        // control that opens the confirmation.
        openSale(activity, "103"); // in transit
        TextView status = activity.findViewById(R.id.txtConfirmOrder);
        assertEquals("Confirm Receipt", text(status));
        status.performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Accepting the MaterialDialog sends the confirmation. After settle() the same TextView
        // reads "Status: Received".
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals("Status: Received", text(status));

        // Delivered now at the stand-in: its row offers to rate the rider.
        RecyclerView sales = sales(activity);
        assertTrue(row(sales, rowTexts(sales, R.id.ordertxtid).indexOf("103")).findViewById(R.id.txt_rate_rider).isShown());
    }

    @Test
    public void leavingASaleBeforeItsConfirmationIsAnsweredStillConfirmsIt() {
        MainActivity activity = start();
        openSale(activity, "103");
        // The confirmation is accepted here, but nothing is settled until the screen has been
        // replaced.
        activity.findViewById(R.id.txtConfirmOrder).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MainActivity.switchContent(R.id.frag_container, "OrdersFragment", activity, MainActivity.AnimationType.SLIDE_UP, null);
        activity.getSupportFragmentManager().executePendingTransactions(); // left before the answer comes
        settle();
        RecyclerView sales = sales(activity);
        // Even after the details fragment is gone, the answer is applied: sale 103 now offers
        // rider rating.
        assertTrue(row(sales, rowTexts(sales, R.id.ordertxtid).indexOf("103")).findViewById(R.id.txt_rate_rider).isShown());
    }

    @Test
    public void aCustomersOwnScreenListsTheirSalesAndTheUpArrowClosesIt() {
        signIn();
        // The customer is chosen before the activity is built, because setup() creates it and
        // loads that customer's sales.
        Common.activecustomer = "2";
        ActivityController<CustomerOrders> controller = Robolectric.buildActivity(CustomerOrders.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerOrders.class)).setup();
        settle();
        CustomerOrders screen = controller.get();
        RecyclerView orders = (RecyclerView) screen.findViewById(R.id.recycler_view_my_orders);
        layOut(orders);
        // These are the same four sales as Peter Kamau's list above.
        assertEquals(Arrays.asList("103", "105", "110", "114"), rowTexts(orders, R.id.ordertxtid));
        // clickMenuItem returns true only if the up arrow was handled, and handling it finishes
        // the screen.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theRiderOfADeliveredSaleIsRatedOnce() {
        MainActivity activity = start();
        RecyclerView sales = sales(activity);
        // Sale 105 is delivered and unrated, so its rate link shows.
        View rate = row(sales, rowTexts(sales, R.id.ordertxtid).indexOf("105")).findViewById(R.id.txt_rate_rider);
        assertTrue(rate.isShown());
        // Sent without stars, the stand-in's refusal shows and the sale stays unrated.
        rate.performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sending with no stars set brings the server's refusal, and PrefManager does not mark 105
        // as rated.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Choose from one to five stars", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefManager.getRated("105"));

        // The spare holder for 107 is created before the click so that binding it just after the
        // click reuses a row the way scrolling would.
        Runnable bind107 = rowBinder(sales, "107");
        rate.performClick();
        // The dialog must still name 105's rider and rate 105, not the row bound last.
        bind107.run(); // another sale's row is bound before the request goes out
        settle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate Otieno Ouma", text(dialog.findViewById(R.id.dialogTitle)));
        ((RatingBar) dialog.findViewById(R.id.ratingBarDialog)).setRating(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Thank you for rating Otieno Ouma", ShadowToast.getTextOfLatestToast());
        // A successful rating is recorded in PrefManager under the sale id. Reloading the list
        // then hides that sale's rate link.
        assertTrue(PrefManager.getRated("105"));
        sales = sales(activity);
        assertFalse(row(sales, rowTexts(sales, R.id.ordertxtid).indexOf("105")).findViewById(R.id.txt_rate_rider).isShown());

        // A customer's sales offer the same for their delivered sale, naming its own rider.
        MainActivity.switchContent(R.id.frag_container, "CustomersFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        // Position 0 is Jane, whose delivered sale 107 offers rider rating.
        row(laidOut(activity, R.id.recycler_view_my_customers), 0).findViewById(R.id.view_customer_all).performClick();
        settle();
        RecyclerView orders = laidOut(activity, R.id.recycler_view_my_orders);
        Runnable bind102 = rowBinder(orders, "102");
        row(orders, rowTexts(orders, R.id.ordertxtid).indexOf("107")).findViewById(R.id.txt_rate_rider).performClick();
        // Binding 102 right after the click must not change whose rider the dialog names.
        bind102.run();
        settle();
        assertEquals("Rate Wafula Simiyu", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)));
    }

    // ---- helpers ----

    /** One row reused for every sale of the list in turn (as scrolling does) shows only that sale's links. */
    private static void assertLinksOfEachSale(RecyclerView list) {
        // One holder is bound to each position in turn without re-laying out the list, so any link
        // left visible from an earlier sale would fail the check.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder reused = adapter.createViewHolder(list, 0);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.bindViewHolder(reused, i);
            String id = text(reused.itemView.findViewById(R.id.ordertxtid));
            // The failure message names the sale; the expected visibility is true only for the
            // listed ids.
            assertEquals("Track on " + id, id.equals("103"), reused.itemView.findViewById(R.id.txt_order_track).getVisibility() == View.VISIBLE);
            assertEquals("Rate rider on " + id, id.equals("105") || id.equals("107"),
                    reused.itemView.findViewById(R.id.txt_rate_rider).getVisibility() == View.VISIBLE);
        }
    }

    /** Readies a spare holder for the row of that sale; running it binds the row there, as scrolling does. */
    private static Runnable rowBinder(RecyclerView list, String orderId) {
        // The position is read from the laid-out rows when the binder is made, so later order
        // changes do not move it.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder spare = adapter.createViewHolder(list, 0);
        int position = rowTexts(list, R.id.ordertxtid).indexOf(orderId);
        return () -> adapter.bindViewHolder(spare, position);
    }

    /**
     * The user is signed in before MainActivity starts, and pending work is settled before any
     * view is read.
     */
    private static MainActivity start() {
        signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static RecyclerView sales(MainActivity activity) {
        // Switching to the sales list every time gives a freshly loaded list, which is how the
        // tests see changes made on the server.
        MainActivity.switchContent(R.id.frag_container, "OrdersFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        return laidOut(activity, R.id.recycler_view_my_orders);
    }

    /** Opens a sale's details from the sales list, as a tap on its row does. */
    private static void openSale(MainActivity activity, String orderId) {
        RecyclerView sales = sales(activity);
        // indexOf returns -1 for an id that is not listed, so row() then fails instead of opening
        // another sale.
        row(sales, rowTexts(sales, R.id.ordertxtid).indexOf(orderId)).performClick();
        settle();
    }

    private static Fragment shown(MainActivity activity) {
        // This is whatever fragment is currently in the main container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    private static RecyclerView laidOut(MainActivity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Lists are laid out before reading rows, because a RecyclerView creates holders only
        // during layout.
        layOut(list);
        return list;
    }

    /** Lays the list out tall enough to hold every row. */
    private static void layOut(RecyclerView list) {
        // The 20000-pixel exact height is large enough for every row of these lists to get a bound
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position without a laid-out holder,
        // so this throws if layOut was not run first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Every row's text is read in adapter order, so list positions and indexes in the result
        // match.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(text(row(list, i).findViewById(textId)));
        return texts;
    }

    private static String text(View view) {
        // The view must be a TextView, and the text is returned as shown, including its prefixes.
        return ((TextView) view).getText().toString();
    }

    private static boolean isRed(View item) {
        // The heart is red only if its drawable was created from R.drawable.ic_heart_red.
        return shadowOf(((ImageView) item.findViewById(R.id.favorite_icon1)).getDrawable()).getCreatedFromResId() == R.drawable.ic_heart_red;
    }

    private static int leftColor(View row) {
        // The row's left strip carries the payment colour as a ColorDrawable background.
        return ((ColorDrawable) row.findViewById(R.id.viewCardLeft).getBackground()).getColor();
    }

    private static int color(int id) {
        // Colours are resolved from the app's resources, so the comparison is with the exact int
        // the rows set.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }
}
