/*
 * Adds an event's id, section and date to the fields of CommonListEntity; the date is kept as a
 * raw string, so no parsing or format check happens here.
 */
package com.prisalor.model;

public class EventItem extends CommonListEntity {

    private String id;
    private String section;
    private String date;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
