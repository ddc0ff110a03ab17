// Stand-in for the JazzyListView library's RecyclerView scroll listener, which cannot be had
// from a registry: a plain OnScrollListener that keeps the transition effect it is given.
package com.twotoasters.jazzylistview.recyclerview;

import android.support.v7.widget.RecyclerView;

public class JazzyRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private int transitionEffect;

    public void setTransitionEffect(int transitionEffect) {
        this.transitionEffect = transitionEffect;
    }
}
