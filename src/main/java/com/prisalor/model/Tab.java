/*
 * All fields are plain mutable values. Because the class is Serializable, a whole Tab can travel
 * in an Intent or Bundle, and TabButton pairs one with an icon resource.
 */
package com.prisalor.model;

import java.io.Serializable;

/** One tab of the app: its screen (view controller) and the keys that screen loads with. */
public class Tab implements Serializable {

    /**
     * Java serialization checks this number; changing it or the field set can make Tab copies
     * serialized before the change fail to read back.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A long kept separately from the string tabId; the two are set independently.
     */
    private long id;
    private String label;
    private String image;
    private String viewController;
    private String tabId;
    private String itemId;
    private String sectionId;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getViewController() {
        return viewController;
    }

    public void setViewController(String viewController) {
        this.viewController = viewController;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
