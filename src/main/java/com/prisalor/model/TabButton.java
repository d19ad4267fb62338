package com.prisalor.model;

/** A tab shown on the More screen, with its icon. */
public class TabButton {

    /**
     * Both fields are fixed at construction; there are no setters.
     */
    private Tab tab;
    private int iconId;

    public TabButton(Tab tab, int iconId) {
        this.tab = tab;
        this.iconId = iconId;
    }

    public Tab getTab() {
        return tab;
    }

    public int getIconId() {
        return iconId;
    }
}
