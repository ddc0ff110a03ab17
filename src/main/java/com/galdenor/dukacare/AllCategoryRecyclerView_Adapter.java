/*
 * Feeds a list of CategoryModel items into AllCategoryRecyclerViewHolder rows. It sets each
 * holder's title, id, description and photo URL, then loads the image with Picasso.
 */
package com.galdenor.dukacare;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AllCategoryRecyclerView_Adapter extends RecyclerView.Adapter<AllCategoryRecyclerViewHolder> {
    private Picasso picasso;
    private Context context;
    private ArrayList<CategoryModel> arrayList;



public AllCategoryRecyclerView_Adapter(Context context, ArrayList<CategoryModel> arrayList)
        {
        this.context = context;
        this.arrayList = arrayList;
        picasso = Picasso.with(context);
        }

@Override
public int getItemCount() {
        // A null list is reported as zero rows instead of throwing.
        return (null != arrayList ? arrayList.size() : 0);
        }

@Override
public void onBindViewHolder(AllCategoryRecyclerViewHolder holder, int position) {
        CategoryModel listItem = arrayList.get(position);

        holder.title.setText(listItem.getTitle());
        holder.photourl = listItem.getImage();
        // These fields are what the holder's click listener reads, so they must be set on every
        // bind, including recycled holders.
        holder.id=listItem.getId();
        holder.description=listItem.getDescription();


        picasso.load(listItem.getImage())
                .noPlaceholder()
                .into(holder.imageview);


        }

@Override
public AllCategoryRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_all_cat, parent, false);
        return new AllCategoryRecyclerViewHolder(layoutView);
        }


}
