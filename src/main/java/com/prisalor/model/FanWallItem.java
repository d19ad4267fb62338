/*
 * Plain holder whose only collection, the comment list, is created up front and has no setter, so
 * it is never null and is filled through getComments().
 */
package com.prisalor.model;

import java.util.ArrayList;
import java.util.List;

/** The fan wall: its background (Base64 image data) and comments. */
public class FanWallItem {

    private String image;
    private boolean useInMemoryImage;
    private List<FanWallComment> comments = new ArrayList<FanWallComment>();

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

    /**
     * Returns the live list, not a copy.
     */
    public List<FanWallComment> getComments() {
        return comments;
    }
}
