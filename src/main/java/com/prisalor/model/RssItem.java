/*
 * Adds a feed entry's section, description and date to CommonListEntity; the date stays a raw
 * string, so no parsing or time zone handling happens here.
 */
package com.prisalor.model;

public class RssItem extends CommonListEntity {

    private String section;
    private String description;
    private String date;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
