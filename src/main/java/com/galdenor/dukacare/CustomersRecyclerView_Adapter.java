/*
 * Binds each CustomerModel to a customer row, and makes the row's two buttons open
 * CustomerOrdersFragment for that customer. A click first stores the customer's ID, name and order
 * type ("pendings" or "all") in Common. The orders fragment reads these for its title and its
 * request, and a bundle is passed along as well.
 */
package com.galdenor.dukacare;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CustomersRecyclerView_Adapter extends RecyclerView.Adapter<CustomerRecyclerViewHolder> {

    private Context context;
    private CustomerModel model;
    private Picasso picasso;
    private static ArrayList<Customer> orderList;
    private AlertDialog alertDialogAndroid;
    private ArrayList<CustomerModel> arrayList;


    public CustomersRecyclerView_Adapter(Context context, ArrayList<CustomerModel> models) {
        this.context = context;
        // Keeps the caller's list by reference, so the count and the rows follow whatever that
        // list holds when the RecyclerView asks.
        this.arrayList = models;
        picasso = Picasso.with(context);
        orderList = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final CustomerRecyclerViewHolder mainHolder, final int position) {
        // The model field is overwritten on every bind, so it holds the row bound most recently,
        // not necessarily this one later.
        model = arrayList.get(position);
        mainHolder.txtcustomername.setText("CUSTOMER NAME: " + model.getCustomername() );

	mainHolder.viewcustomerpendings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Common fields are set before switchContent because the new fragment reads
                // them while building its view. The click reads arrayList when tapped, at the position
                // it was bound with.
                Common.activecustomer = arrayList.get(position).getCustomerId();
                Common.activecustomername = arrayList.get(position).getCustomername();
		Common.activetypeoforders = "pendings";
                Bundle bundle = new Bundle();
                // The bundle key "customername" carries the customer ID.
                bundle.putString("customername", ""+Common.activecustomer);

                // The cast requires the row's context to be a MainActivity. The type "pendings"
                // makes the orders fragment title read "'s Credits".
                MainActivity.switchContent(R.id.frag_container, "CustomerOrdersFragment", (MainActivity) v.getContext(), MainActivity.AnimationType.SLIDE_DOWN, bundle);
            }
        });

        mainHolder.viewallorders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.activecustomer = arrayList.get(position).getCustomerId();
                Common.activecustomername = arrayList.get(position).getCustomername();
		// "all" makes the orders fragment title read "'s Orders", and the same value is posted as
		// its type.
		Common.activetypeoforders = "all";
                Bundle bundle = new Bundle();
                bundle.putString("customername", ""+Common.activecustomer);

                MainActivity.switchContent(R.id.frag_container, "CustomerOrdersFragment", (MainActivity) v.getContext(), MainActivity.AnimationType.SLIDE_DOWN, bundle);
            }
        });


	}

    @Override
    public CustomerRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        // attachToRoot is false because RecyclerView attaches the row itself. The view-type
        // argument i is not used, so every row uses this one layout.
        View listItemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_my_customers_list, viewGroup, false);
        return new CustomerRecyclerViewHolder(listItemView);
    }

}
