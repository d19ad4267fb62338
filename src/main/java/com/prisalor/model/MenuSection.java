/*
 * Adds a menu section's id and section string to the fields of CommonListEntity, as plain strings
 * with no checks.
 */
package com.prisalor.model;

public class MenuSection extends CommonListEntity {

    private String id;
    private String section;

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
}
