package com.prisalor.model;

/** Voice recording screen data: the description shown and the address recordings are sent to. */
public class VoiceRecordingItem {

    private String description;
    /**
     * Held as given; nothing here checks its form or that it is set.
     */
    private String email;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
