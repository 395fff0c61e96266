/*
 * Plain holder for one product row as the list adapter reads it: name, price, unit and an image
 * URL, all kept as text.
 */
package edu.alvivik.zarurat;

import android.widget.ImageView;

public class Modal {

    public String itemName;
    public String itemprice;
    public String itemunit;
    public String urlImage;
    ImageView ivIcon;

    public Modal(String itemName, String itemprice, String itemunit, String urlImage) {
        this.itemName = itemName;
        this.itemprice = itemprice;
        this.itemunit = itemunit;
        this.urlImage = urlImage;
    }

}
