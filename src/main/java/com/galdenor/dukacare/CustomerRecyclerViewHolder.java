/*
 * Holds the three text views of one customer row, found by id once when the row is inflated.
 * CustomersRecyclerView_Adapter then sets the name and attaches the pendings and all-orders click
 * handlers without searching the row again.
 */
package com.galdenor.dukacare;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomerRecyclerViewHolder extends RecyclerView.ViewHolder {

    public TextView_Lato txtcustomername;
    public TextView_Lato viewcustomerpendings;
    public TextView_Lato viewallorders;
    private PrefManager prefManager;
    private static ArrayList<Customer> orderList;
    public static String customername;

    public TextView customernametxt;


    public CustomerRecyclerViewHolder(View itemView) {


        super(itemView);
        txtcustomername = (TextView_Lato) itemView.findViewById(R.id.tvCustomername);
        viewcustomerpendings = (TextView_Lato) itemView.findViewById(R.id.view_customer_pendings);
        viewallorders = (TextView_Lato) itemView.findViewById(R.id.view_customer_all);
    }
}
