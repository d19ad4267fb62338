package com.prisalor.model;

/**
 * A list row: its colours and its title text. List models extend it.
 */
public class CommonListEntity {

    /**
     * Colours are ints here, unlike the colour strings of the screen models. The no-argument
     * constructor leaves them at 0.
     */
    private int itemColor;
    private int itemTextColor;
    private String text;

    public CommonListEntity() {
    }

    public CommonListEntity(int itemColor, int itemTextColor, String text) {
        this.itemColor = itemColor;
        this.itemTextColor = itemTextColor;
        this.text = text;
    }

    public int getItemColor() {
        return itemColor;
    }

    public void setItemColor(int itemColor) {
        this.itemColor = itemColor;
    }

    public int getItemTextColor() {
        return itemTextColor;
    }

    public void setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
    }

    public String getText() {
        return text;
    }

    /** The title of a list model is its row text. */
    public String getTitle() {
        // Returns the same field as getText(). setTitle is the only way to change it, so setting a
        // title also changes the row text.
        return text;
    }

    public void setTitle(String title) {
        this.text = title;
    }
}
