package com.galdenor.dukacare;

import java.io.Serializable;

import org.json.JSONArray;

public class Customer  implements Serializable {
    public transient JSONArray itemsArray;


    public String customername;



    public Customer(){}

    public Customer(String waypoint_name, JSONArray items) {

        this.customername = waypoint_name;

        this.itemsArray = items;

    }
}
