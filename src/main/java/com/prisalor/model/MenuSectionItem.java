/*
 * Adds a menu entry's id and price to CommonListEntity; the price stays a string, so no currency
 * parsing or rounding happens here.
 */
package com.prisalor.model;

public class MenuSectionItem extends CommonListEntity {

    private String id;
    private String price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
