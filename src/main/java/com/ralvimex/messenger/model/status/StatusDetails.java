package com.ralvimex.messenger.model.status;

/**
 * One status entry of a status list response: its id and text.
 */
public class StatusDetails {
    private String id, value;

    public StatusDetails() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
