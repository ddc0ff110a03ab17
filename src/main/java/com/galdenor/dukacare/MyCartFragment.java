/*
 * Builds the cart screen: a vertical list filled by ShoppingListAdapter over the shared shopping
 * list, with an ItemTouchHelper that moves lines up or down and removes a line swiped to either
 * side. Both gestures go to the adapter through onItemMove and onItemDismiss. A drag starts only
 * through onStartDrag, and the fragment passes itself to the adapter. The list and the empty-state
 * frame are held in static fields so the static updateMyCartFragment can switch between them,
 * which needs onCreateView to have run first. Back returns to HomeFragment.
 */
package com.galdenor.dukacare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The cart: GlobaDataHolder's shopping list through ShoppingListAdapter, reordered by dragging a
 * line's picture and dropped by a swipe. The adapter sets the cart bar to "Checkout".
 */
public class MyCartFragment extends Fragment implements OnStartDragListener {

    /**
     * Static so that updateMyCartFragment, which is static, can reach them; they point at the
     * views of the most recent onCreateView and are null before the first one.
     */
    private static FrameLayout noItemDefault;
    private static RecyclerView recyclerView;
    /**
     * Created in onCreateView and used by onStartDrag, so a drag request can only work once the
     * view has been built.
     */
    private ItemTouchHelper mItemTouchHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_cart, container, false);
        // The title is set only when the host is MainActivity and has an action bar; any failure,
        // such as a ClassCastException or a null bar, is swallowed and the title stays as it was.
        try {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("My Cart");
        } catch (Exception e) {
        }

        noItemDefault = (FrameLayout) view.findViewById(R.id.default_nodata);
        recyclerView = (RecyclerView) view.findViewById(R.id.product_list_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // The fragment goes in as the second argument, the object whose onStartDrag begins a drag
        // for a given row.
        final ShoppingListAdapter adapter = new ShoppingListAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);

        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                // Drags start from the line's picture (onStartDrag), not from a long press.
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Up or down moves reorder lines, and START or END swipes dismiss them, so swiping
                // works in either layout direction.
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Each step of a drag reports the current adapter positions of both rows;
                // returning true tells ItemTouchHelper the move was applied, so the drag continues
                // from the new slot.
                adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Uses the row's current adapter position, so earlier moves in the same session
                // are taken into account when the line is removed.
                adapter.onItemDismiss(viewHolder.getAdapterPosition());
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Lets the holder mark itself as picked up while a drag or swipe is active; the
                // IDLE state, sent when the gesture ends, is left to clearView.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
                    ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Calls super first so ItemTouchHelper resets the row's view, then lets the holder
                // undo its own selected look.
                super.clearView(recyclerView, viewHolder);
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
                }
            }
        });
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // The first view state depends on the shared list's size: with 3 lines the list shows, and
        // with 0 the empty frame shows and the cart bar text becomes the view-cart string.
        if (GlobaDataHolder.getGlobaDataHolder().getShoppingList().size() > 0) {
            updateMyCartFragment(true);
        } else {
            updateMyCartFragment(false);
            MainActivity.tvCheckout.setText(getActivity().getResources().getString(R.string.view_cart));
        }

        // The root view must hold focus to receive key events, or Back would never reach the
        // listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    try {
                        MainActivity.switchContent(R.id.frag_container, "HomeFragment", getActivity(), MainActivity.AnimationType.SLIDE_DOWN, null);
                    } catch (Exception e) {
                    }
                }
                // Returning true for every key, including the ACTION_DOWN of Back, consumes them
                // all, so the activity's own Back handling does not run while this view has focus.
                return true;
            }
        });

        return view;
    }

    /**
     * Shows the cart's lines, or the empty-cart text when showList is false.
     */
    public static void updateMyCartFragment(boolean showList) {
        // The list and the empty frame are always given opposite visibility, so exactly one of
        // them shows.
        recyclerView.setVisibility(showList ? View.VISIBLE : View.GONE);
        noItemDefault.setVisibility(showList ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // This is the only way a drag begins, since long-press dragging is turned off.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
