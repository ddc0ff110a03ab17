package com.galdenor.dukacare;

import android.support.v7.widget.RecyclerView;

/**
 * Told when a row's drag handle is touched, so the ItemTouchHelper can start dragging it.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
