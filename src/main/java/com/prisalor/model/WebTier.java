package com.prisalor.model;

/** A page of a web view tab without a URL: its title (the row text) and URL. */
public class WebTier extends CommonListEntity {

    /**
     * Held as given. The page title comes from setTitle, which is the row text.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
