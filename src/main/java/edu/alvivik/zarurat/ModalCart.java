/*
 * Holds one cart line's name, price and quantity as strings for the cart adapter.
 */
package edu.alvivik.zarurat;

public class ModalCart {

    public String itemName;
    public String itemprice;
    public String itemQuantity;

    public ModalCart(String itemName, String itemprice, String itemQuantity) {
        this.itemName = itemName;
        this.itemprice = itemprice;
        this.itemQuantity = itemQuantity;
    }

}
