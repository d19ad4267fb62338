/*
 * Plain mutable holder for a mailing list screen's description, picture, button style and
 * in-memory flag; nothing is checked or derived, and unset strings read as null.
 */
package com.prisalor.model;

/** Mailing list screen data. getImage() is Base64 image data; getCustomButton() a button style name or Base64 image data. */
public class MailingListEntity {

    private String description;
    private String image;
    /**
     * Style names are matched by ImageUtils.defineDrawableStructure after trimming and
     * lowercasing; a value that matches none gives null there.
     */
    private String customButton;
    private boolean useInMemoryImage;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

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
