package com.prisalor.model;

import java.util.ArrayList;
import java.util.List;

/** Stat recorder screen data: the counter fields and where to mail them. getImage() is Base64 image data; getCustomButton() a button style name or Base64 image data. */
public class StatFieldsItem {

    /**
     * Kept as given; nothing here checks that an address is set before mailing.
     */
    private String email;
    private String message;
    private String image;
    private String customButton;
    private boolean useInMemoryImage;
    /**
     * Starts empty and has no setter; fields are added through getFields(). List order is the
     * order the counters appear in.
     */
    private List<String> fields = new ArrayList<String>();

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public List<String> getFields() {
        return fields;
    }
}
