/*
 * Binds a list of CategoryModel to item_row rows. It copies each model's title, image URL, id and
 * description into a CategoryRecyclerViewHolder and loads the image with a Picasso instance made
 * once in the constructor. The holder itself handles clicks.
 */
package com.galdenor.dukacare;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryRecyclerView_Adapter extends RecyclerView.Adapter<CategoryRecyclerViewHolder> {

    private Context context;
    private Picasso picasso;
    private ArrayList<CategoryModel> arrayList;


    public CategoryRecyclerView_Adapter(Context context, ArrayList<CategoryModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        picasso = Picasso.with(context);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never calls onBindViewHolder and get is
        // never reached.
        return (arrayList != null ? arrayList.size() : 0);
    }

    @Override
    public void onBindViewHolder(CategoryRecyclerViewHolder holder, int position) {
        CategoryModel categoryModel = arrayList.get(position);

        holder.title.setText(categoryModel.getTitle());
        holder.photourl = categoryModel.getImage();
        holder.id = categoryModel.getId();
        holder.description = categoryModel.getDescription();
        // The same URL stored in photourl is loaded here; noPlaceholder means no interim image is
        // set on the view while the load runs.
        picasso.load(categoryModel.getImage()).noPlaceholder().into(holder.imageview);

    }

    @Override
    public CategoryRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because RecyclerView adds the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row, viewGroup, false);
        return new CategoryRecyclerViewHolder(view);

    }
}
