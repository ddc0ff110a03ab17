package com.galdenor.dukacare;

/**
 * A row told by the ItemTouchHelper callback when a drag or swipe starts and ends on it.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
