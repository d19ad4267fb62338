/*
 * Model of the points around us: three colour groups, each with a background colour, a text colour
 * and a title, plus a custom button value and a list of points of interest. Each PoiItem names its
 * group by colour, keeps its coordinates as strings, and can turn itself into a LocationItem. The
 * point list is created empty together with the object and has no setter, so callers add points to
 * the list that getPoi returns.
 */
package com.prisalor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Points around us, grouped by colour (green, red, purple: each with its button colours and title).
 * getCustomButtom() is a button style name or Base64 image data.
 */
public class AroundUsItem {

    private String greenColor;
    private String greenTextColor;
    private String greenTitle;
    private String redColor;
    private String redTextColor;
    private String redTitle;
    private String purpleColor;
    private String purpleTextColor;
    private String purpleTitle;
    private String customButtom;
    /**
     * Never null, because it starts empty. getPoi returns this same list, so anything added
     * through the result changes this item.
     */
    private List<PoiItem> poi = new ArrayList<PoiItem>();

    /**
     * Colour and title getters return the stored strings; a group whose values were never set
     * returns null.
     */
    public String getGreenColor() {
        return greenColor;
    }

    public void setGreenColor(String greenColor) {
        this.greenColor = greenColor;
    }

    public String getGreenTextColor() {
        return greenTextColor;
    }

    public void setGreenTextColor(String greenTextColor) {
        this.greenTextColor = greenTextColor;
    }

    public String getGreenTitle() {
        return greenTitle;
    }

    public void setGreenTitle(String greenTitle) {
        this.greenTitle = greenTitle;
    }

    public String getRedColor() {
        return redColor;
    }

    public void setRedColor(String redColor) {
        this.redColor = redColor;
    }

    public String getRedTextColor() {
        return redTextColor;
    }

    public void setRedTextColor(String redTextColor) {
        this.redTextColor = redTextColor;
    }

    public String getRedTitle() {
        return redTitle;
    }

    public void setRedTitle(String redTitle) {
        this.redTitle = redTitle;
    }

    public String getPurpleColor() {
        return purpleColor;
    }

    public void setPurpleColor(String purpleColor) {
        this.purpleColor = purpleColor;
    }

    public String getPurpleTextColor() {
        return purpleTextColor;
    }

    public void setPurpleTextColor(String purpleTextColor) {
        this.purpleTextColor = purpleTextColor;
    }

    public String getPurpleTitle() {
        return purpleTitle;
    }

    public void setPurpleTitle(String purpleTitle) {
        this.purpleTitle = purpleTitle;
    }

    public String getCustomButtom() {
        return customButtom;
    }

    public void setCustomButtom(String customButtom) {
        this.customButtom = customButtom;
    }

    public List<PoiItem> getPoi() {
        return poi;
    }

    /** A point of interest; getColor() names the colour group it belongs to. */
    public static class PoiItem {

        private String color;
        private String name;
        private String description;
        /**
         * Kept as text and copied unchanged into the LocationItem by getLocation.
         */
        private String latitude;
        private String longitude;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        /** The point as a location, for directions. */
        public LocationItem getLocation() {
            // Builds a new LocationItem on each call from the name and coordinates only; colour
            // and description are not copied.
            LocationItem location = new LocationItem();
            location.setName(name);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            return location;
        }
    }
}
