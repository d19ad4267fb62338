/*
 * Adds a java.util.Date to CommonListEntity; the setter stores the caller's Date object itself.
 */
package com.prisalor.model;

import java.util.Date;

public class MessageItem extends CommonListEntity {

    private Date date;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
