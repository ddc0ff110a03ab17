/*
 * Holds one order row as strings, set once in the constructor and read through getters: ids,
 * status text and status id, total, delivery cost, VAT values, payment status, pending value,
 * order date and customer name.
 */
package com.galdenor.dukacare;

public class ExpenseModel {

    public String orderID;
    public String status;
    public String statusID;
    public String amount;
    public String pending;
    public String orderDate;
    public String deliveryCost;
    public String vat;
    public String deliveryVat;
    public String paymentStatus;
    public String customer;

    /**
     * The parameter order differs from the field order: the ninth argument is deliveryVat and the
     * tenth is pending, both after paymentStatus. orderTotal is stored as amount, and customerName
     * as customer.
     */
    public ExpenseModel(String orderId, String orderStatus, String orderStatusID, String orderTotal, String orderDate,
                           String deliveryCost, String vat, String paymentStatus, String deliveryVat, String pending, String customerName) {
        this.orderID = orderId;
        this.status = orderStatus;
        this.amount = orderTotal;
        this.orderDate = orderDate;
        this.statusID = orderStatusID;
        this.deliveryCost = deliveryCost;
        this.vat = vat;
        this.paymentStatus = paymentStatus;
        this.deliveryVat = deliveryVat;
        this.pending = pending;
        this.customer = customerName;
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

    public String getPending() {
        return pending;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getStatusID() {
        return statusID;
    }

    public String getDeliveryCost() {
        return deliveryCost;
    }

    public String getVat() {
        return vat;
    }

    public String getDeliveryVat() {
        return deliveryVat;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * Reads the customer field, which is filled from the constructor's customerName.
     */
    public String getCustomerName() {
        return customer;
    }
}
