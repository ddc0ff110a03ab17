/*
 * Drives MainActivity under Robolectric through the stock list, category lists and product
 * details, then checks what rows, dialogs, toasts and cart totals show after each tap. Every test
 * starts from a signed-in activity with an empty cart, built in openMain. The helpers switch
 * fragments with MainActivity.switchContent, run the main looper, and force a fixed-size measure
 * and layout so that RecyclerView binds rows synchronously. Rows are looked up by adapter position
 * after scrolling; a height of 100 shows one row at a time, so holders get reused for other
 * products. Value edits go through the latest dialog, and waitFor polls until delayed adapter work
 * shows up in a row.
 */
package com.galdenor.dukacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The stock list and search, row updates, wishlist, product details and reviews. */
public class StockTest extends AppTest {
    /**
     * Rebuilt for each test by openMain, so no view or fragment carries over between tests.
     */
    private MainActivity activity;

    @Before
    public void openMain() {
        signIn();
        // The cart is reached through static GlobaDataHolder calls rather than through the
        // activity, so it is emptied here; otherwise lines from an earlier test would change the
        // counts and totals asserted below.
        GlobaDataHolder.clearCart();
        // setup() takes the activity through create, start and resume, so its fragment container
        // is ready before any switchContent call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @Test
    public void stockListShowsEveryProductAndSearchNarrowsByName() {
        RecyclerView list = openStockList();
        // The unfiltered list holds 12 products, and positions 0 to 11 are used throughout this
        // class.
        assertEquals(12, list.getAdapter().getItemCount());
        View soda = row(list, 0);
        assertEquals("Soda 500ml", text(soda, R.id.item_name));
        assertEquals("KES 60.00", text(soda, R.id.item_price).trim());
        assertEquals("KES 45.00", text(soda, R.id.txtItem_bp));
        assertEquals("VAT KES 8.28", text(soda, R.id.txtVat).trim());
        assertEquals("48 Available", text(soda, R.id.change_qty));

        EditText search = activity.findViewById(R.id.newstock);
        // The upper-case query still matches "Maize Flour 2kg" and "Wheat Flour 2kg", so the
        // filter ignores case.
        search.setText("FLOUR");
        // layout runs the looper and re-lays out the list, so the rows read next belong to the
        // filtered adapter.
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Maize Flour 2kg", text(row(list, 0), R.id.item_name));
        assertEquals("Wheat Flour 2kg", text(row(list, 1), R.id.item_name));
        // Clearing the query brings back all 12 products, not just the last matches.
        search.setText("");
        layout(list);
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingAProductOpensItsDetails() {
        ProductDetailsFragment details = openDetails(1);
        // Position 1 of the full list is Tea, passed to the fragment as stockID "2".
        assertEquals("2", details.getArguments().getString("stockID"));
        assertEquals("Tea Leaves 250g", text(details.getView(), R.id.product_name));
        assertEquals("Tea Leaves 250g", activity.getSupportActionBar().getTitle());

        // After a search the tapped row's own product opens, its header read before the stand-in answers.
        RecyclerView list = openStockList();
        ((EditText) activity.findViewById(R.id.newstock)).setText("crisps");
        layout(list);
        row(list, 0).performClick();
        // Only the fragment transaction is run here, with no settle, so the title checked next
        // comes from the tapped row itself.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Potato Crisps 50g", activity.getSupportActionBar().getTitle());
        settle();
        // openDetails is not used, because it would reopen the unfiltered list; the fragment is
        // looked up by the tag it was added under.
        details = (ProductDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("ProductDetailsFragment");
        // With "crisps" typed, position 0 is Potato Crisps, and its own id "12" is passed, not the
        // id of the product at position 0 of the full list.
        assertEquals("12", details.getArguments().getString("stockID"));
        assertEquals("Potato Crisps 50g", text(details.getView(), R.id.product_name));
    }

    @Test
    public void priceQuantityAndBuyingPriceUpdatesReachTheServerAndTheRow() {
        RecyclerView list = openStockList();
        View soda = row(list, 0);

        // The same "add_item" button opens the price dialog here, while the detail and bp buttons
        // below open dialogs on qty_change and price_change; update checks that each field is
        // prefilled with the current value.
        soda.findViewById(R.id.add_item).performClick();
        update(R.id.price_change, "60", "65");
        // Common.activeprice keeps the typed value as text, so it is compared with "65", not with
        // a number.
        assertEquals("65", Common.activeprice);

        soda.findViewById(R.id.change_stock_details).performClick();
        update(R.id.qty_change, "48", "50");
        assertEquals("50", Common.activequantity);

        soda.findViewById(R.id.change_stock_bp).performClick();
        update(R.id.price_change, "45", "40");
        assertEquals("40", Common.activebp);
        row(list, 11); // scrolled away: Soda's row is recycled before the timers fire

        // The adapter writes the new values into the row after its timers (5 s and 7 s).
        waitFor(() -> {
            layout(list);
            return text(row(list, 0), R.id.item_price).trim().equals("KES 65.00");
        });
        // These are read right after the price appears, with no wait of their own.
        assertEquals("50 Available", text(row(list, 0), R.id.change_qty));
        assertEquals("KES 40.00", text(row(list, 0), R.id.txtItem_bp));

        // A freshly opened list binds from a new fetch, so these checks show the three changes
        // were stored, not only drawn into the old row.
        View fresh = row(openStockList(), 0);
        assertEquals("KES 65.00", text(fresh, R.id.item_price).trim());
        assertEquals("50 Available", text(fresh, R.id.change_qty));
        assertEquals("KES 40.00", text(fresh, R.id.txtItem_bp));
    }

    @Test
    public void slowEntriesStayOpenAndEveryUpdateReachesItsOwnProduct() {
        RecyclerView category = openCategory(1); // Maize Flour 2kg, Wheat Flour 2kg, Rice 1kg, Sugar 1kg
        category.setItemViewCacheSize(0);        // a row's holder is reused once it scrolls off, as in a long list
        row(category, 0, 100).findViewById(R.id.change_stock_bp).performClick(); // Maize's, then scrolled off
        update(R.id.price_change, "185", "180");
        row(category, 1, 100);
        row(category, 2, 100);
        row(category, 3, 100).findViewById(R.id.add_item).performClick(); // Sugar's price, typed after 8 s
        // Eight seconds is past both adapter timers (5 s and 7 s), so any timer meant to close the
        // dialog would already have fired.
        Instant typed = Instant.now().plusSeconds(8);
        waitFor(() -> Instant.now().isAfter(typed));
        // The Sugar price dialog is still showing after the wait, so a slow entry is not dismissed
        // behind the user's back.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        update(R.id.price_change, "170", "175");
        waitFor(() -> text(row(category, 3, 100), R.id.item_price).trim().equals("KES 175.00"));
        // Maize's buying price of 180 landed on Maize, even though its holder was reused by Wheat,
        // Rice and Sugar while the timer ran.
        assertEquals("KES 180.00", text(row(category, 0, 100), R.id.txtItem_bp));
        assertEquals("KES 160.00", text(row(category, 2, 100), R.id.txtItem_bp)); // Rice kept its own

        RecyclerView stock = openStockList();
        row(stock, 0).findViewById(R.id.add_item).performClick(); // Soda's price, typed after 8 s
        Instant later = Instant.now().plusSeconds(8);
        waitFor(() -> Instant.now().isAfter(later));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        update(R.id.price_change, "60", "65");
        waitFor(() -> text(row(stock, 0), R.id.item_price).trim().equals("KES 65.00"));
    }

    @Test
    public void aFailedPriceOrQuantityUpdateSaysSo() {
        View soda = row(openStockList(), 0);
        serverReachable(false);
        soda.findViewById(R.id.add_item).performClick();
        update(R.id.price_change, "60", "65");
        // A failed update only shows this toast; the test checks nothing about the row.
        assertEquals("Unable to update the price. Check your network", ShadowToast.getTextOfLatestToast());
        soda.findViewById(R.id.change_stock_details).performClick();
        update(R.id.qty_change, "48", "50");
        assertEquals("Unable to update the quantity. Check your network", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cartTapsLeaveTheStockCountAndRowsShowOnlyTheirOwnCartLine() {
        // The search list: Soda into the cart; rows bound while scrolling, recycled ones too, show no cart line.
        RecyclerView list = openStockList();
        row(list, 0).findViewById(R.id.add_item_to_cart).performClick();
        // Each row() call scrolls, so positions 1 to 11 bind fresh or recycled holders after
        // Soda's cart tap, and none of them may show a remove button.
        for (int i = 1; i < 12; i++) {
            assertEquals(View.GONE, row(list, i).findViewById(R.id.remove_item_cart).getVisibility());
        }
        ((EditText) activity.findViewById(R.id.newstock)).setText("soda");
        layout(list);
        // The cart tap leaves Soda's count at 48 on the search list, while its cart line shows 1
        // unit.
        assertEquals("48 Available", text(row(list, 0), R.id.change_qty));
        assertEquals("1", text(row(list, 0), R.id.iteam_amount));

        // Typing on a reopened list before it has arrived filters nothing (and does not crash).
        MainActivity.switchContent(R.id.frag_container, "SearchProductFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        // Only the transaction runs, not settle, so the product list has not arrived when the text
        // is typed; the settle that follows is the only check, and it must not throw.
        activity.getSupportFragmentManager().executePendingTransactions();
        ((EditText) activity.findViewById(R.id.newstock)).setText("tea");
        settle();

        // A category's rows: Maize on the wishlist and in the cart; the others show neither.
        list = openCategory(1);
        // With no view cache, each row scrolled off goes straight to the recycled pool and is
        // rebound for the next product.
        list.setItemViewCacheSize(0);
        View maize = row(list, 0, 100);
        maize.findViewById(R.id.favorite_icon).performClick();
        // settle lets the wishlist answer arrive before the cart tap, so the heart state is final.
        settle();
        maize.findViewById(R.id.add_item_to_cart).performClick();
        // Scrolling down to Sugar and back to Wheat makes Maize's red, in-cart holder get reused
        // in both directions; each rebound row must clear both marks.
        for (int i : new int[]{1, 2, 3, 2, 1}) {
            View other = row(list, i, 100);
            // Any late answers are delivered before the check, so a stale answer for Maize would
            // show up here as a red heart.
            settle();
            assertFalse(isRed(other.findViewById(R.id.favorite_icon)));
            assertEquals(View.GONE, other.findViewById(R.id.remove_item_cart).getVisibility());
        }
        maize = row(list, 0, 100);
        settle();
        assertTrue(isRed(maize.findViewById(R.id.favorite_icon)));
        // 40 units still show for Maize after the cart tap, as with Soda's 48 above.
        assertEquals("40 Available", text(maize, R.id.change_qty));
        assertEquals("1", text(maize, R.id.iteam_amount));
        // Maize's holder, bound to it again, shows Rice before the answer for Maize arrives.
        for (int i : new int[]{1, 0, 1}) scrollTo(list, i, 100);
        View rice = scrollTo(list, 2, 100);
        // Only now do the pending answers arrive; Rice's heart must stay grey, so a late answer
        // for Maize must not paint the holder now bound to Rice.
        settle();
        assertFalse(isRed(rice.findViewById(R.id.favorite_icon)));

        // A row dragged down (Maize below Wheat) adds its own product.
        maize = row(list, 0);
        ((ProductListAdapter) list.getAdapter()).onItemMove(0, 1);
        layout(list);
        maize.findViewById(R.id.add_item_to_cart).performClick();
        assertEquals(2, GlobaDataHolder.getGlobaDataHolder().getShoppingList().size());
        assertEquals("2", GlobaDataHolder.getGlobaDataHolder().getShoppingList().get(1).getQuantity());
    }

    @Test
    public void heartAddsToWishlistAndASecondTapTakesItOff() {
        RecyclerView list = openStockList();
        ImageView heart = row(list, 0).findViewById(R.id.favorite_icon);
        // isRed compares the drawable's resource, so grey means any drawable other than
        // ic_heart_red.
        assertFalse(isRed(heart));
        heart.performClick();
        settle();
        assertTrue(isRed(heart));
        assertEquals("Soda 500ml added to wishlist", ShadowToast.getTextOfLatestToast());

        // Reopening re-fetches the list, so the red heart must come from the stored wishlist, not
        // from the old view.
        list = openStockList();
        assertTrue(isRed(row(list, 0).findViewById(R.id.favorite_icon)));
        for (int i = 1; i < 12; i++) { // rows bound while scrolling, recycled ones too, are grey
            assertFalse(isRed(row(list, i).findViewById(R.id.favorite_icon)));
        }
        heart = row(list, 0).findViewById(R.id.favorite_icon);
        // Settling first lets this bind's wishlist answer arrive, so it cannot repaint the heart
        // after the tap below.
        settle();
        heart.performClick();
        settle();
        assertFalse(isRed(heart));
        assertEquals("Removed from your wishlist", ShadowToast.getTextOfLatestToast());
        // A fresh list shows the removal was stored, not only drawn.
        assertFalse(isRed(row(openStockList(), 0).findViewById(R.id.favorite_icon)));
    }

    @Test
    public void detailsShowTheProductAndPlusMinusMoveUnitsBetweenStockAndCart() {
        ProductDetailsFragment details = openDetails(1);
        View root = details.getView();
        assertEquals("Loose black tea", text(root, R.id.product_description));
        assertEquals("KES 150.00", text(root, R.id.category_discount));
        assertEquals(4.0f, ((RatingBar) root.findViewById(R.id.ratingBarDetails)).getRating(), 0.01);
        assertEquals("2 Reviews", text(root, R.id.txtReviewCount));
        assertEquals(4, ((RecyclerView) root.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        root.findViewById(R.id.add_item).performClick();
        settle();
        // One "+" moves one unit into the cart, and the badge and checkout total follow: 1 × KES
        // 150.00.
        assertEquals("1", text(root, R.id.iteam_amount));
        assertEquals(1, GlobaDataHolder.getGlobaDataHolder().getShoppingList().size());
        assertEquals("1", MainActivity.itemCountTextView.getText().toString());
        assertEquals("KES 150.00", MainActivity.checkOutAmount.getText().toString());

        root.findViewById(R.id.remove_item).performClick();
        settle();
        // "-" back at zero removes the line altogether, so the list is empty and the total is KES
        // 0.00.
        assertEquals("0", text(root, R.id.iteam_amount));
        assertTrue(GlobaDataHolder.getGlobaDataHolder().getShoppingList().isEmpty());
        assertEquals("0", MainActivity.itemCountTextView.getText().toString());
        assertEquals("KES 0.00", MainActivity.checkOutAmount.getText().toString());
        // Both units went back to the stand-in's stock.
        assertEquals("30 Available", text(row(openStockList(), 1), R.id.change_qty));

        // Sugar (position 6) has none left: a warning, and nothing changes.
        root = openDetails(6).getView();
        root.findViewById(R.id.add_item).performClick();
        settle();
        // The out-of-stock warning is a MaterialDialog, not an AlertDialog, so its text is read
        // through getContentView.
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("This is a fast moving product and its not available now. Please check later",
                warning.getContentView().getText().toString());
        // After the refusal the amount, the cart and the badge all stay at zero.
        assertEquals("0", text(root, R.id.iteam_amount));
        assertTrue(GlobaDataHolder.getGlobaDataHolder().getShoppingList().isEmpty());
        assertEquals("0", MainActivity.itemCountTextView.getText().toString());

        // "-" at 0 units on Tea (not in the cart) leaves the cart's lines alone.
        RecyclerView list = openStockList();
        row(list, 0).findViewById(R.id.add_item_to_cart).performClick();  // Soda 500ml
        row(list, 11).findViewById(R.id.add_item_to_cart).performClick(); // Potato Crisps 50g
        openDetails(1).getView().findViewById(R.id.remove_item).performClick();
        settle();
        // Both lines from this section survive the "-" on Tea, and the badge still reads 2.
        assertEquals(2, GlobaDataHolder.getGlobaDataHolder().getShoppingList().size());
        assertEquals("2", MainActivity.itemCountTextView.getText().toString());
    }

    @Test
    public void reviewIsStoredWithItsStarsAndAShortOneIsNotSent() throws IOException {
        View root = openDetails(2).getView();   // Mango Juice, no reviews yet
        AlertDialog dialog = review(root, 4, "Fast mover", "Sells well");
        settle();
        // A review that is sent closes its dialog, and the count goes from no reviews to "1
        // Reviews" with 4 stars.
        assertFalse(dialog.isShowing());
        assertEquals("1 Reviews", text(root, R.id.txtReviewCount));
        assertEquals(4.0f, ((RatingBar) root.findViewById(R.id.ratingBarDetails)).getRating(), 0.01);
        // The server's stock/fetch answer is read directly to confirm the title was stored with
        // product id 3.
        assertTrue(stockFetch("3").contains("\"title\":\"Fast mover\""));

        dialog = review(root, 1, "Poor", "bad");
        EditText message = dialog.findViewById(R.id.reviewdescription);
        // The three-letter message "bad" is rejected: the field gets an error, a toast appears,
        // and the dialog is left as it is.
        assertEquals("enter a valid message", message.getError().toString());
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        settle();
        // A fresh fetch still shows the four-star review alone.
        root = openDetails(2).getView();
        // A fresh details screen still shows one review of 4 stars, so the rejected one-star
        // review was never stored.
        assertEquals("1 Reviews", text(root, R.id.txtReviewCount));
        assertEquals(4.0f, ((RatingBar) root.findViewById(R.id.ratingBarDetails)).getRating(), 0.01);
    }

    // ---- helpers ----

    private RecyclerView openStockList() {
        // The fragment is swapped in, settle lets its product list arrive, and layout binds the
        // rows, so callers can read them at once.
        MainActivity.switchContent(R.id.frag_container, "SearchProductFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        RecyclerView list = activity.findViewById(R.id.product_list_recycler_view);
        layout(list);
        return list;
    }

    /** A category's products, opened as a tap on its home tile does. */
    private RecyclerView openCategory(int tile) {
        MainActivity.switchContent(R.id.frag_container, "HomeFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        // The tile index is an adapter position in the home category list; tapping it swaps in the
        // category product list.
        row((RecyclerView) activity.findViewById(R.id.home_category_recycler), tile).performClick();
        settle();
        RecyclerView list = activity.findViewById(R.id.category_product_recycler);
        layout(list);
        return list;
    }

    /**
     * Always starts from a freshly opened full stock list, so the position counts from the
     * unfiltered 12 products.
     */
    private ProductDetailsFragment openDetails(int position) {
        RecyclerView list = openStockList();
        row(list, position).performClick();
        settle();
        Fragment details = activity.getSupportFragmentManager().findFragmentByTag("ProductDetailsFragment");
        // Fails here if the tap did not add a fragment under the tag "ProductDetailsFragment".
        assertNotNull(details);
        return (ProductDetailsFragment) details;
    }

    /** The row's view at an adapter position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // At 1600 px high, many rows are bound at once, unlike the 100 px lists that show one row.
        return row(list, position, 1600);
    }

    /** The same in a list the height given (100: one row shows). */
    private static View row(RecyclerView list, int position, int height) {
        list.scrollToPosition(position);
        // Running the looper between the scroll and the layout delivers pending answers, which
        // scrollTo alone does not do.
        shadowOf(Looper.getMainLooper()).idle();
        return scrollTo(list, position, height);
    }

    /** The same with no answer delivered meanwhile. */
    private static View scrollTo(RecyclerView list, int position, int height) {
        list.scrollToPosition(position);
        // An exact 480 × height measure and layout make RecyclerView carry out the pending scroll
        // and bind the rows now; without them findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // The message names the position, so a row that was never laid out is easy to identify.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static void layout(RecyclerView list) {
        // The looper runs first, so adapter changes posted by a filter or an answer are applied
        // before the layout.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /** Checks the dialog's field shows the current value, types the new one and taps Update. */
    private static void update(int field, String current, String value) {
        // The looper runs so the dialog opened by the preceding click is showing before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(field);
        // The field must already hold the current value; a dialog opened on the wrong product
        // fails here.
        assertEquals(current, input.getText().toString());
        input.setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static AlertDialog review(View details, int stars, String title, String message) {
        details.findViewById(R.id.txtMakeReview).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBarDialog)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.reviewtitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.reviewdescription)).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the looper runs, not settle, so the caller can still see the dialog's field error
        // and toast before any answer is handled.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The stand-in's answer to stock/fetch, as the details screen asks it. */
    private static String stockFetch(String stockId) throws IOException {
        // A raw form POST, sent with the same fields as the details screen, so the stored review
        // can be checked without going through the UI.
        HttpURLConnection post = (HttpURLConnection) new URL(BaseUrl.getBaseUrl() + "stock/fetch").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("stock_id=" + stockId + "&access_token=" + TOKEN).getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(post.getInputStream(), "UTF-8")) {
            // "\\A" matches only at the start of the input, so next() returns the whole body as
            // one token.
            return in.useDelimiter("\\A").next();
        }
    }

    private static boolean isRed(ImageView heart) {
        // The drawable is checked by the resource it was created from, ic_heart_red, rather than
        // by its pixels.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_heart_red;
    }

    private static String text(View parent, int id) {
        // Every id passed here must name a TextView or a subclass; anything else throws
        // ClassCastException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
