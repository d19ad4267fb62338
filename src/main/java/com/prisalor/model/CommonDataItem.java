package com.prisalor.model;

/** QR reader screen data. getImage() is Base64 image data; getCustomButton() a button style name or Base64 image data. */
public class CommonDataItem {

    /**
     * Both fields stay null until set. Nothing here decodes the image or checks the button value.
     */
    private String image;
    private String customButton;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCustomButton() {
        return customButton;
    }

    public void setCustomButton(String customButton) {
        this.customButton = customButton;
    }
}
