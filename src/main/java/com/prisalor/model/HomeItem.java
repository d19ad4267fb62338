/*
 * Groups the home screen's picture, in-memory flag, phone number and an optional LocationItem as
 * plain mutable fields; nothing is derived or checked here.
 */
package com.prisalor.model;

/** Home screen data. getImage() is Base64 image data; getLocation() is null when the place has no coordinates. */
public class HomeItem {

    private String image;
    private boolean useInMemoryImage;
    private String telephone;
    private LocationItem location;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isUseInMemoryImage() {
        return useInMemoryImage;
    }

    public void setUseInMemoryImage(boolean useInMemoryImage) {
        this.useInMemoryImage = useInMemoryImage;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public LocationItem getLocation() {
        return location;
    }

    /**
     * Null is accepted and kept as is, so readers of getLocation() must check for it before
     * reading coordinates.
     */
    public void setLocation(LocationItem location) {
        this.location = location;
    }
}
