/*
 * Holds one category row's title and image views, plus the data fields the adapter copies in on
 * each bind. A click on the row publishes the category id and title both in a bundle and in
 * MainActivity's static categoryID and categoryName. It then switches the main container to
 * ProductOverView.
 */
package com.galdenor.dukacare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CategoryRecyclerViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public ImageView imageview;
    public Context context;
    /**
     * id, photourl and description are written by the adapter on every bind, so a recycled holder
     * always carries the category it last showed.
     */
    public String id;
    public String photourl;
    public String description;

    public CategoryRecyclerViewHolder(final View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.title);
        imageview = (ImageView) itemView.findViewById(R.id.image);
        // One bundle is made per holder and reused for every click; each click overwrites the same
        // two keys with the values read at click time.
        final Bundle bundle = new Bundle();
        itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Intent intent = new Intent(v.getContext(), Category.class);
                                            bundle.putString("categoryID",id);
                                            bundle.putString("categoryName",title.getText().toString());

                                            // The static fields are set as well as the bundle, so
                                            // code reading MainActivity directly sees the same
                                            // category that was passed in the bundle.
                                            MainActivity.categoryID = id;
                                            MainActivity.categoryName = title.getText().toString();

                                            MainActivity.switchContent(R.id.frag_container, "ProductOverView", (MainActivity) v.getContext(), MainActivity.AnimationType.SLIDE_LEFT, bundle);

                                        }
                                    }
        );
    }


}
