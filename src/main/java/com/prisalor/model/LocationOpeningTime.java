/*
 * Immutable triple of a day and its opening and closing times, set once by the constructor with no
 * setters; all three stay strings as given, null included.
 */
package com.prisalor.model;

public class LocationOpeningTime {

    private String day;
    private String openFrom;
    private String openTo;

    public LocationOpeningTime(String day, String openFrom, String openTo) {
        this.day = day;
        this.openFrom = openFrom;
        this.openTo = openTo;
    }

    public String getDay() {
        return day;
    }

    public String getOpenFrom() {
        return openFrom;
    }

    public String getOpenTo() {
        return openTo;
    }
}
