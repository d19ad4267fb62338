package com.prisalor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A gallery: its images (each served as /gallery_images/<id>.jpg) and whether it shows as a cover flow. */
public class GalleryData {

    private boolean useCoverflow;
    /**
     * Starts empty and has no setter, so it is filled in place through getItems().
     */
    private List<Item> items = new ArrayList<Item>();

    public boolean isUseCoverflow() {
        return useCoverflow;
    }

    public void setUseCoverflow(boolean useCoverflow) {
        this.useCoverflow = useCoverflow;
    }

    public List<Item> getItems() {
        return items;
    }

    /** One image; getInfo() is the HTML shown when it is tapped, or null. */
    public static class Item implements Serializable {

        /**
         * Only Item is Serializable, not GalleryData, so single images can be serialized on their
         * own.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Names the image file: id 42 is served as /gallery_images/42.jpg.
         */
        private String id;
        private String info;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }
}
