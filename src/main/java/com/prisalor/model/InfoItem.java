/*
 * Adds an info entry's id, section, description and picture to the fields of CommonListEntity.
 * Unlike every other model here, the picture is an already decoded Android Drawable rather than a
 * string, so this object depends on Android's graphics classes.
 */
package com.prisalor.model;

import android.graphics.drawable.Drawable;

public class InfoItem extends CommonListEntity {

    private String id;
    private String section;
    private String description;
    private Drawable image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The decoded image, or null when the answer has none. */
    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }
}
