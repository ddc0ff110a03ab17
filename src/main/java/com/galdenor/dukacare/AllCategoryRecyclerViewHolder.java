/*
 * Binds one category row. A tap records the row's id and title in static fields of MainActivity
 * and Common, then switches the fragment container to "ProductOverView" with both values in a
 * bundle.
 */
package com.galdenor.dukacare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AllCategoryRecyclerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Set by the adapter on each bind and read when the row is tapped.
     */
    public String id;
    public String description;
    public TextView title;
    public Context context;
    public ImageView imageview;
    public String photourl;
    public AllCategoryRecyclerViewHolder(View view) {
        super(view);
        title=(TextView)view.findViewById(R.id.title);
        imageview=(ImageView)view.findViewById(R.id.image);
        // A single bundle is made per holder. Each tap overwrites the same two keys with the
        // current values.
        final Bundle bundle = new Bundle();
        view.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View v){

                Intent i=new Intent(v.getContext(), Category.class);
                bundle.putString("categoryID",id);
                bundle.putString("categoryName",title.getText().toString());
                MainActivity.categoryID = id;
               MainActivity.categoryName = title.getText().toString();
                Common.activecategory=id;
                Common.activecategoryname=title.getText().toString();
                // The cast requires the row's context to be MainActivity; any other host would
                // throw ClassCastException.
                MainActivity.switchContent(R.id.frag_container,"ProductOverView",(MainActivity)v.getContext(), MainActivity.AnimationType.SLIDE_LEFT,bundle);


             }
        });


    }

}
