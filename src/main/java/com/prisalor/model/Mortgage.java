package com.prisalor.model;

/** Loan calculator screen data. getImage() is Base64 image data; getCustomButton() a button style name or Base64 image data. */
public class Mortgage {

    /**
     * Holds only the screen's look: image, button and flag. All stay null or false until set.
     */
    private String image;
    private String customButton;
    private boolean useInMemoryImage;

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

    public boolean isUseInMemoryImage() {
        return useInMemoryImage;
    }

    public void setUseInMemoryImage(boolean useInMemoryImage) {
        this.useInMemoryImage = useInMemoryImage;
    }
}
