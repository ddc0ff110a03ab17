/*
 * Holder for a customer's name, id and phone, set in the constructor and read through getters; the
 * fields are also public, so callers can write them directly.
 */
package com.galdenor.dukacare;

public class CustomerModel {
    public String customername;
    public String customerid;
    public String phone;
    public CustomerModel(String customername, String customerid,String phone) {
        this.customername = customername;
        this.customerid = customerid;
        this.phone = phone;
    }

    public String getCustomername(){
        return this.customername;
    }

    public String getCustomerId(){
        return this.customerid;
    }
    public String getCustomerPhone(){
        return this.phone;
    }
}
