/*
 * Holds one order's fields, all as strings, set once by the constructor and read through getters.
 * The fields are also public, so code can read or change them directly.
 */
package com.galdenor.dukacare;

public class OrderModel {
    public String orderID, amount, deliveryCost, vat,deliveryVat,customer;
    public String status;
    public String statusID;
    public String paymentStatus;
    public String orderDate;
    public String pending;

    /**
     * The parameter order differs from the field declarations: status and statusID come second and
     * third, and customer comes last. Callers must follow this order, because every argument is a
     * String and the compiler cannot catch a swap.
     */
    public OrderModel(String orderID, String status,String statusID, String amount, String orderDate, String deliveryCost, String vat, String paymentStatus,String deliveryVat,String pending,String customer){
        this.orderID = orderID;
        this.status = status;

        this.amount = amount;
        this.orderDate = orderDate;
        this.statusID = statusID;
        this.deliveryCost = deliveryCost;
        this.vat = vat;
        this.paymentStatus = paymentStatus;
        this.deliveryVat = deliveryVat;
        this.pending = pending;
        this.customer = customer;
        }

    public String getOrderID() {
        return orderID;
    }

    public String getStatus() {
        return status;
    }

    public String getAmount() {
        return amount;
    }
    public String getPending(){
        return pending;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getStatusID() {
        return statusID;
    }

    public String getDeliveryCost(){
        return deliveryCost;
    }

    public String getVat(){
        return vat;
    }

    public String getDeliveryVat() {
        return deliveryVat;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }
    /**
     * Returns the customer field as passed to the constructor.
     */
    public String getCustomerName() {
        return customer;
    }
}
