/*
 * Pairs a customer name with a JSON array of items; the array is transient, so Java serialization
 * keeps only the name.
 */
package com.galdenor.dukacare;

import java.io.Serializable;

import org.json.JSONArray;

public class Customer  implements Serializable {
    public transient JSONArray itemsArray;


    public String customername;



    public Customer(){}

    public Customer(String customername, JSONArray items) {

        this.customername = customername;

        this.itemsArray = items;

    }
}
