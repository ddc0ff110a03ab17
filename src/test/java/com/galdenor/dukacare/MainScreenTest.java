/*
 * Drives MainActivity through Robolectric after a sign-in, moving between screens with taps, menu
 * selections, MainActivity.switchContent and hand-made back key events. Each check reads the
 * fragment held in R.id.frag_container. The helpers lay RecyclerViews out oversized so that every
 * row has a view holder, then read row texts by adapter position. The cart lives in
 * GlobaDataHolder and the cart bar views are static fields of MainActivity, so start() clears the
 * cart for each test, and the last test has a second activity pick up the same cart.
 */
package com.galdenor.dukacare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** MainActivity, its home screen of categories, the Category screen, the menu, back keys and the cart bar. */
public class MainScreenTest extends AppTest {

    @Test
    public void opensOnHomeWithEveryCategory() {
        MainActivity activity = start();

        assertTrue(shown(activity) instanceof HomeFragment);
        // Rows are read only after laidOut, because findViewHolderForAdapterPosition gives null
        // for a row the RecyclerView has not laid out.
        RecyclerView grid = laidOut(activity, R.id.home_category_recycler);
        assertTrue(grid.getAdapter() instanceof AllCategoryRecyclerView_Adapter);
        assertEquals(Arrays.asList("Beverages", "Flour & Grains", "Household", "Snacks"), rowTexts(grid, R.id.title));
        // Each tile shows the picture at the URL the stand-in handed out.
        for (int i = 0; i < 4; i++) {
            ImageView image = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image);
            // The condition goes to waitFor as a lambda rather than to an assert, so waitFor
            // evaluates it instead of it being read once at this point.
            waitFor(() -> image.getDrawable() != null);
        }
    }

    @Test
    public void aCategoryTapListsItsProductsTitledByIt() {
        MainActivity activity = start();

        // Position 1 is "Flour & Grains" in the order asserted above; the category screen is added
        // under the tag "ProductOverView" and puts the category name in the action bar title.
        laidOut(activity, R.id.home_category_recycler).findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ProductOverView") instanceof Category);
        assertEquals("Flour & Grains", activity.getSupportActionBar().getTitle().toString());
        RecyclerView products = laidOut(activity, R.id.category_product_recycler);
        assertTrue(products.getAdapter() instanceof ProductListAdapter);
        assertEquals(Arrays.asList("Maize Flour 2kg", "Wheat Flour 2kg", "Rice 1kg", "Sugar 1kg"), rowTexts(products, R.id.item_name));

        // A product's details hold the category strip; its "Snacks" opens that category.
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertTrue(shown(activity) instanceof ProductDetailsFragment);
        // Position 3 of the details screen's category strip is expected to be "Snacks", as the
        // title check below confirms.
        laidOut(activity, R.id.recycler_view).findViewHolderForAdapterPosition(3).itemView.performClick();
        settle();
        assertTrue(shown(activity) instanceof Category);
        assertEquals("Snacks", activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Biscuits 100g", "Potato Crisps 50g"),
                rowTexts(laidOut(activity, R.id.category_product_recycler), R.id.item_name));
    }

    @Test
    public void theMenuReachesEveryTopLevelScreen() {
        MainActivity activity = start();
        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(R.id.menu_products, SearchProductFragment.class);
        screens.put(R.id.menu_cart, MyCartFragment.class);
        screens.put(R.id.menu_customers, CustomersFragment.class);
        screens.put(R.id.menu_sales, OrdersFragment.class);
        screens.put(R.id.menu_expense, ExpenseFragment.class);
        screens.put(R.id.menu_analytics, AnalyticsCategoryFragment.class);

        // The PopupMenu is built only to obtain an empty Menu for the activity to inflate into;
        // the size check requires exactly one item per map entry, six in all.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.frag_container)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(screens.size(), menu.size());
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Items are selected one after another without going home in between, so each entry
            // must reach its screen from wherever the previous one left off; the item title is the
            // failure message.
            assertTrue(activity.onOptionsItemSelected(item));
            settle();
            assertEquals(item.getTitle().toString(), screens.get(item.getItemId()), shown(activity).getClass());
        }
    }

    @Test
    public void backGoesWhereEachScreenSays() {
        MainActivity activity = start();
        for (String tag : new String[]{"SearchProductFragment", "ShoppingListFragment", "CustomersFragment", "OrdersFragment"}) {
            // Each screen is opened directly by its fragment tag; "ShoppingListFragment" is the
            // cart's tag, as the cart bar test also shows.
            MainActivity.switchContent(R.id.frag_container, tag, activity, MainActivity.AnimationType.SLIDE_LEFT, null);
            settle();
            pressBack(activity);
            assertTrue(tag, shown(activity) instanceof HomeFragment);
        }

        // Category goes home; a product's details go back to its category.
        laidOut(activity, R.id.home_category_recycler).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        laidOut(activity, R.id.category_product_recycler).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        pressBack(activity);
        assertTrue(shown(activity) instanceof Category);
        assertEquals("Beverages", activity.getSupportActionBar().getTitle().toString());
        pressBack(activity);
        assertTrue(shown(activity) instanceof HomeFragment);
        assertFalse(activity.isFinishing());

        // Add expense has no back handler of its own: back leaves the app as the activity's default does.
        MainActivity.switchContent(R.id.frag_container, "ExpenseFragment", activity, MainActivity.AnimationType.SLIDE_LEFT, null);
        settle();
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addingFromAProductRowRaisesTheCartBarAndViewCartOpensTheCart() {
        MainActivity activity = start();
        // start() has just cleared the cart, so the bar begins at zero items and a zero amount.
        assertEquals("0", MainActivity.itemCountTextView.getText().toString());
        assertEquals("KES 0.00", MainActivity.checkOutAmount.getText().toString());

        laidOut(activity, R.id.home_category_recycler).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        laidOut(activity, R.id.category_product_recycler).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.add_item_to_cart).performClick(); // Soda 500ml at 60
        // One tap adds one unit: the count becomes 1, and 60 is shown with two decimals as KES
        // 60.00.
        assertEquals("1", MainActivity.itemCountTextView.getText().toString());
        assertEquals("KES 60.00", MainActivity.checkOutAmount.getText().toString());
        assertEquals("View cart", MainActivity.tvCheckout.getText().toString());

        MainActivity.relativeLayout.performClick();
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ShoppingListFragment") instanceof MyCartFragment);
        assertEquals("Checkout", MainActivity.tvCheckout.getText().toString());

        // The cart outlives the activity: a new one starts its bar from what the cart holds.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals("1", MainActivity.itemCountTextView.getText().toString());
        assertEquals("KES 60.00", MainActivity.checkOutAmount.getText().toString());
    }

    /** Signs in and starts MainActivity in touch mode, as after a user's tap. */
    private static MainActivity start() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        signIn();
        // The cart outlives activities, so it is cleared here so that each test starts from an
        // empty bar, whatever an earlier test added.
        GlobaDataHolder.clearCart();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        // Returns whatever fragment currently occupies the container, or null if none does.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    /** The list, laid out tall and wide enough to hold every row. */
    private static RecyclerView laidOut(MainActivity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        // Exactly 4000 by 8000 pixels is far more than the rows need, so every row is bound and
        // laid out; each call measures again, so a list that a new screen refilled is laid out
        // afresh.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 8000);
        return list;
    }

    private static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Reads one text per adapter position; the list must have gone through laidOut first, or a
        // null view holder makes this throw.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void pressBack(MainActivity activity) {
        // Activity turns a back key into onBackPressed on the up event that follows a tracked down
        // event, so both events are dispatched before settle().
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }
}
