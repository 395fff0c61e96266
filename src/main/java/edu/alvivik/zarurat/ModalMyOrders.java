/*
 * Holds one past order for the orders adapter: status, item list text, bill, date and time, each
 * as a string ready for display.
 */
package edu.alvivik.zarurat;

import android.widget.ImageView;

public class ModalMyOrders {

    public String orderStatus;
    public String orderlist;
    public String orderBill;
    public String orderDate;
    public String orderTime;

    ImageView ivIcon;

    public ModalMyOrders(String orderStatus, String orderlist, String orderBill, String orderDate, String orderTime) {
        this.orderStatus = orderStatus;
        this.orderlist = orderlist;
        this.orderBill = orderBill;
        this.orderDate = orderDate;
        this.orderTime = orderTime;
    }

}
