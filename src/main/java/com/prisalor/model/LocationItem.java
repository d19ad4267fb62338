/*
 * Carries one branch's postal address, contact details, coordinates, picture and button style,
 * plus its opening hours, on top of what CommonListEntity holds. All fields are plain mutable
 * values with no checks. Coordinates stay strings, so any parsing into numbers happens in the code
 * that reads them. Opening hours are the only collection and are filled through the list itself.
 */
package com.prisalor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A location (branch). getImage() and getCustomButton() hold Base64 image data (or, for the
 * button, a style name).
 */
public class LocationItem extends CommonListEntity {

    private String id;
    private String name;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zip;
    private String telephone;
    /**
     * Stored apart from telephone; neither setter touches the other, so both must be set.
     */
    private String telephoneDisplay;
    private String email;
    private String website;
    private String comment;
    /**
     * Latitude and longitude stay as text, so an empty or non-numeric value reaches whoever parses
     * them unchanged.
     */
    private String latitude;
    private String longitude;
    private String image;
    /**
     * Matched by ImageUtils.defineDrawableStructure after trimming and lowercasing, so " Blue "
     * selects the blue style; a value that matches no style name gets null there.
     */
    private String customButton;
    /**
     * Created with the object and never replaced, so it is never null; with no setter, hours are
     * added through getOpeningTimes().add(...).
     */
    private List<LocationOpeningTime> openingTimes = new ArrayList<LocationOpeningTime>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getTelephoneDisplay() {
        return telephoneDisplay;
    }

    public void setTelephoneDisplay(String telephoneDisplay) {
        this.telephoneDisplay = telephoneDisplay;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    /**
     * Returns the live list, not a copy, so changes made through it change this location.
     */
    public List<LocationOpeningTime> getOpeningTimes() {
        return openingTimes;
    }
}
