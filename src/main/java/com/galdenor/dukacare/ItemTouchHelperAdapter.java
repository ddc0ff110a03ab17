package com.galdenor.dukacare;

/**
 * An adapter whose rows can be moved and swiped away through an ItemTouchHelper callback.
 */
public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
