/*
 * Holds one delivery order as public String fields plus a JSONArray of items. It is filled either
 * by the full constructor or field by field after the no-argument one. Java serialization carries
 * every String field but not itemsArray, which is marked transient.
 */
package com.galdenor.dukacare;

import java.io.Serializable;

import org.json.JSONArray;

public class Order implements Serializable {
    public String assigned_order_id;
    public String order_id;
    public String vehicle_id;
    public String rider_id;
    public String rider_vehicle_id;
    public String rider_name;
    public String rider_email;
    public String rider_phone;
    public String registration_no;
    /**
     * max_weight, like the latitude and longitude fields below, is stored as text. Parsing, and
     * any failure on null or non-numeric text, happens wherever the value is read, not here.
     */
    public String max_weight;
    public String status;
    public String source_address;
    public String source_latitude;
    public String source_longitude;
    public String destination_address;
    public String destination_latitude;
    public String destination_longitude;
    public String customer_phone;
    public String customer_email;
    public String call_back_url;
    public String expected_pickup_time;
    public String expected_delivery_time;
    public String special_notes;
    public String order_placement_status;
    public String dc_id;
    public String dc_name;
    /**
     * Transient, so Java serialization skips it. An Order read back from a serialized form has
     * itemsArray null, and callers must check before iterating.
     */
    public transient JSONArray itemsArray;


    /**
     * Leaves every field null; callers assign the public fields directly.
     */
    public Order() {
    }

    /**
     * The arguments follow field declaration order and are all positional Strings, so swapping two
     * neighbours, such as rider_email and rider_phone, compiles and stores each value in the
     * other's field.
     */
    public Order(String assigned_order_id, String order_id, String vehicle_id, String rider_id,
                 String rider_vehicle_id, String rider_name, String rider_email, String rider_phone,
                 String registration_no, String max_weight, String status, String source_address,
                 String source_latitude, String source_longitude, String destination_address,
                 String destination_latitude, String destination_longitude, String customer_phone,
                 String customer_email, String call_back_url, String expected_pickup_time,
                 String expected_delivery_time, String special_notes, String order_placement_status,
                 String dc_id, String dc_name, JSONArray itemsArray) {
        this.assigned_order_id = assigned_order_id;
        this.order_id = order_id;
        this.vehicle_id = vehicle_id;
        this.rider_id = rider_id;
        this.rider_vehicle_id = rider_vehicle_id;
        this.rider_name = rider_name;
        this.rider_email = rider_email;
        this.rider_phone = rider_phone;
        this.registration_no = registration_no;
        this.max_weight = max_weight;
        this.status = status;
        this.source_address = source_address;
        this.source_latitude = source_latitude;
        this.source_longitude = source_longitude;
        this.destination_address = destination_address;
        this.destination_latitude = destination_latitude;
        this.destination_longitude = destination_longitude;
        this.customer_phone = customer_phone;
        this.customer_email = customer_email;
        this.call_back_url = call_back_url;
        this.expected_pickup_time = expected_pickup_time;
        this.expected_delivery_time = expected_delivery_time;
        this.special_notes = special_notes;
        this.order_placement_status = order_placement_status;
        this.dc_id = dc_id;
        this.dc_name = dc_name;
        // Keeps the caller's JSONArray reference rather than a copy, so later changes to that
        // array show up in this Order.
        this.itemsArray = itemsArray;
    }
}
